package org.welvoria.school.mvvm.ui.activity.main

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import org.welvoria.school.R
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Transactions
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember

/** Keeps the chat id of the member the view model looked up (MainViewModel.getChatUserId). */
class UserChatIdObserver(var userId: Int?) : Observer<MChatMember> {
    override fun onChanged(member: MChatMember?) {
        userId = member?.mChatId
    }
}

/** The playing audio's tile arrived: its like/share icons are shown under the audio player. */
class MusicObserver(private val activity: MainActivity, private val tileId: Int) : Observer<FullTiles> {
    override fun onChanged(tile: FullTiles?) {
        activity.findViewById<LinearLayout>(R.id.ll_audio_player_social_icons).visibility =
            if (tile != null && tile.serverId == tileId) View.VISIBLE else View.GONE
    }
}

/** After a confirmed purchase: the server keeps the transactions; only their count is logged. */
class BuyTileResponse(private val transactions: List<Transactions>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.d("BuyTile", "transactions: ${transactions.size}")
    }
}
