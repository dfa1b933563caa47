/*
 * Shows a chat list screen with three tabs and keeps it filled from remote chats. onViewCreated
 * builds the view model over the app database, asks it for remote chats and stores the entries of
 * a successful response through it. It then builds the tab pager and styles the tab bar from the
 * observed settings. The tab fragments read viewModel from this fragment, so it has to be assigned
 * before the tabs are built. Between onStart and onStop the fragment listens on the default
 * EventBus and asks for remote chats again when it gets a matching ActionEvent.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.MchatEntryFragmentOldBinding
import org.welvoria.school.model.eventBus.ActionEvent
import org.welvoria.school.mvvm.data.repository.chat.MChatRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.MemberSearchDialog
import org.welvoria.school.mvvm.util.Resource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MChatEntryFragmentOld : BaseFragment() {
    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: MchatEntryFragmentOldBinding
    /**
     * Assigned in onViewCreated. MChatGroupTab reads it through requireParentFragment, so a tab
     * that reads it earlier throws.
     */
    lateinit var viewModel: MChatEntityViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = MchatEntryFragmentOldBinding.inflate(inflater, container, false)
        return mBinding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs MApp.database to be set, because the !! throws if it is null.
        val mChatRepository = MChatRepository(MApp.database!!)
        viewModel = BaseViewModelFactory(MApp.applicationContext() as Application, mChatRepository)
            .create(MChatEntityViewModel::class.java)

        //load remote chats
        viewModel.getRemoteChats()

        //observe remote chats
        observeChatsResponse()


        //load settings
        viewModel.baseSettings
        // This must run after viewModel is assigned, because the tab fragments read it from here.
        buildTabLayoutView()
        observeSettings()

        // The dialog is shown on the child fragment manager with an empty tag.
        mBinding.btnCreateChat.setOnClickListener {
            MemberSearchDialog.newInstance()
                .show(childFragmentManager, "")
        }


    }

    private fun observeChatsResponse() {
        viewModel.chatsResponse.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Loading -> {

                }
                is Resource.Success -> {
                    // The !! assumes every Success carries data. A null entry list skips the
                    // insert, so stored chats stay as they are.
                    it.data!!.mChatEntries?.let { entries ->
                        viewModel.insertChatsEntries(entries)
                    }
                }
                is Resource.Error -> {

                }
            }
        }
    }

    private fun observeSettings() {
        viewModel.baseSettings.observe(viewLifecycleOwner) { baseSettings ->
            if (baseSettings != null) {

                // The bar color is used only if it is non-empty, does not contain "trans" and
                // starts with '#'. For example, "#3F51B5" passes, while "transparent" or "red"
                // fall to the else branch below.
                if (!baseSettings.barColor.isNullOrEmpty() && !baseSettings.barColor!!.contains("trans") && baseSettings.barColor!!.startsWith(
                        "#"
                    )
                ) {
                    mBinding.tabView.setBackgroundColor(Color.parseColor(baseSettings.barColor))

                    // The font color only has to start with '#'. Unselected tab text gets the
                    // black color resource, and selected text and the indicator get the font
                    // color.
                    if (!baseSettings.toolbarFontColor.isNullOrEmpty() && baseSettings.toolbarFontColor!!.startsWith(
                            "#"
                        )
                    ) {
                        mBinding.tabView.setTabTextColors(
                            ContextCompat.getColor(requireContext(), R.color.color_black),
                            Color.parseColor(baseSettings.toolbarFontColor)
                        )
                        mBinding.tabView.setSelectedTabIndicatorColor(
                            Color.parseColor(
                                baseSettings.toolbarFontColor
                            )
                        )
                    } else {
                        // There is no usable font color, so unselected text is grey_20 and
                        // selected text and the indicator are white.
                        mBinding.tabView.setTabTextColors(
                            ContextCompat.getColor(requireContext(), R.color.grey_20),
                            Color.parseColor("#ffffff")
                        )
                        mBinding.tabView.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"))
                    }

                    //create chat
                    val drawable = GradientDrawable()
                    // A filled oval in the bar color, 15 by 15 pixels at its intrinsic size,
                    // becomes the background of the create button.
                    drawable.setColor(Color.parseColor(baseSettings.barColor)) // Specifies the background color
                    drawable.shape = GradientDrawable.OVAL
                    drawable.setSize(15, 15) // Specify the size of the shape
                    mBinding.btnCreateChat.background = drawable

                } else {
                    // There is no usable bar color, so the tab bar gets the glass_shadow
                    // background with black unselected text and white selected text, whatever the
                    // font color is.
                    mBinding.tabView.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.glass_shadow
                        )
                    )

                    mBinding.tabView.setTabTextColors(
                        Color.parseColor("#000000"),
                        Color.parseColor("#ffffff")
                    )
                    mBinding.tabView.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"))

                }
            }
        }
    }

    private fun buildTabLayoutView() {
        // The limit counts pages on each side of the current one. With three pages, a limit of 3
        // keeps all three tab fragments alive.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3

        // Set up the ViewPager with the sections adapter.
        setupViewPager(requireView().findViewById(R.id.viewPager))

        // The tab titles come from PagerAdapter.getPageTitle, in the order the pages were added.
        requireView().findViewById<TabLayout>(R.id.tabView).setupWithViewPager(
            requireView().findViewById(
                R.id.viewPager
            )
        )
        val tabLayoutCustomView = requireView().findViewById<TabLayout>(R.id.tabView)
        // Opens on index 1, the second page added, which is MChatEntryFragment. The !! throws if
        // there are fewer than two tabs.
        tabLayoutCustomView.getTabAt(1)!!.select()


    }

    private fun setupViewPager(viewPager: ViewPager) {
        // The order of the addFragment calls sets the page positions 0, 1 and 2.
        val adapter = PagerAdapter(childFragmentManager)
        adapter.addFragment(MChatAllTab.newInstance(), "همه")
        adapter.addFragment(MChatEntryFragment.newInstance(), "چت شخصی")
        adapter.addFragment(MChatGroupTab.newInstance(), "گروه ها")

        viewPager.adapter = adapter
    }

    /**
     * Keeps two parallel lists that stay index-aligned because addFragment appends to both
     * together. getItem returns the pre-built instance instead of creating one.
     */
    inner class PagerAdapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(manager) {
        private val mFragmentList: ArrayList<Fragment> = ArrayList()
        private val mFragmentTitleList: ArrayList<String> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means getActionEvent runs only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun getActionEvent(event: ActionEvent) {
        // Only the exact message "NewChatCreated." reloads the chats, and all other messages are
        // ignored. The reload reaches the store through the chatsResponse observer.
        when (event.message) {
            "NewChatCreated." -> viewModel.getRemoteChats()
        }
    }


}
