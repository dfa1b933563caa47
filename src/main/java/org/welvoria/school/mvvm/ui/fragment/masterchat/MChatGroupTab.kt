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
        /**
         * This is shared by every instance, so the last newInstance call wins. Reading it before
         * any newInstance call throws.
         */
        lateinit var viewModel: MChatEntityViewModel
        fun newInstance(vModel: MChatEntityViewModel): MChatGroupTab {
            viewModel = vModel
            val args = Bundle()
            val fragment = MChatGroupTab()
            fragment.arguments = args
            return fragment
        }
    }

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
