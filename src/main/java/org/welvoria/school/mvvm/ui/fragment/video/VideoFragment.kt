/*
 * Plays one video in a fragment whose ExoPlayer lives from onViewCreated to onDestroyView.
 * onViewCreated finds the URL, builds the player on the surface view and ties the loading spinner
 * and play/pause icon to the player's callbacks. It then decides whether playback starts at once
 * or waits for a PLAY_VIDEO event. onStart and onStop register and unregister the fragment with
 * EventBus, and onStop also pauses. The player field is shared by all of these. stopPlayer
 * releases the player and clears the field, and onDestroyView may then post SHOW_MAIN_ACTION_BAR.
 */
package org.welvoria.school.mvvm.ui.fragment.video

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.welvoria.school.R
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getDataFromString
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.validateJson
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.mvvm.data.models.constants.FILE_NAME
import org.welvoria.school.mvvm.data.models.constants.PLAY_VIDEO
import org.welvoria.school.mvvm.data.models.constants.SHOW_MAIN_ACTION_BAR

/**
 * Plays one video with ExoPlayer. Arguments: "tileData" (the tile), "videoUrl" (else the tile's
 * FileName, or a File tile's first fileName, is played), "showBar" (play/pause button),
 * "showRotate" (rotate button), "beforeVideoMode" (the short clip shown before a tile's video)
 * and "shouldShowActionBarOnExit".
 * A tile that has a before-video waits for PLAY_VIDEO, posted when that clip is closed.
 */
open class VideoFragment : BaseFragment() {

    /**
     * After stopPlayer this is null, so the safe calls in onStop and onLoadAppEvent do nothing.
     */
    private var player: SimpleExoPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.frg_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become an empty bundle, so every lookup below falls back to its
        // default.
        val args = arguments ?: Bundle()
        val tile = args.getSerializable("tileData") as? TileAdapterModel
        val beforeVideoMode = args.getBoolean("beforeVideoMode", false)
        var url = args.getString("videoUrl") ?: ""
        // Order of lookup: the videoUrl argument, then FILE_NAME inside the tile's eventData, then
        // the File-tile array; if all three are empty, url stays "".
        if (url.isEmpty() && tile != null) url = getDataFromString(tile.eventData, FILE_NAME)
        // a File tile's eventData is [{"contentType","fileName"}]
        if (url.isEmpty() && tile != null) url = validateJson(tile.eventData, Array<FileEventData>::class.java)?.firstOrNull()?.fileName ?: ""

        val loading = view.findViewById<ProgressBar>(R.id.pb_video_loading)
        val playPause = view.findViewById<ImageButton>(R.id.btn_video_play_pause)
        val rotate = view.findViewById<ImageButton>(R.id.btn_video_rotate)
        // Both buttons are shown unless their argument is explicitly false.
        playPause.visibility = if (args.getBoolean("showBar", true)) View.VISIBLE else View.GONE
        rotate.visibility = if (args.getBoolean("showRotate", true)) View.VISIBLE else View.GONE

        val exo = SimpleExoPlayer.Builder(requireContext()).build()
        player = exo
        exo.setVideoSurfaceView(view.findViewById<SurfaceView>(R.id.sv_video))
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // Only the buffering state shows the spinner; idle, ready and ended all hide it.
                loading.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playPause.setImageResource(
                    if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
                )
            }
        })
        // With no URL no media item is set, so the player stays idle and shows nothing.
        if (url.isNotEmpty()) {
            exo.setMediaItem(MediaItem.fromUri(url.getFullUrl()))
            exo.prepare()
        }
        // For example, a tile whose beforeVideo is non-empty, shown with beforeVideoMode false,
        // gives false here and waits for PLAY_VIDEO. The clip itself, or a tile without a
        // before-video, plays at once.
        exo.playWhenReady = beforeVideoMode || tile?.beforeVideo.isNullOrEmpty()

        // The icon is not set here; it follows through onIsPlayingChanged once the player actually
        // starts or stops.
        playPause.setOnClickListener { exo.playWhenReady = !exo.playWhenReady }
        rotate.setOnClickListener {
            val activity = requireActivity()
            // Landscape turns to portrait; any other requested orientation, including unspecified,
            // turns to landscape.
            activity.requestedOrientation =
                if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        // The player is paused but kept, so its position survives; onStart does not resume it.
        player?.playWhenReady = false
        super.onStop()
    }

    /** The before-video was closed: the tile's own video starts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadAppEvent(event: LoadAppEvent) {
        // The clip's own fragment ignores PLAY_VIDEO, so only the waiting main video starts; "!=
        // true" also treats missing arguments as not in beforeVideoMode.
        if (event.message == PLAY_VIDEO && arguments?.getBoolean("beforeVideoMode", false) != true)
            player?.playWhenReady = true
    }

    fun stopPlayer() {
        // Clearing the field after release makes a second call harmless.
        player?.stop()
        player?.release()
        player = null
    }

    override fun onDestroyView() {
        stopPlayer()
        // Missing arguments or a missing key both post the event; only an explicit false skips it.
        if (arguments?.getBoolean("shouldShowActionBarOnExit", true) != false)
            EventBus.getDefault().post(PushEvent(SHOW_MAIN_ACTION_BAR))
        super.onDestroyView()
    }
}
