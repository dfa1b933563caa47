/*
 * The view model is built when the view is created and the list is set up right after. On each
 * start the page subscribes to EventBus and then asks the hub for all comments of the tile. Hub
 * results come back as events whose message names the hub method. onCommentsEvent passes them to
 * the view model, and the view model's comments feed the adapter.
 */
package org.welvoria.school.mvvm.ui.fragment.comment

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import org.welvoria.school.mvvm.data.repository.comment.CommentRepository
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.other.moretype.com.werb.library.link.RegisterItem
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory

/**
 * Comments of a tile (a gallery picture): asks the hub for them (GetAllComments with the tile id)
 * and shows the list, the other users' new comments and the confirmed own ones as they arrive.
 */
class CommentFragment : BaseFragment() {
    companion object {
        fun newInstance(serverId: String): CommentFragment {
            val fragment = CommentFragment()
            // The tile id travels as a string and is parsed in onStart. A value that is not a
            // number is sent to the hub as null.
            fragment.arguments = Bundle().apply { putString("serverId", serverId) }
            return fragment
        }
    }

    private lateinit var viewModel: CommentViewModel
    private val adapter = MoreAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Built directly through the factory's create call, with a new repository, each time the
        // view is created.
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, CommentRepository(MApp.database!!))
            .create(CommentViewModel::class.java)
        return inflater.inflate(R.layout.frg_comments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rc_comments)
        // Set before attachTo, which then keeps it.
        list.layoutManager = LinearLayoutManager(requireContext())
        // The only row type. Items reach it through the data type CommentReciveAdp declares for
        // MoreViewHolder.
        adapter.register(RegisterItem(R.layout.row_comment_receive, CommentReciveAdp::class.java))
        adapter.attachTo(list)
        // Each emission clears the rows and loads the emitted list as a whole. viewLifecycleOwner
        // ends the observation when the view is destroyed.
        viewModel.comments.observe(viewLifecycleOwner) {
            adapter.removeAllData()
            adapter.loadData(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // The check covers a second onStart without an onStop in between, because EventBus throws
        // when one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // asked once the page listens, so an answer that comes at once is not missed
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.GET_ALL_COMMENTS.value, requireArguments().getString("serverId")?.toIntOrNull())
    }

    override fun onStop() {
        // Events stop reaching a page that is off screen. Comments posted meanwhile are missed,
        // and the next onStart asks for all of them again.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Suppress("UNCHECKED_CAST")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentsEvent(event: GenericEvent) {
        when (event.message) {
            SignalMethods.GET_ALL_COMMENTS.value -> viewModel.setComments(event.dataModel as List<DiscussComments>)
            SignalMethods.GET_OTHERS_COMMENTS.value -> viewModel.addComments(event.dataModel as List<DiscussComments>)
            SignalMethods.GET_SEND_CONFIRM.value -> viewModel.addComments(listOf(event.dataModel as DiscussComments))
        }
    }
}
