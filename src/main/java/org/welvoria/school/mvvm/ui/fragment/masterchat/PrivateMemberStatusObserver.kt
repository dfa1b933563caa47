/*
 * Shows a chat member's presence in the header and sets up the video-call button. An online member
 * gets the online label with green text and the online background. A null or offline member gets
 * the last-seen label with white text and the offline shape. When a member is present, a tap on
 * the video-call icon sends a CALL_REQUEST with the member id over the SignalR socket. It also
 * stores a CallHistory row and posts an RTC_Call event on EventBus that carries the member as
 * JSON.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.currentTime
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class PrivateMemberStatusObserver(private val fragment: MChatMessageFragment) : Observer<MChatMember> {
    override fun onChanged(mChatMember: MChatMember?) {
        // isOnline is compared with true, so a null isOnline takes the offline branch.
        if(mChatMember != null && mChatMember.isOnline == true){
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus).text ="آنلاین"
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus)
                .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.green_600))
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus).background =
                ContextCompat.getDrawable(fragment.requireContext(), R.drawable.online_status_back)
        }else{
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus).text ="آخرین بازدید به تازگی"
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus)
                .setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.white))
            fragment.requireView().findViewById<TextView>(R.id.tvChatStatus).background =
                ContextCompat.getDrawable(fragment.requireContext(), R.drawable.offline_curve_shape)
        }

        // With no member, no click listener is set here, so the button keeps whatever listener it
        // already had.
        if (mChatMember != null) {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.ivVideoCall).setOnClickListener {
                SignalRWebSocket.instance(fragment.requireContext()).invokeMethod(SignalMethods.CALL_REQUEST.value, mChatMember.id)
                // The stored name joins the first and last names with a space between them.
                fragment.viewModel.insertCallHistory(CallHistory(status = 2, fullName = "${mChatMember.firstName} ${mChatMember.lastName}",
                    userId = mChatMember.id, date = persianCurrentDate(), time = currentTime(),
                    localDate = DateTime.now().toString()))
                // The tile holds the whole member serialized by Gson, so the posted event carries
                // all of the member's fields, not only the id.
                val tile = TileAdapterModel()
                tile.eventData = Gson().toJson(mChatMember)
                tile.event = "RTC_Call"
                EventBus.getDefault().post(Event("RTC_Call", tile))
            }
        }
    }
}
