// Stand-in for Amplituda (linc.com.amplituda): waveform amplitudes decoded from an audio file with MediaCodec.
package linc.com.amplituda

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.nio.ByteOrder
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max

/**
 * One amplitude per 1/20 s of audio: the peak of the decoded 16-bit samples in that slice, 0..100.
 * The callback runs on the main thread; a file that cannot be decoded gives no callback.
 */
class Amplituda(private val context: Context) {
    private var path: String? = null

    fun fromPath(path: String?): Amplituda {
        this.path = path
        return this
    }

    fun amplitudesAsList(callback: ListCallback) {
        val file = path ?: return
        thread(isDaemon = true, name = "Amplituda") {
            try {
                val amplitudes = decode(file)
                Handler(Looper.getMainLooper()).post { callback.onSuccess(amplitudes) }
            } catch (e: Exception) {
                Log.w("Amplituda", "cannot read $file", e)
            }
        }
    }

    /**
     * Decoding uses the device's MediaCodec decoders, so only formats the device can decode give
     * amplitudes, while Amplituda decodes with FFmpeg.
     */
    private fun decode(file: String): List<Int> {
        val extractor = MediaExtractor()
        extractor.setDataSource(file)
        val track = (0 until extractor.trackCount).first {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        }
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        val result = ArrayList<Int>()
        var window = samplesPerColumn(format)
        var peak = 0
        var count = 0
        try {
            codec.configure(format, null, null, 0)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    val i = codec.dequeueInputBuffer(10_000)
                    if (i >= 0) {
                        val n = extractor.readSampleData(codec.getInputBuffer(i)!!, 0)
                        if (n < 0) {
                            codec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(i, 0, n, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val o = codec.dequeueOutputBuffer(info, 10_000)
                if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) window = samplesPerColumn(codec.outputFormat)
                if (o < 0) continue
                val buffer = codec.getOutputBuffer(o)!!
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                val pcm = buffer.order(ByteOrder.nativeOrder()).asShortBuffer()
                while (pcm.hasRemaining()) {
                    peak = max(peak, abs(pcm.get().toInt()))
                    if (++count >= window) {
                        result.add(peak * 100 / 32768)
                        peak = 0
                        count = 0
                    }
                }
                codec.releaseOutputBuffer(o, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
            }
        } finally {
            codec.release()
            extractor.release()
        }
        if (count > 0) result.add(peak * 100 / 32768)
        return result
    }

    private fun samplesPerColumn(format: MediaFormat) =
        max(1, format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) / 20)

    interface ListCallback {
        fun onSuccess(amplitudes: List<Int>?)
    }
}
