/*
 * Holds mutable top-level strings for media kinds and sources, mixing MIME types, kind words and
 * one file suffix.
 */
package org.welvoria.school.mvvm.data.models.constants

var IMAGE_EXTENSION = "image"
var AUDIO_FROM_WEBVIEW = "audioFromWebView"
var AUDIO_EXTENSION = "audio"
var PDF_EXTENSION = "application/pdf"
var EPUB_EXTENSION = "application/epub+zip"
/**
 * Unlike its neighbours, this value is a file suffix rather than a MIME type or kind word.
 */
var VIDEO_EXTENSION = ".mp4"
var VIDEOS_EXTENSION = "video"
var FORM_EXTENSION = "form"
var VIDEO_FROM_WEBVIEW = "videoFromWebView"
var VIDEO_FROM_SIGNALR = "videoFromSignalR"
var VIDEO_PLAYER = "videoPlayer"
