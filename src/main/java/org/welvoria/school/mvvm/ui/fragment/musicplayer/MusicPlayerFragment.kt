/*
 * A small audio player driven by the shared MusicPlay instance. The factory packs the id, url,
 * title and share link into arguments, and onViewCreated copies them into the view model, wires
 * the controls and starts playback. MusicPlay then calls back through the MusicPlayRel methods to
 * switch the play icon, move the seek bar and show elapsed time. lastProgress remembers where to
 * resume, and playback is stopped when the view is destroyed.
 */
package org.welvoria.school.mvvm.ui.fragment.musicplayer

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.mvvm.data.repository.musicplayer.MusicPlayerRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/**
 * Mini audio player under the page: plays the given address through MusicPlay, with play/pause,
 * a seek bar, the elapsed time, like (for a tile) and share.
 */
class MusicPlayerFragment : BaseFragment(), MusicPlay.MusicPlayRel {

    companion object {
        fun instance(serverId: Int, url: String, title: String, share: String?): MusicPlayerFragment {
            val fragment = MusicPlayerFragment()
            fragment.arguments = Bundle().apply {
                putInt("serverId", serverId)
                putString("url", url)
                putString("title", title)
                putString("share", share)
            }
            return fragment
        }
    }

    private lateinit var viewModel: MusicPlayerViewModel
    private var lastProgress = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model has to exist before onViewCreated, which writes the arguments into it.
        viewModel = BaseViewModelFactory(
            MApp.applicationContext() as Application, MusicPlayerRepository(MApp.database!!)
        ).create(MusicPlayerViewModel::class.java)
        return inflater.inflate(R.layout.frg_music_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        viewModel.tileId = args.getInt("serverId")
        viewModel.musicUrl = args.getString("url") ?: ""
        viewModel.audioName = args.getString("title") ?: ""
        viewModel.shareLink = args.getString("share")
        view.findViewById<TextView>(R.id.tv_music_title).text = viewModel.audioName

        view.findViewById<ImageButton>(R.id.btn_music_play).setOnClickListener {
            // Pauses when playing. Otherwise it resumes from lastProgress, which soundEnd resets
            // to 0 so a finished track starts over; an empty url is passed as null.
            val player = MusicPlay.playerInstance(this)
            if (player.isPlaying()) player.pause()
            else player.seekTo(lastProgress, requireContext(), viewModel.musicUrl.ifEmpty { null })
        }
        view.findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Seeking happens only when the finger lifts, not on every progress change. The
            // position is also stored so a later play resumes there.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                lastProgress = seekBar.progress
                MusicPlay.playerInstance(this@MusicPlayerFragment)
                    .seekTo(seekBar.progress, requireContext(), viewModel.musicUrl)
            }
        })

        val like = view.findViewById<ImageButton>(R.id.btn_music_like)
        // A serverId of 0 means there is no tile, so the like button is hidden. Otherwise the icon
        // and click handler are reset on every tile change, so setLike always receives the current
        // liked state.
        if (viewModel.tileId != 0) {
            viewModel.getTileInfo(viewModel.tileId).observe(viewLifecycleOwner) { tile ->
                if (tile != null) {
                    like.setImageResource(if (tile.liked) android.R.drawable.star_big_on else android.R.drawable.star_big_off)
                    like.setOnClickListener { viewModel.setLike(tile.serverId, tile.liked) }
                }
            }
        } else like.visibility = View.GONE
        val share = view.findViewById<ImageButton>(R.id.btn_music_share)
        // The button is hidden when there is no link, which keeps the !! below from being reached
        // with null.
        share.visibility = if (viewModel.shareLink.isNullOrEmpty()) View.GONE else View.VISIBLE
        share.setOnClickListener { viewModel.executeShareLink(requireContext(), viewModel.shareLink!!) }

        MusicPlay.playerInstance(this).play(requireContext(), viewModel.musicUrl)
    }

    fun stopMusicPlayer() {
        MusicPlay.playerInstance().stopSound()
    }

    /**
     * Stopping before super keeps the audio from outliving the screen.
     */
    override fun onDestroyView() {
        stopMusicPlayer()
        super.onDestroyView()
    }

    private fun setPlayIcon(playing: Boolean) {
        view?.findViewById<ImageButton>(R.id.btn_music_play)?.setImageResource(
            if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
    }

    override fun soundPlay() = setPlayIcon(true)
    override fun soundStop() = setPlayIcon(false)
    override fun soundEnd() {
        lastProgress = 0
        setPlayIcon(false)
    }

    /**
     * MusicPlay calls this as playback advances. Storing the value lets the play button resume at
     * the same point after a pause.
     */
    override fun updateProgress(progress: Int) {
        lastProgress = progress
        view?.findViewById<SeekBar>(R.id.sb_music)?.progress = progress
    }

    override fun soundLoading() {}

    /**
     * Converts milliseconds to mm:ss. For example, 83500 ms gives 83 s, shown as 01:23, and null
     * counts as 0, giving 00:00.
     */
    override fun getCurrentDuration(dur: Long?) {
        val seconds = (dur ?: 0L) / 1000
        view?.findViewById<TextView>(R.id.tv_music_time)?.text =
            String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun getDuration(dur: Long?) {}
}
