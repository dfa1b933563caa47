/*
 * Bottom sheet that lists the members of one chat, taken from the parent chat screen's view model.
 * newInstance puts the chat id in the arguments. onViewCreated sets up the list, then observes
 * that chat's members and submits each non-null list to the adapter. Tapping a member's call
 * button sends a call request over the SignalR connection, posts an RTC_Call event on the default
 * EventBus with the member as JSON, and closes the sheet.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.databinding.DialogChatMembersBinding
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.signalr.SignalMethods
import org.greenrobot.eventbus.EventBus

class ChatMembersDialog : BottomSheetDialogFragment() {

    lateinit var mBinding: DialogChatMembersBinding

    /**
     * The lambda runs only on a click, while the fragment is attached, so requireContext inside it
     * is not evaluated while the field is being initialised.
     */
    var membersAdapter = ChatMembersAdapter(onCallClicked = { member ->
        SignalRWebSocket.instance(requireContext()).invokeMethod(
            SignalMethods.CALL_REQUEST.value,
            member.id
        )

        val eventModel = TileAdapterModel().apply {
            eventData = Gson().toJson(member)
            event = "RTC_Call"
        }

        EventBus.getDefault()
            .post(Event("RTC_Call", eventModel))
        dismiss()
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sheet style has to be set here, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.OnlineMemberBottomSheet)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(true)
        mBinding = DialogChatMembersBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        // chatId comes from the arguments and viewModel from the chat screen that shows this
        // sheet, so a sheet the system restores finds both again.
        viewModel.getMembersInChat(requireArguments().getInt("chatId")).observe(viewLifecycleOwner) { members ->
            members?.let {
                // Only a non-null member list reaches the adapter; a null emission leaves the
                // current rows in place.
                membersAdapter.differ.submitList(it)
                membersAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    private fun setupRecycler() {
        // The bar color and the user id are copied into the adapter once, before it is attached,
        // so a later change to baseProfile does not reach the adapter.
        viewModel.getBaseBarColor()?.let {
            membersAdapter.setBarColor(it)
        }

        viewModel.baseProfile.value?.let {
            it.appUserId?.let {
                membersAdapter.setUserId(it)
            }
        }

        mBinding.rcChatMembers.adapter = membersAdapter
        mBinding.rcChatMembers.layoutManager =
            LinearLayoutManager(requireContext()).apply {
                isSmoothScrollbarEnabled = true
                onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
            }
    }

    /**
     * Throws if this sheet is not a child of an MChatMessageFragment, because of
     * requireParentFragment and the cast.
     */
    private val viewModel get() = (requireParentFragment() as MChatMessageFragment).viewModel

    companion object {
        /**
         * Create the sheet through this method: onViewCreated reads chatId with requireArguments,
         * which throws when no arguments were set.
         */
        fun newInstance(chatId: Int): ChatMembersDialog {
            return ChatMembersDialog().apply {
                arguments = Bundle().apply { putInt("chatId", chatId) }
            }
        }
    }
}
