package org.welvoria.school.mvvm.util.waveSeekBarUtils.exception

/** The amplitudes of an audio file could not be read. */
class AmplitudaNotFoundException(message: String? = null) : Exception(message)
