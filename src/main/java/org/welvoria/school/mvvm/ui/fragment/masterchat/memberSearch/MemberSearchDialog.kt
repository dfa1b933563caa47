/*
 * Shows a full-height bottom sheet that searches chat members and lets the user open a private
 * chat with one or start a call. Typing is debounced by 600 ms: queries of three or more
 * characters go to the view model's remote search, and shorter ones filter the stored members.
 * Remote results are stored with insertMemberSearch and the stored filter is then rerun, so the
 * list itself is fed only by searchData. The view model must be assigned in onCreateView before
 * onViewCreated registers observers, and posted runnables are cleared in onDestroyView because
 * each one calls requireView.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.setHeaderTitle
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.currentTime
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.webrtc.CallHistory
import org.welvoria.school.mvvm.data.models.requests.chat.ChatCreationData
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageFragment
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.model.MembersSearch
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.response.MemberSearchResponse
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

class MemberSearchDialog : BottomSheetDialogFragment() {


    /**
     * Builds the repository from MApp.database with a non-null assertion, so this throws if the
     * database is still null when the sheet is shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val membersRepository = MembersSearchRepository(MApp.database!!)
        viewModel =
            BaseViewModelFactory(
                MApp.applicationContext() as Application,
                membersRepository
            ).create(MembersSearchViewModel::class.java)



        return inflater.inflate(R.layout.dialoge_member_search, container, false)
    }

    /**
     * Assigned in onCreateView; touching it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: MembersSearchViewModel

    companion object {


        /**
         * Passes an empty arguments Bundle, so the sheet needs no input to open.
         */
        fun newInstance(): MemberSearchDialog {
            val args = Bundle()
            val fragment = MemberSearchDialog()
            fragment.arguments = args


            return fragment
        }

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Waits for the first layout pass, when the dialog's design_bottom_sheet container can be
        // found, and then unregisters itself so the sheet setup runs only once.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                val d = dialog as BottomSheetDialog
                (d.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout)?.let { bottomSheet ->
                    val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)

// set state manually to BottomSheetBehavior.STATE_EXPANDED and peek height to 0
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // With a peek height of 0, dragging the sheet down passes through the
                    // collapsed state instead of stopping at a partial height, and the callback
                    // below closes the dialog there.
                    behavior.peekHeight = 0
// dismiss the dialog once the sheet is collapsed
                    behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                                dismiss()
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })
                }
            }
        })



        // Both observers are registered before setUpRecycler makes its first empty-query request,
        // so that first result is not missed.
        observeSearchResults()

        observeSearchRes()

        setUpRecycler()


        requireView().findViewById<FrameLayout>(R.id.btnSearchClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.btnClearSearch).setOnClickListener {

            // Clearing the text fires afterTextChanged with an empty string, which swaps the
            // buttons back and reloads the unfiltered list.
            requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text?.clear()
        }

        requireView().findViewById<TextInputEditText>(R.id.ed_search_query)
            .addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // debounce the search while typing
                    mHandler.removeCallbacks(searchRunnable)
                    // For example, typing "ali" quickly cancels the pending runnable on each key,
                    // so only one search runs, 600 ms after the "i".
                    mHandler.postDelayed(searchRunnable, 600)

                }

                override fun afterTextChanged(p0: Editable?) {
                    // Runs on every edit; the clear button is shown only while there is text, and
                    // the close button only while there is none.
                    val text = p0.toString()

                    if (text.isNotEmpty()) {
                        requireView().findViewById<ImageView>(R.id.btnClearSearch).visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.btnSearchClose).visibility = View.GONE
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.btnSearchClose).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.btnClearSearch).visibility = View.GONE
                        // Reloads the full list at once instead of after the debounce; the
                        // debounced runnable still fires later and takes the short-query branch
                        // with "".
                        viewModel.getFilteredSearchMembers("", false)

                    }
                }

            })

    }

    override fun onDestroyView() {
        // Drops the pending search and any 200 ms re-filter, since both call requireView and would
        // throw once the view is gone.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private var mHandler = Handler()
    /**
     * Reads the current query when it fires, not when it was posted. For example, "ab" runs the
     * stored filter, while "abc" or "09121234567" runs the remote search.
     */
    private var searchRunnable = Runnable {

        if ((requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString().isNotEmpty()) &&
                    requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString().length >= 3
        ) {
            requireView().findViewById<RecyclerView>(R.id.rc_search_result_list).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility = View.GONE
            // The list is shown and the empty-state text hidden before the request, so the search
            // looks active while it loads.
            viewModel.searchMembers((requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()))

        } else {
            // Only queries shorter than three characters reach this branch, and isPhoneNumber
            // needs eleven, so the flag passed here is always false.
            viewModel.getFilteredSearchMembers(
                (requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()),
                isPhoneNumber((requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()))
            )
        }
    }


    private fun observeSearchRes() {
        // Handles the remote search's states: Loading swaps the search icon for the progress bar,
        // and both Success and Error swap them back.
        viewModel.searchRes.observe(viewLifecycleOwner, object : Observer<Resource<MemberSearchResponse>> {
            override fun onChanged(t: Resource<MemberSearchResponse>?) {
                if (t is Resource.Loading) {

                    requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.pv_pdf_loading).visibility = View.VISIBLE

                } else if (t is Resource.Success) {

                    requireView().findViewById<RecyclerView>(R.id.rc_search_result_list).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.pv_pdf_loading).visibility = View.GONE

                    // A missing or empty member list skips the insert and goes straight to the
                    // stored filter in the else branch.
                    val members = t.data?.members
                    if (!members.isNullOrEmpty()) {

                        requireView().findViewById<RecyclerView>(R.id.rc_search_result_list).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility = View.GONE
                        if (isPhoneNumber((requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()))) {
                            // When the query is a phone number, only the first result gets that
                            // number as its mobile, before it is stored.
                            members[0].mobile = requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()
                        }
                        viewModel.insertMemberSearch(members)
                        // The stored filter is rerun 200 ms after the insert instead of on the
                        // insert's completion, so searchData is what refreshes the list with the
                        // new rows.
                        mHandler.postDelayed(Runnable {
                            viewModel.getFilteredSearchMembers(
                                (requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()),
                                isPhoneNumber((requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()))
                            )
                        }, 200)
                    } else {
                        viewModel.getFilteredSearchMembers(
                            (requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()),
                            isPhoneNumber((requireView().findViewById<TextInputEditText>(R.id.ed_search_query).text.toString()))
                        )
                    }


                } else if (t is Resource.Error) {

                    // The list is left as it was; only the loading indicator is reset.
                    requireView().findViewById<ImageView>(R.id.iv_search).visibility = View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.pv_pdf_loading).visibility = View.GONE
                }
            }
        })
    }

    /**
     * The anchors make the whole string match: a 0, then a digit from 1 to 9, then nine digits,
     * eleven characters in all. "09121234567" passes, while "00121234567" and "9121234567" fail.
     */
    fun isPhoneNumber(value: String): Boolean {
        return "^0[1-9]{1}[0-9]{9}$".toRegex().containsMatchIn(value)
    }


    /**
     * The first callback, taking an item and its view, opens a chat, and the second places a call.
     * requireContext is only called when a row is clicked, not when the adapter is built.
     */
    private var memberAdapter = MembersSearchAdapter(
        { item, view ->
            onOpenChat(item, view)
        }, { item ->


            val callPayload = item.appUserId
            /*call to contact*/
            SignalRWebSocket.instance(requireContext()).invokeMethod(SignalMethods.CALL_REQUEST.value, callPayload)
            // The ISO timestamp from DateTime.toString is stored with the member, marking this
            // call as its latest interaction.
            item.lastInteractTime = DateTime.now().toString()
            viewModel.insertMemberSearch(item)
            val model = TileAdapterModel()
            val gson = Gson()
            // Only the id, names, picture and online flag are packed into the event payload as
            // JSON.
            model.eventData =
                gson.toJson(MChatMember(item.appUserId, item.firstName, item.lastName, item.pic, item.isOnline))
            model.event = "RTC_Call"
            // The same "RTC_Call" name is set on the model and on the posted Event.
            EventBus.getDefault().post(Event("RTC_Call", model))


            // The entry keeps both a display date from persianCurrentDate with currentTime and an
            // ISO localDate from DateTime.
            viewModel.insertCallHistory(CallHistory(
                status = 2,
                fullName = item.firstName + " " + item.lastName,
                userId = item.appUserId,
                date = persianCurrentDate(),
                time = currentTime(),
                localDate = DateTime.now().toString()
            ))

            // Closes the sheet only after the request, the event and both database writes have
            // been issued.
            this@MemberSearchDialog.dismiss()
        }
    )

    private fun setUpRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rc_search_result_list)
            ?.apply {
                // memberAdapter was built when the fragment was constructed, so the same instance
                // is reused if the view is recreated.
                adapter = memberAdapter
                layoutManager = LinearLayoutManager(requireContext())
            }

        // An empty query with the phone flag off fills the list before the user types.
        viewModel.getFilteredSearchMembers("", false)
    }


    /**
     * Opens a PRIVATE chat with the selected member through the host activity's fragment
     * navigation.
     */
    private fun onOpenChat(item: MembersSearch, itemView: View) {
        /*move to chat*/
        val chatCreationData = ChatCreationData()
        chatCreationData.firstName = item.firstName
        chatCreationData.lastName = item.lastName
        chatCreationData.userId = item.appUserId
        chatCreationData.pic = item.pic
        chatCreationData.chatType = ForumType.PRIVATE

        // The host activity navigates, as it does for the screen that shows this sheet.
        (requireActivity() as BaseFragment.FragmentNavigation).pushFragmentSaveCurrent(MChatMessageFragment.newInstance(chatCreationData))
        // Sets the header to the member's last name only.
        setHeaderTitle(item.lastName)

        // Stamps and stores the member, as the call path does, before closing.
        item.lastInteractTime = DateTime.now().toString()
        viewModel.insertMemberSearch(item)
        this@MemberSearchDialog.dismiss()

    }


    /**
     * Only the visibility changes when the result is null or empty: the adapter keeps its last
     * list, hidden behind the empty-state text. A non-empty result goes to the adapter's differ,
     * which compares it against the current list.
     */
    private fun observeSearchResults() {

        viewModel.searchData.observe(viewLifecycleOwner, Observer {result ->
            if (result.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rc_search_result_list).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rc_search_result_list).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_no_file_content).visibility = View.GONE
                memberAdapter.differ.submitList(result)
            }
        })
    }
}
