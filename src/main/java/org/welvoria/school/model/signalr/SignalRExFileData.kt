package org.welvoria.school.model.signalr

/** Payload of GET_EX_FILE_INFO; no caller builds one or reads a field of it. */
class SignalRExFileData
