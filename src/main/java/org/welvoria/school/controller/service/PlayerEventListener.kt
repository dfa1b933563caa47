package org.welvoria.school.controller.service

import com.google.android.exoplayer2.Player

/** Hands the player's loading and play-state changes to a [Result]. */
class PlayerEventListener {
    interface Result {
        fun onLoadingChanged(isLoading: Boolean)
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
    }

    fun getResult(result: Result): Player.Listener = object : Player.Listener {
        override fun onIsLoadingChanged(isLoading: Boolean) = result.onLoadingChanged(isLoading)

        override fun onEvents(player: Player, events: Player.Events) {
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED))
                result.onPlayerStateChanged(player.playWhenReady, player.playbackState)
        }
    }
}
