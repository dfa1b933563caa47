/*
 * Shows the stored call history as a list, deletes an entry when its row is swiped left, and
 * starts a call when a row's call view is tapped. onCreateView builds the view model from the app
 * database. onViewCreated then attaches the adapter, observes the history with the view lifecycle
 * and attaches the swipe handler, so the view model exists before that observation and before any
 * tap. A tap sends a call request over SignalR, records a new history entry through the view model
 * and posts an RTC_Call event that carries the callee as JSON.
 */
package org.welvoria.school.mvvm.ui.fragment.profile

import android.app.Application
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.getDisplayWidth
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.currentTime
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.repository.profile.CallHistoryRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class CallHistoryFragment : BaseFragment() {

    companion object {

        /**
         * Kept in the companion, so every instance shares it and each newInstance call replaces
         * it; reading it before the first newInstance call throws.
         */
        lateinit var frgManager: FragmentManager

        fun newInstance(frgManager: FragmentManager): CallHistoryFragment {
            this.frgManager = frgManager
            val args = Bundle()
            val fragment = CallHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: CallHistoryViewModel

    /**
     * Each tap runs these steps in order: request the call over the socket with the callee's
     * userId, insert a history record, then post the event. viewModel is set in onCreateView,
     * which runs before any row can be tapped.
     */
    val adapter = CallHistoryAdapter {
        val signalRWebSocket = SignalRWebSocket.instance(requireContext())
        signalRWebSocket.invokeMethod(SignalMethods.CALL_REQUEST.value, it.userId)

        // The new record copies the tapped entry's fullName and userId and is stamped with the
        // current Persian date, the current time and a DateTime string.
        viewModel.insertCallHistory(
            CallHistory(
                0,
                "",
                2,
                it.fullName,
                it.userId,
                "",
                "${persianCurrentDate()}",
                "${currentTime()}",
                "${DateTime.now()}"
            )
        )

        val model = TileAdapterModel()

        val gson = Gson()
        // The event's receiver gets the callee as JSON of an MChatMember built from the tapped
        // record's userId, fullName and pic, with an empty third field.
        val userModel = MChatMember(it.userId, it.fullName, "", it.pic)
        model.eventData = gson.toJson(userModel)
        model.event = "RTC_Call"
        EventBus.getDefault().post(Event("RTC_Call", model))
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // MApp.database!! throws if the database is null when the view is created. The view model
        // comes from calling the factory's create directly, not from a ViewModelProvider.
        val repository = CallHistoryRepository(MApp.database!!)
        val viewModelFactory =
            BaseViewModelFactory(MApp.applicationContext() as Application, repository)
        viewModel = viewModelFactory.create(CallHistoryViewModel::class.java)

        val view = inflater.inflate(R.layout.fragment_call_histtory, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the view is not found, no adapter is attached, but loading and the swipe setup below
        // still run.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_call_history)
        recyclerView?.run {
            adapter = this@CallHistoryFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Observing starts here, not in onCreate, because it uses viewLifecycleOwner; updates stop
        // when the view is destroyed.
        loadCallHistory()
        onDelete()
    }

    private fun loadCallHistory() {
        viewModel.getAll().observe(viewLifecycleOwner, Observer {
            // The commit callback runs after the differ has applied the new list and rebinds the
            // last row; with 5 entries it refreshes position 4. An empty list skips this, since
            // the index would be -1.
            adapter.differ.submitList(it) {
                if (adapter.differ.currentList.isNotEmpty()) {
                    adapter.notifyItemChanged(adapter.differ.currentList.size - 1)
                }
            }
        })
    }

    private fun onDelete() {
        val itemTouchHelperCallback = object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                val item = adapter.differ.currentList[position]

                // The row is not removed from the adapter here. Deleting the record changes the
                // observed list, and the differ then removes the row.
                viewModel.deleteCallHistory(item)

                // Redraws the swiped row in place until that new list arrives, since
                // ItemTouchHelper otherwise leaves it swiped off screen.
                adapter.notifyItemChanged(viewHolder.adapterPosition)
            }

            override fun onChildDraw(
                canvas: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // Draw the swipe only while it moves left and stays within half the screen width
                if (-dX > 0 && -dX < (getDisplayWidth()) / 2) {
                    // When the swipe moves right or passes half the screen width, super is skipped
                    // and the row stays at the last offset drawn. On a 1080-pixel-wide screen, the
                    // row follows the finger only for dX above -540 and below 0.
                    super.onChildDraw(
                        canvas,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                }
            }

            override fun getAnimationDuration(
                recyclerView: RecyclerView,
                animationType: Int,
                animateDx: Float,
                animateDy: Float
            ): Long {
                // Every animation uses the duration the library returns for the LEFT constant
                // passed as the animation type, not for the actual animationType.
                return super.getAnimationDuration(
                    recyclerView,
                    ItemTouchHelper.LEFT,
                    animateDx,
                    animateDy
                )
            }
        }
        // Finds the list by id again, which needs the view to exist; onViewCreated ensures it
        // does.
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.recycler_call_history))

    }

}
