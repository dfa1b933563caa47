/*
 * Shows a bottom sheet for picking one ItemValue for a form field. newInstance parses the field's
 * items JSON and stores the list and field id in companion fields that every instance shares, so
 * it must run before the dialog is shown, and the latest call wins. The local list is shown first.
 * Typing is debounced, and then the view model is queried. Its LiveData results replace the
 * adapter's list, and clearing the query restores the local list. Picking a row passes the item to
 * the callback and closes the sheet.
 */
package org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import org.welvoria.school.controller.MApp
import org.welvoria.school.databinding.DialogSearchSelectBinding
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.data.models.local.formmaker.ItemValue
import org.welvoria.school.mvvm.data.repository.dialogs.searchselect.SearchSelectRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource

/**
 * The callback lives only in this instance and not in the empty arguments Bundle, so nothing here
 * restores it if the fragment is rebuilt through its default constructor.
 */
class SearchSelectDialog(var onSearchSelectResultSelect: ((value: ItemValue) -> Unit)? = null) : BottomSheetDialogFragment() {

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * searchRunnable runs on that thread.
     */
    private var mHandler: Handler = Handler()
    lateinit var mBinding: DialogSearchSelectBinding
    lateinit var searchSelectViewModel: SearchSelectViewModel
    lateinit var searchSelectAdapter: SearchSelectAdapter

    companion object {
        /**
         * Companion state is shared by every dialog instance. searchRunnable and
         * setupSearchSelectRecycler read it, and each newInstance call overwrites it.
         */
        var searchItemValues: List<ItemValue> = ArrayList()
        var fieldId: String = ""

        fun newInstance(
            id: String,
            formMakerFieldData: FormMakerFieldData,
            onSearchSelectResultSelect: ((value: ItemValue) -> Unit)?
        ): SearchSelectDialog {
            // If the items JSON fails to parse, the field is shown with no items.
            try {
                val gson = Gson()
                val itemValues = gson.fromJson(formMakerFieldData.items, Array<ItemValue>::class.java)
                searchItemValues = itemValues.toList()
            } catch (_: Exception) {
                searchItemValues = ArrayList()
            }
            val args = Bundle()
            // searchRunnable sends this id with every remote query.
            fieldId = id
            val fragment = SearchSelectDialog(onSearchSelectResultSelect)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Tapping outside the sheet dismisses it.
        dialog?.setCanceledOnTouchOutside(true)
        mBinding = DialogSearchSelectBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchSelectRepository = SearchSelectRepository()
        searchSelectViewModel = BaseViewModelFactory(
            MApp.applicationContext() as Application,
            searchSelectRepository
        ).create(SearchSelectViewModel::class.java)
        view.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this, view))
        setupSearchSelectRecycler()
        // The spinner and the clear button start hidden until the observer or the text watcher
        // changes them.
        mBinding.loading = false
        mBinding.showClose = false

        // Debounce typing: run the search 600 ms after the last change
        mBinding.edSearchQuery.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke cancels the pending search and schedules a new one. Typing "a"
                // and then "b" within 600 ms gives a single search for "ab".
                mHandler.removeCallbacks(searchRunnable)
                mHandler.postDelayed(searchRunnable, 600)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        mBinding.edSearchQuery.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The clear button shows only while the query has text.
                mBinding.showClose = (editable.toString().isEmpty()).not()
            }
        })

        mBinding.executePendingBindings()

        mBinding.btnSearchClose.setOnClickListener {
            this.dismiss()
        }

        mBinding.btnClearSearch.setOnClickListener(ClearSearchClickListener(mBinding))

        // Observing with viewLifecycleOwner ties updates to the view's lifetime. Success replaces
        // the list with the server's searchSelectData. Error only hides the spinner, so the
        // previous rows stay visible.
        searchSelectViewModel.searchSelectList.observe(viewLifecycleOwner, { response ->
            when (response) {
                is Resource.Success -> {
                    mBinding.loading = false
                    mBinding.executePendingBindings()
                    response.data?.let { resultsResponse ->
                        searchSelectAdapter.differ.submitList(resultsResponse.searchSelectData)
                    }
                }
                is Resource.Error -> {
                    mBinding.loading = false
                    mBinding.executePendingBindings()
                }
                is Resource.Loading -> {
                    mBinding.loading = true
                    mBinding.executePendingBindings()
                }
            }
        })
    }

    private var searchRunnable: Runnable = object : Runnable {
        override fun run() {
            // An empty query shows the parsed local items again and makes no network call.
            if (mBinding.edSearchQuery.text.toString().isNotEmpty()) {
                searchSelectViewModel.searchQuery(fieldId, mBinding.edSearchQuery.text.toString())
            } else
                searchSelectAdapter.differ.submitList(searchItemValues)
        }
    }

    private fun setupSearchSelectRecycler() {
        // A click passes the item to the callback, if one is set, and then dismisses the sheet.
        // The callback runs before the dismiss.
        searchSelectAdapter = SearchSelectAdapter { image ->
            onSearchSelectResultSelect?.invoke(image)
            this.dismiss()
        }
        mBinding.searchSelectAdapter = searchSelectAdapter
        // The list starts with the items parsed in newInstance, which is an empty list if parsing
        // failed.
        searchSelectAdapter.differ.submitList(searchItemValues)
    }
}
