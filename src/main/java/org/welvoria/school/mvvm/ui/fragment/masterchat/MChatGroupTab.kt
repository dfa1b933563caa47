package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.FrgMchatsGroupBinding

class MChatGroupTab : BaseFragment() {
    lateinit var mBinding: FrgMchatsGroupBinding
    private var adapter: MasterChatsAdapter? = null

    companion object {
        fun newInstance(): MChatGroupTab {
            val args = Bundle()
            val fragment = MChatGroupTab()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The view model of the chat list that holds this tab; it sets it before it builds the tabs,
     * so a tab the system restores finds it there too.
     */
    private val viewModel get() = (requireParentFragment() as MChatEntryFragmentOld).viewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FrgMchatsGroupBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        //setup recycler
        setupRecycler()

        //observe group chat entries
        observeGroupChatEntries()
    }

    private fun observeGroupChatEntries() {
        viewModel.groupChats.observe(viewLifecycleOwner) {
            if (it != null) {
                // The adapter is always set by setupRecycler before this observer is registered.
                // Null lists are ignored.
                adapter!!.differ.submitList(it)
            }
        }

    }

    private fun setupRecycler() {
        adapter = MasterChatsAdapter({ }, null, { })
        mBinding.masterAdapter = adapter
    }


}
