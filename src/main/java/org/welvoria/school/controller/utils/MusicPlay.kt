/*
 * Plays one audio item at a time through a single shared ExoPlayer, which is built on the first
 * play and released by stopSound. Callers get the one instance from playerInstance, which also
 * swaps in the listener that receives loading, play, stop, end, progress and duration callbacks.
 * playSound either builds a player and loads the item through initMusic, or, on an existing
 * player, seeks by a percentage of the content duration or loads a new item. A state listener
 * attached when the player is built applies any pending percentage seek once the player is ready,
 * then starts a main-thread loop that reports progress. At the end of the item it releases the
 * player and, if looping is on, replays the last url or uri.
 */
package org.welvoria.school.controller.utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.service.CacheDataSourceFactory
import org.welvoria.school.controller.service.PlayerEventListener

class MusicPlay {
    private var exoPlayer: SimpleExoPlayer? = null
    private var playbackPosition: Long = 0
    private var currentWindow = 0
    private var mContext: Context? = null
    private var playingSound: Boolean = false
    private var lastUrl: String = ""
    private var lastUri: Uri? = null

    companion object {
        private var musicPlay: MusicPlay? = null
        private var musicPlayRelImp: MusicPlayRel? = null
        /**
         * Each call replaces the shared listener, and a call with no argument sets it to null and
         * drops the earlier callbacks; the instance itself is created only once.
         */
        fun playerInstance(musicPlayRel: MusicPlayRel? = null): MusicPlay {
            musicPlayRelImp = musicPlayRel
            if (musicPlay != null) {
                return musicPlay!!
            }

            musicPlay = MusicPlay()
            return musicPlay!!
        }
    }

    /**
     * Null and false both mean no replay at the end; only true makes the end-of-item handler play
     * the item again.
     */
    var loopEnabled: Boolean? = null

    fun setLoopEnabled(value: Boolean): MusicPlay {
        loopEnabled = value
        return this
    }

    /**
     * Any exception is swallowed, and the same instance is returned for chaining.
     */
    fun play(context: Context, uri: Uri): MusicPlay {
        try {
            playSound(context = context, uri = uri)
        } catch (e: Exception) {
        }
        return this
    }

    /**
     * The url is passed through getFullUrl before loading, and seekPos is a percentage of the
     * track duration.
     */
    fun play(context: Context, url: String, seekPos: Int = 0): MusicPlay {
        try {
            playSound(context = context, url = url.getFullUrl(), seekPosition = seekPos)
        } catch (e: Exception) {
        }
        return this
    }

    /**
     * Holds a pending percentage seek; the state listener applies it at the next ready state and
     * then resets it to 0.
     */
    private var seekToPosition: Int = 0
    /**
     * Acts only while sound is actually playing, and it also stops the 10 ms progress loop.
     */
    fun pause() {
        exoPlayer?.let {
            if (it.isPlaying) {
                it.playWhenReady = false
                playingSound = false
                musicPlayRelImp?.soundStop()
                mHandler.removeCallbacks(mMusicPlayRunnable)
            }
        }
    }

    /**
     * Does nothing until a player exists; with a null url it seeks within the current item.
     */
    fun seekTo(progress: Int, context: Context, url: String? = null) {
        if (exoPlayer != null) {
            playSound(context = context, url = url, seekPosition = progress)
        }
    }

    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * Posted 500 ms after a loading change while offline and not ready; if the player still isn't
     * playing by then, it stops it.
     */
    private var mRunnable = object : Runnable {
        override fun run() {
            try {

                if (exoPlayer != null && !exoPlayer!!.isPlaying) {
                    exoPlayer!!.stop()
                    playingSound = false
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Progress is a whole percent: position 50000 ms of 200000 ms gives 25. The method re-posts
     * itself every 10 ms, so it keeps running until mMusicPlayRunnable is removed from the
     * handler.
     */
    private fun updateProgress() {
        exoPlayer?.let {
            val position = (it.currentPosition * 100 / it.duration).toInt()
            musicPlayRelImp?.updateProgress(position)
            musicPlayRelImp?.getCurrentDuration(it.currentPosition)
            mHandler.postDelayed(mMusicPlayRunnable, 10)
        }
    }

    /**
     * If updateProgress throws before it re-posts, the loop ends here, because nothing else posts
     * this runnable again.
     */
    private var mMusicPlayRunnable = object : Runnable {
        override fun run() {
            try {
                updateProgress()
            } catch (e: Exception) {
            }
        }
    }

    interface MusicPlayRel {
        fun soundPlay()
        fun soundStop()
        fun soundEnd()
        fun updateProgress(progress: Int)
        fun soundLoading()
        fun getCurrentDuration(dur: Long?)
        fun getDuration(dur: Long?)
    }

    /**
     * Returns false when no player exists.
     */
    fun isPlaying(): Boolean {
        exoPlayer?.let {
            if (it.isPlaying) {
                return true
            }
        }
        return false
    }


    private fun playSound(
        context: Context,
        url: String? = null,
        uri: Uri? = null,
        seekPosition: Int = 0
    ) {
        mContext = context
        try {
            // Only this path passes a seek value to initMusic, so only here is the state listener
            // attached; later items loaded on the same player reuse that listener.
            if (exoPlayer == null) {
                exoPlayer = SimpleExoPlayer.Builder(context).setMediaSourceFactory(
                    DefaultMediaSourceFactory(CacheDataSourceFactory())
                )
                    .build()
                // Set before loading so the listener can apply the seek once the new item is
                // ready.
                seekToPosition = seekPosition
                initMusic(url, uri, seekPosition)
            } else {
                // With no url or uri, or a non-zero seekPosition on the current url, it seeks
                // within the current item. For example, 40 on a 200000 ms track seeks to 80000 ms.
                // Otherwise the given url or uri is loaded from the start.
                if ((url == null && uri == null) || (seekPosition != 0 && url?.getFullUrl() == lastUrl)) {
                    exoPlayer?.playWhenReady = true
                    val position: Long =
                        (exoPlayer!!.contentDuration * seekPosition.toLong()) / 100
                    exoPlayer!!.seekTo(position)
                    // Cleared so that the next ready report does not seek a second time.
                    seekToPosition = 0
                } else {
                    // The existing listener applies this seek when the new item becomes ready.
                    seekToPosition = seekPosition
                    initMusic(url, uri)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The url wins over the uri. When only a uri is given, lastUrl becomes "", and the replay on
     * loop then goes through lastUri.
     */
    private fun initMusic(url: String?, uri: Uri?, seek: Int? = null) {
        playingSound = true
        lastUrl = url ?: ""
        lastUri = uri
        val item = if (url != null) {
            MediaItem.Builder().setUri(url).build()
        } else {
            MediaItem.Builder().setUri(uri).build()
        }

        exoPlayer?.let {
            it.setMediaItem(item)
            // The new item starts from 0; any percentage seek waits until the duration is known at
            // the ready state.
            it.seekTo(0)
            it.prepare()
            it.playWhenReady = true
            it.play()
            it.currentTimeline
            if (seek != null) it.addListener(PlayerEventListener().getResult(object : PlayerEventListener.Result {
                override fun onLoadingChanged(isLoading: Boolean) {
                    // Schedules the stop check only when the device is offline and the player is
                    // neither playing nor ready.
                    if (!MApp.applicationContext().isNetworkAvailable() && !exoPlayer!!.isPlaying && exoPlayer!!.playbackState != Player.STATE_READY) {
                        mHandler.postDelayed(mRunnable, 500)
                    }
                    if (isLoading) {
                        musicPlayRelImp?.soundLoading()
                    }
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        musicPlayRelImp?.getDuration(exoPlayer?.duration)
                        // The duration is only known once the player is ready, so the pending seek
                        // is applied here. soundPlay and the progress loop run only on a ready
                        // report with no seek pending.
                        if (seekToPosition != 0) {
                            val position: Long =
                                (exoPlayer!!.contentDuration * seekToPosition.toLong()) / 100
                            exoPlayer!!.seekTo(position)
                            seekToPosition = 0
                        } else {
                            musicPlayRelImp?.soundPlay()
                            playingSound = true
                            mHandler.removeCallbacks(mRunnable)
                            mHandler.removeCallbacks(mMusicPlayRunnable)
                            updateProgress()
                        }
                    }
                    if (playWhenReady && playbackState == Player.STATE_ENDED) {
                        playingSound = false
                        musicPlayRelImp?.soundEnd()
                        // stopSound releases the player and sets it to null, so the replay below
                        // goes through playSound, which builds a new player and attaches a fresh
                        // listener.
                        stopSound()
                        mHandler.removeCallbacks(mMusicPlayRunnable)
                        if (loopEnabled != null && loopEnabled!!) {
                            if (lastUri != null) {
                                play(mContext!!, lastUri!!)
                            } else {
                                play(mContext!!, lastUrl)
                            }
                        }
                    }
                    if (playWhenReady && playbackState == Player.STATE_IDLE) {
                        playingSound = false
                        musicPlayRelImp?.soundStop()
                        mHandler.removeCallbacks(mMusicPlayRunnable)
                    }
                }
            }))
        }
    }


    /**
     * Reports the full duration as the current time before releasing. It always leaves the player
     * null, so the next play builds a new one.
     */
    fun stopSound(): MusicPlay {
        try {
            if (exoPlayer != null) {
                musicPlayRelImp?.getCurrentDuration(exoPlayer!!.duration)
                exoPlayer?.playWhenReady = false
                playbackPosition = exoPlayer!!.currentPosition
                currentWindow = exoPlayer!!.currentWindowIndex
                exoPlayer?.release()
            }
            exoPlayer = null
        } catch (e: Exception) {
        }

        return this
    }

    /**
     * Formats as minutes and seconds. For example, 754000 ms gives 12:34. Hours are not split out,
     * so 3900000 ms gives 65:00. Returns "" when there is no player.
     */
    fun getDurationTime(): String {
        exoPlayer?.let {
            val dur = it.duration
            val seconds = (dur / 1000) % 60
            val minutes = ((dur / (1000 * 60)) % (1000 * 60))
            val hours = ((dur / (1000 * 60 * 60)))
            return String.format(
                "%02d:%02d",
                minutes,
                seconds
            )
        }
        return ""
    }
}
