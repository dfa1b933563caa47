/*
 * A bottom-sheet dialog that lets the user pick one item from a list of cities and filters that
 * list locally as they type. newInstance parses the field's items JSON into a companion-level list
 * and records the field id. onViewCreated builds the view model, calls citySearchQuery with that
 * id, and wires the adapter, the search box and an observer on citySearchSelectList. A successful
 * result replaces the companion list and the adapter contents. Tapping an item passes it to the
 * callback and dismisses the sheet.
 */
package org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect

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
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.databinding.DialogSearchSelectBinding
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerFieldData
import org.welvoria.school.mvvm.data.models.local.formmaker.ItemValue
import org.welvoria.school.mvvm.data.repository.dialogs.searchselect.SearchSelectRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.Resource

/**
 * The callback receives the tapped item; when it is null, a tap still dismisses the sheet.
 */
class CitySearchSelect(
    var onSearchSelectResultSelect: ((ItemValue) -> Unit)? = null) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Tapping outside the sheet cancels the dialog without a selection.
        dialog?.setCanceledOnTouchOutside(true)

        mBinding = DialogSearchSelectBinding.inflate(
                inflater, container, false
        )
        return mBinding.root
    }


    override fun onDetach() {
        // Replaces the view model's searchSelectList with a new, empty MutableLiveData before
        // detaching.
        searchSelectViewModel.searchSelectList = MutableLiveData()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val searchSelectRepository = SearchSelectRepository()
        val searchSelectViewModelFactory =
                BaseViewModelFactory(
                        MApp.applicationContext() as Application, searchSelectRepository
                )

        // The view model comes from calling the factory's create directly, with the app context
        // and a new repository.
        searchSelectViewModel = searchSelectViewModelFactory.create(SearchSelectViewModel::class.java)

        // The query starts before the observer below is attached; LiveData still hands its current
        // value to an observer when it becomes active.
        searchSelectViewModel.citySearchQuery(fieldId)

        // Once laid out, expand the bottom sheet fully and close the dialog when it collapses
        view.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes this setup run only on the first layout pass;
                // API levels below 16 use the older method name.
                if (Build.VERSION.SDK_INT < 16) {
                    view.viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

                val dialog = dialog as BottomSheetDialog

                val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout

                bottomSheet?.let {
                    val bottomSheetBehavior = BottomSheetBehavior.from(it)

                    // With the sheet fully expanded and a peek height of 0, dragging it down ends
                    // in STATE_COLLAPSED, and the callback below turns that into a dismiss.
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                    bottomSheetBehavior.peekHeight = 0

                    bottomSheetBehavior.addBottomSheetCallback(object :
                        BottomSheetBehavior.BottomSheetCallback() {
                        override fun onSlide(bottomSheet: View, slideOffset: Float) {

                        }

                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            when (newState) {
                                BottomSheetBehavior.STATE_COLLAPSED -> this@CitySearchSelect.dismiss()
                            }
                        }
                    })
                }
            }
        })

        setupSearchSelectRecycler()

        mBinding.setLoading(false)
        mBinding.setShowClose(false)

        mBinding.edSearchQuery.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Debounce: each keystroke cancels the pending filter and schedules it again, so
                // typing "Rom" quickly runs the filter once, 600 ms after the "m".
                mHandler.removeCallbacks(searchRunnable)

                mHandler.postDelayed(searchRunnable, 600)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // This second watcher only toggles the clear button, which is shown while the box holds
        // text.
        mBinding.edSearchQuery.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                mBinding.setShowClose(s.toString().isNotEmpty())
            }
        })

        mBinding.executePendingBindings()

        mBinding.btnSearchClose.setOnClickListener {
            this@CitySearchSelect.dismiss()
        }

        mBinding.btnClearSearch.setOnClickListener {
            // Clearing the text also fires both watchers, so the full list is submitted again when
            // the runnable runs 600 ms later.
            mBinding.edSearchQuery.setText("")
            mBinding.searchSelectAdapter?.differ?.submitList(searchItemValues)
        }

        searchSelectViewModel.citySearchSelectList.observe(viewLifecycleOwner, Observer { searchSelectList ->
            when (searchSelectList) {
                is Resource.Loading -> {
                    mBinding.setLoading(true)
                    mBinding.executePendingBindings()
                }

                is Resource.Success -> {
                    mBinding.setLoading(false)
                    mBinding.executePendingBindings()
                    // When data is null, the previous list stays. Otherwise later filtering runs
                    // over the query result instead of the items parsed from JSON.
                    searchSelectList.data?.let {
                        searchItemValues = it
                        searchSelectAdapter.differ.submitList(it)
                    }
                }

                is Resource.Error -> {
                    mBinding.setLoading(false)
                    mBinding.executePendingBindings()
                }
            }
        })
    }

    override fun onDestroy() {
        searchSelectViewModel.searchSelectList = MutableLiveData()
        super.onDestroy()
    }

    lateinit var mBinding: DialogSearchSelectBinding

    /**
     * A Handler built with no arguments posts to the looper of the thread that constructs the
     * fragment.
     */
    private var mHandler = Handler()

    // Filters the items by the typed query; falls back to the full list when nothing matches
    private var searchRunnable = Runnable {
        // The match is case-sensitive: "Ber" keeps "Berlin" but "ber" does not. When nothing
        // matches, the full list is shown instead of an empty one.
        if (mBinding.edSearchQuery.text.toString().isNotEmpty()) {
            val newSearchList = ArrayList<ItemValue> ()

            for(itemValue in searchItemValues) {
                if(itemValue.text.contains(mBinding.edSearchQuery.text.toString())){
                    newSearchList.add(itemValue)
                }
            }

            if (newSearchList.isNotEmpty()) searchSelectAdapter.differ.submitList(newSearchList)
            else searchSelectAdapter.differ.submitList(searchItemValues)
        } else {
            searchSelectAdapter.differ.submitList(searchItemValues)
        }
    }

    private fun setupSearchSelectRecycler() {
        // The adapter's click handler reports the item and then closes the sheet.
        searchSelectAdapter = SearchSelectAdapter { itemValue ->
            onSearchSelectResultSelect?.invoke(itemValue)
            this@CitySearchSelect.dismiss()
        }

        mBinding.searchSelectAdapter = searchSelectAdapter

        // Until the query result arrives, the list shows the items parsed in newInstance.
        searchSelectAdapter.differ.submitList(searchItemValues)
    }

    lateinit var searchSelectViewModel: SearchSelectViewModel
    lateinit var searchSelectAdapter: SearchSelectAdapter

    companion object {
        /**
         * Companion state is shared by every instance, and each newInstance call overwrites it.
         */
        private var searchItemValues: List<ItemValue> = ArrayList<ItemValue>()
        /**
         * The id reaches the instance through this companion field, not through the arguments
         * bundle.
         */
        var fieldId: String = ""

        fun newInstance(id: String, formMakerFieldData: FormMakerFieldData, onSearchSelectResultSelect: ((ItemValue) -> Unit)?): CitySearchSelect {
            // If the items JSON cannot be parsed, the list starts empty.
            try { searchItemValues = Gson().fromJson(formMakerFieldData.items, Array<ItemValue>::class.java).toList() }
            catch (e: Exception) { searchItemValues = ArrayList<ItemValue>() }

            val args = Bundle()
            fieldId = id

            val fragment = CitySearchSelect(onSearchSelectResultSelect)
            // The arguments bundle is empty.
            fragment.arguments = args
            return fragment
        }
    }
}
