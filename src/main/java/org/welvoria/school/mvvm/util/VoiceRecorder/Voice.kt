/*
 * startRecording releases any earlier recorder, starts a new one writing to a fresh cache file,
 * and starts the main-thread sampler. stopRecording ends the sampler and the recorder and sets
 * duration. If the stop fails, it deletes the file, so LastMedia returns "". sampleRate and
 * duration are meant to be read after stopRecording.
 */
package org.welvoria.school.mvvm.util.VoiceRecorder

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File

/**
 * Records the microphone to an AAC file in the cache folder; while recording it samples the
 * amplitude every 100 ms into [sampleRate] (the wave drawn for the voice message).
 */
class Voice(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L
    private val handler = Handler(Looper.getMainLooper())
    val sampleRate: MutableList<Int> = mutableListOf()
    var duration: Long = 0
        private set

    private val sampler = object : Runnable {
        override fun run() {
            // The loop reposts only while a recorder exists, so clearing recorder ends it.
            // maxAmplitude returns the peak since its previous call.
            recorder?.let { sampleRate.add(it.maxAmplitude); handler.postDelayed(this, 100) }
        }
    }

    fun startRecording() {
        handler.removeCallbacks(sampler)
        // A running recording is released without stop, and its samples are discarded.
        recorder?.release()
        recorder = null
        sampleRate.clear()
        file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        val created = MediaRecorder()
        try {
            created.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file!!.path)
                prepare()
                start()
            }
        } catch (e: Exception) {
            // Releasing frees the microphone; recorder stays null and the exception reaches the
            // caller.
            created.release()
            throw e
        }
        recorder = created
        startTime = SystemClock.elapsedRealtime()
        handler.post(sampler)
    }

    fun stopRecording() {
        val current = recorder ?: return
        // Cleared first, so a second call returns early.
        recorder = null
        handler.removeCallbacks(sampler)
        duration = SystemClock.elapsedRealtime() - startTime
        try {
            current.stop()
        } catch (e: RuntimeException) {
            file?.delete()
            file = null
            duration = 0
        }
        current.release()
    }

    /** Path of the last recording. */
    fun LastMedia(): String = file?.path ?: ""
}
