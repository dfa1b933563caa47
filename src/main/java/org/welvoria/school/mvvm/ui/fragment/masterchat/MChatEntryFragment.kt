/*
 * Shows the user's private chat list and a horizontal strip of members with a search box above it,
 * all fed by an MChatEntityViewModel that is built in onCreateView. onViewCreated registers
 * LiveData observers first and then asks the view model for settings, remote chats and all
 * members, and the observers push each result into the two adapters. Typing in the search box is
 * debounced. Text of three or more characters goes to a remote search, whose results are saved
 * through insertMemberSearch and then read back through the local filter into searchData. Tapping
 * a chat row asks for that chat's member, which opens a mini profile dialog with chat and call
 * buttons. Swiping a row left asks for confirmation before the chat is deleted.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.dip2px
import org.welvoria.school.controller.extention.getDisplayWidth
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.databinding.FrgMchatEntryBinding
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.requests.chat.ChatCreationData
import org.welvoria.school.mvvm.data.repository.chat.MChatRepository
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime

/**
 * customOnBackPress below overrides a member of these supertypes, and EventBus delivers
 * ActionEvent to getActionEvent only while the fragment is started.
 */
class MChatEntryFragment : BaseFragment(), BaseFragment.CommonFunctions {
    /**
     * Set in onCreateView, so setupRecycler and the swipe helper can only run after the view
     * exists.
     */
    lateinit var mBinding: FrgMchatEntryBinding
    /**
     * Assigned in onCreateView; the adapter callbacks use it only on user taps, which come after
     * the view is built.
     */
    lateinit var viewModel: MChatEntityViewModel

    /**
     * Tapping a chat row sends only the chat id; the member comes back later through
     * memberInChatId and opens profileImagePreview. The swipe handler reads rows from this
     * adapter's differ list.
     */
    var privateAdapter = MasterChatsAdapter(null, {
        viewModel.getMemberIdOfTheChat(it.id)
    })

    /**
     * Only the length decides the path. For "ab" the runnable runs a local filtered search with
     * the phone flag; for "abc" it starts a remote searchMembers, whose Loading and Success states
     * are handled in observeSearchRes.
     */
    private var searchRunnable: Runnable = Runnable {
        if (requireView().findViewById<EditText>(R.id.etSearchMember).text.toString().isNotEmpty() &&
            requireView().findViewById<EditText>(R.id.etSearchMember).text.toString().length >= 3
        )
            viewModel.searchMembers(requireView().findViewById<EditText>(R.id.etSearchMember).text.toString())
        else
            viewModel.getFilteredSearchMembers(
                requireView().findViewById<EditText>(R.id.etSearchMember).text.toString(),
                isPhoneNumber(requireView().findViewById<EditText>(R.id.etSearchMember).text.toString())
            )
    }

    /**
     * Carries the debounced search and the delayed re-filter. onDestroyView clears it so no queued
     * runnable calls requireView after the view is gone.
     */
    private var mHandler = Handler()

    /**
     * openChat must run before the text is cleared, because it records the member in the search
     * history only when the search box still holds text. The steps after it return the strip to
     * the full member list with an empty, unfocused search box.
     */
    private var memberAdapter = MemberAdapter(null, {
        viewModel.getAllMember()
        imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.etSearchMember).windowToken, 0)
        openChat(it)
        requireView().findViewById<EditText>(R.id.etSearchMember).text.clear()
        requireView().findViewById<EditText>(R.id.etSearchMember).clearFocus()
        requireView().findViewById<FrameLayout>(R.id.flSearchIcon).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.etSearchMember).hint = "جستجو کاربر"
    })

    /**
     * Opens a private chat with the member and keeps this fragment on the navigation stack beneath
     * the message fragment.
     */
    private fun openChat(item: AllMember) {
        val creationData = ChatCreationData()
        creationData.lastName = item.lastName
        creationData.firstName = item.firstName
        creationData.userId = item.id
        creationData.pic = item.pic
        creationData.chatType = ForumType.PRIVATE
        mFragmentNavigation.pushFragmentSaveCurrent(MChatMessageFragment.newInstance(creationData))
        // A tap on a plain, unsearched member list leaves the search history untouched.
        if (requireView().findViewById<EditText>(R.id.etSearchMember).text.isNullOrEmpty().not()) {
            // Joda's DateTime.toString gives an ISO-8601 timestamp in the default time zone, which
            // is stored with the member.
            val available = DateTime.now().toString()
            viewModel.insertMemberSearch(item, available)
        }
    }

    /**
     * Set in onViewCreated and used by memberAdapter's callback to hide the keyboard.
     */
    private lateinit var imm: InputMethodManager

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws a NullPointerException if MApp.database has not been set.
        val repository = MChatRepository(MApp.database!!)
        val application = MApp.applicationContext() as Application
        // Because create is called directly and not through a ViewModelProvider, each view
        // creation gets a new view model instance.
        viewModel = BaseViewModelFactory(application, repository).create(MChatEntityViewModel::class.java)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        mBinding = FrgMchatEntryBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    companion object {
        /**
         * Builds the fragment with an empty arguments bundle.
         */
        fun newInstance(): MChatEntryFragment {
            val args = Bundle()
            val fragment = MChatEntryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The observers use viewLifecycleOwner, so they stop when the view is destroyed. They are
     * registered before the requests that fill them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        observeChatsResponse()
        observeSearchResults()
        observeSearchRes()
        observeChatDeletion()
        setupRecycler()
        observePrivateChatEntries()
        observeMembers()
        observeMemberInChatId()
        viewModel.getBaseSettings()
        observeSettings()
        // Its result arrives in chatsResponse, whose observer passes the entries to
        // insertChatsEntries.
        viewModel.getRemoteChats()
        viewModel.getAllMember()
        initSwipeActions()
        requireView().findViewById<EditText>(R.id.etSearchMember).hint = "جستجو کاربر"
        requireView().findViewById<EditText>(R.id.etSearchMember).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            // Each keystroke cancels the pending search and schedules a new one. When "abcd" is
            // typed quickly, the search runs once, 600 ms after the "d".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mHandler.removeCallbacks(searchRunnable)
                mHandler.postDelayed(searchRunnable, 600)
            }

            // Clearing the box shows the unfiltered local list at once instead of waiting for the
            // debounce. The debounced runnable still runs later with an empty string.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty())
                    requireView().findViewById<FrameLayout>(R.id.flSearchIcon).visibility = View.VISIBLE
                else {
                    viewModel.getFilteredSearchMembers("", false)
                    requireView().findViewById<FrameLayout>(R.id.flSearchIcon).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Left swipes only, with no drag directions (0), so rows can be removed but never reordered.
     */
    private fun initSwipeActions() {
        // Nullable and declared first so the callbacks can refer to the helper they are being
        // passed into.
        var itemTouchHelper: ItemTouchHelper? = null
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The item is captured before the dialog, so a confirm deletes the row that was
                // swiped even if the list changes meanwhile.
                val item = privateAdapter.differ.currentList[viewHolder.bindingAdapterPosition]
                // Rebinding the swiped position draws the row again while the confirmation dialog
                // is open.
                privateAdapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
                // The first lambda runs the delete path and the second only restores the row; both
                // re-attach the helper.
                showMessage(
                    requireContext(),
                    "",
                    requireContext().getString(R.string.delete_chat_entry_confirm),
                    requireContext().getString(R.string.ok),
                    requireContext().getString(R.string.no),
                    {
                        // The entry is first marked deleted and then removed 200 ms later through
                        // deleteChatEntry, as a one-element list.
                        viewModel.setChatEntryDeleted(item.id)
                        Handler().postDelayed({
                            viewModel.deleteChatEntry(listOf(item.id))
                        }, 200)
                        // re-attach so the swiped row is drawn back in place
                        itemTouchHelper?.attachToRecyclerView(null)
                        itemTouchHelper?.attachToRecyclerView(mBinding.rcMasterChat)
                    },
                    {
                        itemTouchHelper?.attachToRecyclerView(null)
                        itemTouchHelper?.attachToRecyclerView(mBinding.rcMasterChat)
                    }
                )
            }

            // Returning false refuses every move, in line with the zero drag flags.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            // The row follows the finger only while the leftward offset is between 0 and half the
            // display width; beyond that it stays where it was last drawn. For a 1080 px width, a
            // dX of -300 is drawn and a dX of -600 is not.
            override fun onChildDraw(
                c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
            ) {
                if (-dX > 0 && -dX < getDisplayWidth() / 2) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            }

            // Every animation, including the row's return after a cancelled swipe, takes the
            // duration of a successful swipe.
            override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
                return super.getAnimationDuration(recyclerView, ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS, animateDx, animateDy)
            }

        })
        itemTouchHelper?.attachToRecyclerView(mBinding.rcMasterChat)
    }

    /**
     * A null or empty list shows the empty animation and hides the recycler without clearing the
     * adapter. Each call registers a new Observer on chats.
     */
    private fun observePrivateChatEntries() {
        viewModel.chats.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty().not()) {
                requireView().findViewById<LottieAnimationView>(R.id.noMasterChat).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcMasterChat).visibility = View.VISIBLE
                privateAdapter.differ.submitList(it)
            } else {
                requireView().findViewById<LottieAnimationView>(R.id.noMasterChat).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcMasterChat).visibility = View.GONE
            }
        })
    }

    /**
     * Copies id, names and pic of each member into AllMember rows for memberAdapter. An empty
     * result changes neither the adapter nor the visibility.
     */
    private fun observeMembers() {
        viewModel.allMembers.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty().not()) {
                requireView().findViewById<TextView>(R.id.noMemberFound).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcSearchMember).visibility = View.VISIBLE
                val members = ArrayList<AllMember>()
                for (it in it!!) {
                    val m = AllMember()
                    m.id = it.id
                    m.firstName = it.firstName
                    m.lastName = it.lastName
                    m.pic = it.pic
                    members.add(m)
                }
                memberAdapter.differ.submitList(members)
            }

        })
    }


    private fun setupRecycler() {
        mBinding.rcMasterChat.adapter = privateAdapter
        // mainViewModel comes from BaseFragment and gives the bar color used by the member rows.
        memberAdapter.setCustomColor(mainViewModel.getBaseBarColor())
        mBinding.rcSearchMember.adapter = memberAdapter
        // The member strip scrolls horizontally and is not reversed.
        mBinding.rcSearchMember.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events reach getActionEvent only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With EventBus's default thread mode, this runs on the thread that posted the event. Only the
     * exact message "NewChatCreated.", period included, is handled, and it re-observes the chat
     * list.
     */
    @Subscribe
    fun getActionEvent(action: ActionEvent) {
        when (action.message) {
            "NewChatCreated." -> {
                observePrivateChatEntries()
            }
        }
    }

    /**
     * Search rows take their id from appUserId, not id, so the member strip and openChat always
     * receive user ids. An empty result shows noMemberFound.
     */
    private fun observeSearchResults() {
        viewModel.searchData.observe(viewLifecycleOwner, Observer { members ->
            if (members.isNullOrEmpty().not()) {
                val membersList = ArrayList<AllMember>()
                for (member in members!!) {
                    requireView().findViewById<TextView>(R.id.noMemberFound).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rcSearchMember).visibility = View.VISIBLE
                    val m = AllMember()
                    m.id = member.appUserId
                    m.firstName = member.firstName
                    m.lastName = member.lastName
                    m.pic = member.pic
                    membersList.add(m)
                }
                memberAdapter.differ.submitList(membersList)
            } else {
                requireView().findViewById<TextView>(R.id.noMemberFound).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcSearchMember).visibility = View.GONE
            }
        })
    }

    /**
     * While a remote search is loading, the local filtered results are shown and the search icon
     * becomes a spinner. On Error only the icon is restored, so the list keeps the local results.
     */
    private fun observeSearchRes() {
        viewModel.searchRes.observe(viewLifecycleOwner, Observer { response ->
            if (response is Resource.Loading) {
                viewModel.getFilteredSearchMembers(
                    requireView().findViewById<EditText>(R.id.etSearchMember).text.toString(),
                    isPhoneNumber(requireView().findViewById<EditText>(R.id.etSearchMember).text.toString())
                )
                requireView().findViewById<ImageView>(R.id.ivSearch).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.pbSearchLoading).visibility = View.VISIBLE
            } else if (response is Resource.Success) {
                requireView().findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.pbSearchLoading).visibility = View.GONE
                val members = response.data?.members
                if (members.isNullOrEmpty().not()) {
                    if (isPhoneNumber(
                            requireView().findViewById<EditText>(R.id.etSearchMember).text.toString()
                        ))
                        // For a phone query, the typed number is written onto the first returned
                        // member before it is saved.
                        members!!.first().mobile =
                            requireView().findViewById<EditText>(R.id.etSearchMember).text.toString()
                    viewModel.insertMemberSearch(members!!)
                    // The filter runs again 200 ms after insertMemberSearch is called, so the
                    // saved remote results reach searchData through the local query.
                    mHandler.postDelayed({
                        viewModel.getFilteredSearchMembers(
                            requireView().findViewById<EditText>(R.id.etSearchMember).text.toString(),
                            isPhoneNumber(requireView().findViewById<EditText>(R.id.etSearchMember).text.toString())
                        )
                    }, 200)
                } else {
                    viewModel.getFilteredSearchMembers(
                        requireView().findViewById<EditText>(R.id.etSearchMember).text.toString(),
                        isPhoneNumber(requireView().findViewById<EditText>(R.id.etSearchMember).text.toString())
                    )
                }
            } else if (response is Resource.Error) {
                requireView().findViewById<ImageView>(R.id.ivSearch).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.pbSearchLoading).visibility = View.GONE
            }
        })
    }

    /**
     * Anchored on both ends, so the whole string must be 11 digits: a 0, then a digit from 1 to 9,
     * then nine more digits. "09121234567" matches, while "00121234567" and the 10-digit
     * "0912123456" do not.
     */
    internal fun isPhoneNumber(value: String): Boolean {
        return Regex("^0[1-9]{1}[0-9]{9}\$").containsMatchIn(value)
    }

    /**
     * A member with id 0 is treated as no member, and no dialog opens.
     */
    private fun observeMemberInChatId() {
        viewModel.memberInChatId.observe(viewLifecycleOwner, Observer { item ->
            item?.let { model ->
                if (model.id != 0) {
                    profileImagePreview(model, mainViewModel.getBaseBarColor())
                }
            }
        })
    }

    /**
     * Builds a new dialog on each call, showing the member's picture, name and two action buttons.
     */
    fun profileImagePreview(item: MChatMember, barColor: String?) {
        val dialog = Dialog(requireContext(), R.style.ProfileImageDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.mini_profile_view)

        val card = dialog.findViewById<MaterialCardView>(R.id.cardView)
        card.setBackgroundResource(R.drawable.profile_curve_back)

        val imageView = dialog.findViewById<ImageView>(R.id.iv_preview_image)
        val placeholder = ContextCompat.getDrawable(requireContext(), R.drawable.ic_avatar_filled_grey)
        // If the profile settings have not loaded, the call button keeps the layout's default
        // visibility.
        mainViewModel.baseProfileSettings.value?.let {
            dialog.findViewById<ImageButton>(R.id.btn_rtc_call).visibility =
                if (it.showVideoCallIcon) View.VISIBLE else View.GONE
        }
        // make colored button
        barColor?.let {
            // Color.parseColor throws IllegalArgumentException on a malformed color string. A null
            // barColor leaves the layout's default colors.
            dialog.findViewById<ImageButton>(R.id.btn_open_private_chat).setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_IN)
            dialog.findViewById<ImageButton>(R.id.btn_rtc_call).setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_IN)
            val gd = GradientDrawable()
            gd.setColor(Color.parseColor(it)); // Changes this drawbale to use a single color instead of a gradient
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. This gives 10 dp top corners and 25 dp bottom corners.
            gd.cornerRadii = floatArrayOf(
                dip2px(requireContext(), 10f).toFloat(),
                dip2px(requireContext(), 10f).toFloat(),
                dip2px(requireContext(), 10f).toFloat(),
                dip2px(requireContext(), 10f).toFloat(),
                dip2px(requireContext(), 25f).toFloat(),
                dip2px(requireContext(), 25f).toFloat(),
                dip2px(requireContext(), 25f).toFloat(),
                dip2px(requireContext(), 25f).toFloat()
            )
            gd.shape = GradientDrawable.RECTANGLE
            dialog.findViewById<RelativeLayout>(R.id.miniProfileBack).background = gd
        }

        // The two callbacks switch the image between center-crop and fit-center scaling depending
        // on how loadImage finishes.
        imageView.loadImage(requireContext(), item.pic, placeholder, true, {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }, {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        })

        // Kotlin string templates turn a null name part into the text "null".
        dialog.findViewById<TextView>(R.id.tv_user_name).text = "${item.firstName} ${item.lastName}"
        /** action buttons */
        dialog.findViewById<ImageButton>(R.id.btn_open_private_chat).setOnClickListener {
            val creationData = ChatCreationData()
            creationData.lastName = item.lastName
            creationData.firstName = item.firstName
            creationData.userId = item.id
            creationData.pic = item.pic
            creationData.chatType = ForumType.PRIVATE
            mFragmentNavigation.pushFragmentSaveCurrent(MChatMessageFragment.newInstance(creationData))
            dialog.dismiss()
        }
        dialog.findViewById<ImageButton>(R.id.btn_rtc_call).setOnClickListener {
            // The call request goes to the SignalR hub with the member id, and an "RTC_Call" event
            // carrying the member as Gson JSON is posted to other EventBus subscribers.
            SignalRWebSocket.instance(requireContext()).invokeMethod(SignalMethods.CALL_REQUEST.value, item.id)
            val model = TileAdapterModel()
            model.eventData = Gson().toJson(item)
            model.event = "RTC_Call"
            EventBus.getDefault().post(Event("RTC_Call", model))
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Takes the back press only when the search box is focused and blank (isNullOrBlank also
     * covers empty). It then resets the strip to all members and returns true. Otherwise it
     * returns false and leaves the press to the caller.
     */
    override fun customOnBackPress(): Boolean {
        if (requireView().findViewById<EditText>(R.id.etSearchMember).isFocused &&
            (requireView().findViewById<EditText>(R.id.etSearchMember).text.isNullOrEmpty()
                    || requireView().findViewById<EditText>(R.id.etSearchMember).text.isNullOrBlank())
        ) {
            requireView().findViewById<EditText>(R.id.etSearchMember).clearFocus()
            requireView().findViewById<FrameLayout>(R.id.flSearchIcon).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcSearchMember).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noMemberFound).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.etSearchMember).hint = "جستجو کاربر"
            viewModel.getAllMember()
            return true
        }
        return false
    }

    /**
     * A Success with null data throws on the !!. Only the entries are stored; Loading and Error
     * are ignored.
     */
    private fun observeChatsResponse() {
        viewModel.chatsResponse.observe(viewLifecycleOwner, Observer { response ->
            if (response is Resource.Loading) {
            } else if (response is Resource.Success) {
                response.data!!.mChatEntries?.let {
                    viewModel.insertChatsEntries(it)
                }
            } else if (response is Resource.Error) {
            }
        })
    }

    private fun observeSettings() {
        viewModel.baseSettings.observe(viewLifecycleOwner, Observer { settings ->
            settings?.let {
            }
        })
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroyView() {
        // The null token removes every pending runnable, both the debounced search and the delayed
        // re-filter.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // FragNavController hides a covered fragment and shows it on pop: the chats are asked again then
        if (!hidden) viewModel.getRemoteChats()
    }

    /**
     * Each chat id listed in chatsShouldDeleted is removed locally, one call per id.
     */
    private fun observeChatDeletion() {
        viewModel.chatsToDelete.observe(viewLifecycleOwner, Observer { response ->
            if (response is Resource.Loading) {
            } else if (response is Resource.Success) {
                if (response.data?.chatsShouldDeleted.isNullOrEmpty().not()) {
                    response.data?.let { r ->
                        r.chatsShouldDeleted!!.forEach {
                            viewModel.deleteChatEntryById(it)
                        }
                    }
                }
            } else if (response is Resource.Error) {
            }
        })
    }

}
