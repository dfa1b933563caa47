/*
 * Tab that shows the chat list held by the parent chat screen's view model. onViewCreated
 * registers an observer on viewModel.chats and then creates a MasterChatsAdapter. The adapter
 * reaches the list through the binding's masterAdapter variable, and each non-null chat list is
 * submitted to that adapter's differ.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.FrgMchatsAllBinding

class MChatAllTab : BaseFragment() {

    companion object {
        fun newInstance(): MChatAllTab {
            val args = Bundle()

            val fragment = MChatAllTab()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The view model of the chat list that holds this tab; it sets it before it builds the tabs,
     * so a tab the system restores finds it there too.
     */
    private val viewModel get() = (requireParentFragment() as MChatEntryFragmentOld).viewModel

    lateinit var mBinding: FrgMchatsAllBinding
    private var adapter: MasterChatsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mBinding = FrgMchatsAllBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeAllChatEntries()
        setupRecycler()
    }

    private fun observeAllChatEntries() {
        viewModel.chats.observe(viewLifecycleOwner) { mChats ->
            mChats?.let {
                // LiveData calls this observer only once the view lifecycle has started, which is
                // after onViewCreated returns. So setupRecycler has already set adapter here, even
                // though the observer is registered first.
                adapter!!.differ.submitList(mChats)
            }
        }
    }

    private fun setupRecycler() {
        // A new adapter is built on every view creation, so a recreated view gets a fresh one.
        adapter = MasterChatsAdapter({ }, null, { })
        mBinding.masterAdapter = adapter
    }
}
