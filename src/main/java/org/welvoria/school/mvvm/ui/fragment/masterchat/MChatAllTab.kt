package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.databinding.FrgMchatsAllBinding

class MChatAllTab : BaseFragment() {

    /**
     * viewModel is shared by all instances and must be set through newInstance before the view is
     * created, or the lateinit access throws.
     */
    companion object {
        fun newInstance(vModel: MChatEntityViewModel): MChatAllTab {
            viewModel = vModel
            val args = Bundle()

            val fragment = MChatAllTab()
            fragment.arguments = args

            return fragment
        }

        lateinit var viewModel: MChatEntityViewModel
    }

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
        // Observing before setupRecycler works because LiveData only delivers once the view
        // lifecycle is started, and by then adapter is set.
        observeAllChatEntries()
        setupRecycler()
    }

    private fun observeAllChatEntries() {
        viewModel.chats.observe(viewLifecycleOwner) { mChats ->
            mChats?.let {
                adapter!!.differ.submitList(mChats)
            }
        }
    }

    private fun setupRecycler() {
        adapter = MasterChatsAdapter({ }, null, { })
        // The adapter reaches the layout through the masterAdapter binding variable.
        mBinding.masterAdapter = adapter
    }
}
