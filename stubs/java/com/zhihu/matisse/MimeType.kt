// Stand-in for Matisse (com.zhihu.matisse): the media types a selection may offer.
package com.zhihu.matisse

import java.util.EnumSet

/**
 * Matisse's enum also has GIF, BMP, WEBP and more video types.
 */
enum class MimeType(val mime: String) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    THREEGPP("video/3gpp"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    AVI("video/avi");

    companion object {
        @JvmStatic
        fun of(type: MimeType, vararg rest: MimeType): Set<MimeType> = EnumSet.of(type, *rest)

        @JvmStatic
        fun ofVideo(): Set<MimeType> = values().filter { it.mime.startsWith("video/") }.toSet()
    }
}
