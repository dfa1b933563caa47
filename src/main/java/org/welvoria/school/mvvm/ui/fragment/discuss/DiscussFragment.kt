/*
 * The forum's messages come only from hub events. onStart registers with EventBus and asks for the
 * messages, onDiscussEvent turns each event into a change of DiscussViewModel.messages, and the
 * observer set in onViewCreated redraws the whole list from it. Sending only invokes the hub, so
 * the list changes only when the hub reports the message back. onStop unregisters, so events that
 * arrive while stopped are not seen, and the next onStart asks for the whole list again.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.comment.CommentReciveAdp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.eventBus.GenericEvent
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse
import org.welvoria.school.mvvm.data.repository.discuss.DiscussRepository
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/**
 * A forum ("Forum" tile or a created chat): asks the hub for its messages (GetMessage with the
 * forum id), shows them and the new and deleted messages as the hub reports them, and sends the
 * typed text (DiscussAddMessage).
 */
class DiscussFragment : BaseFragment() {
    companion object {
        /**
         * The id is stored as a string and read back as an Int by forumId. A null title leaves the
         * title view empty.
         */
        fun newInstance(id: String, title: String?): DiscussFragment {
            val fragment = DiscussFragment()
            fragment.arguments = Bundle().apply {
                putString("forumId", id)
                putString("title", title)
            }
            return fragment
        }
    }

    private lateinit var viewModel: DiscussViewModel
    private val adapter = MoreAdapter()
    /**
     * Null when the stored id is not a number.
     */
    private val forumId get() = requireArguments().getString("forumId")?.toIntOrNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // create is called directly, so each new view gets a fresh view model whose list stays
        // empty until GetMessage answers.
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, DiscussRepository(MApp.database!!))
            .create(DiscussViewModel::class.java)
        return inflater.inflate(R.layout.frg_discuss, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_discuss_title).text = requireArguments().getString("title")
        val list = view.findViewById<RecyclerView>(R.id.rc_discuss_messages)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter.register(RegisterItem(R.layout.row_comment_receive, CommentReciveAdp::class.java))
        adapter.attachTo(list)
        viewModel.messages.observe(viewLifecycleOwner) {
            // Every change rebuilds all rows and jumps to the last message, so the newest one is
            // in view.
            adapter.removeAllData()
            adapter.loadData(it)
            if (it.isNotEmpty()) list.scrollToPosition(it.size - 1)
        }
        val input = view.findViewById<EditText>(R.id.et_discuss_message)
        view.findViewById<ImageButton>(R.id.btn_discuss_send).setOnClickListener {
            // Blank or whitespace-only input sends nothing. The field is cleared right after the
            // call, without waiting for the hub.
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                val message = JsonObject()
                message.addProperty("forumId", forumId)
                message.addProperty("comment", text)
                SignalRWebSocket.instance(MApp.applicationContext())
                    .invokeMethod(SignalMethods.DISCUSS_ADD_MESSAGE.value, message)
                input.text.clear()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws when an object registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // asked once the page listens, so an answer that comes at once is not missed
        SignalRWebSocket.instance(MApp.applicationContext()).invokeMethod(SignalMethods.GET_MESSAGE.value, forumId)
    }

    override fun onStop() {
        // Pairs with the registration in onStart; no events are handled while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Suppress("UNCHECKED_CAST")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiscussEvent(event: GenericEvent) {
        // Each message string carries its own dataModel type, and any other type throws
        // ClassCastException. discussGetMessage replaces the whole list, with null comments
        // becoming an empty list. The two new-message events append, and DeleteMsgForum removes a
        // message by its id.
        when (event.message) {
            "discussGetMessage" -> viewModel.messages.value = (event.dataModel as DiscussCommentResponse).comments.orEmpty()
            "discussNewMessage" -> viewModel.addMessages(listOf(event.dataModel as DiscussComments))
            "discussNewMessageArray" -> viewModel.addMessages(event.dataModel as List<DiscussComments>)
            "DeleteMsgForum" -> viewModel.deleteMessage(event.dataModel as Int)
        }
    }
}
