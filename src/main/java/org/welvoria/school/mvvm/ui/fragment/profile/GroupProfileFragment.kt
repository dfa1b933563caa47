/*
 * Shows the user's access groups as a column of radio rows and lets them switch to another group
 * after they confirm. Groups load off the main thread. The rows are then inflated into a
 * container, and a map from access id to row keeps their checked state in step. A confirmed choice
 * records the group through checkAccessGroup and sets the profile gender from the group title.
 * After a 500 ms delay on the handler, it shows a waiting dialog and reloads app data for the new
 * access id, which it reads from the shared newAccess field.
 */
package org.welvoria.school.mvvm.ui.fragment.profile

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.extention.showWaitingDialog
import org.welvoria.school.controller.utils.checkAccessGroup
import org.welvoria.school.controller.utils.getAccessList
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.enums.painandgain.Gender
import org.welvoria.school.model.painandgain.PainProfile
import org.welvoria.school.mvvm.schema.AppSchema

class GroupProfileFragment : BaseFragment() {


    /**
     * Id of the group treated as current. A click on the row with this id does nothing.
     */
    var selectedAccess: Int = 0
    /**
     * Written on the IO thread during a confirmed switch and read later by messageRunnable.
     */
    var newAccess: Int = 0
    var prevAccess: Int = 0
    var accessList: List<AccessGroups> = mutableListOf()
    /**
     * Maps each access id to its inflated row, so checkRadioItems can update every radio at once.
     */
    var radioItems: HashMap<Int, View> = HashMap()
    var mHandler = Handler()

    /**
     * Stores the dialog in AppSchema.instance.waitingDialog, which gets null when the fragment has
     * no context, then reloads data for newAccess.
     */
    var messageRunnable = Runnable {

        AppSchema.instance.waitingDialog = context?.showWaitingDialog(
            null,
            getString(R.string.loading_data_please_wait),
            null,
            null
        )
        loadAppData(null, newAccess)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_group_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAccessList()

    }


    /**
     * The default of -1 keeps the selection taken from the loaded list. Any other value overrides
     * selectedAccess after loading.
     */
    private fun initAccessList(oldAccess: Int = -1) {


        // The container is cleared first, so running this again does not duplicate rows.
        GlobalScope.launch(Dispatchers.Main) {
            view!!.findViewById<LinearLayout>(R.id.ll_profile_access_container)

                .removeAllViews()

            withContext(Dispatchers.IO) {
                accessList = getAccessList()

                // If several items are flagged, the last one wins: flags on ids 3 and 5 leave
                // selectedAccess at 5.
                for (item in accessList) {

                    if (item.isSelected == 1) {
                        selectedAccess = item.accessId

                    }

                }
            }

            // After the IO suspension the fragment may have been detached, so view and context are
            // checked before any use.
            if (!isAdded || view == null) return@launch

            if (oldAccess != -1) {
                selectedAccess = oldAccess
            }

            if (accessList.isNotEmpty()) {
                val inflater = LayoutInflater.from(requireContext())

                for ((idx, item) in accessList.withIndex()) {
                    val radioView =
                        inflater.inflate(R.layout.partial_access_group_profile_radio_item, null)

                    // The row id is set to the access id so the click listener can match the
                    // clicked view against the map keys.
                    radioView.id = item.accessId

                    view!!.findViewById<LinearLayout>(R.id.ll_profile_access_container)

                        .addView(radioView)


                    val radioItemLabel = radioView.findViewById<TextView>(R.id.radio_item_txt)

                    val radioItem = radioView.findViewById<RadioButton>(R.id.radio_item)

                    // The checked mark follows the item flag, not selectedAccess, so an oldAccess
                    // override does not move it.
                    radioItem.isChecked = item.isSelected == 1
                    radioItemLabel.text = item.title

                    radioItems[item.accessId] = radioView
                    prevAccess = selectedAccess


                    radioView.setOnClickListener { cView ->


                        for ((itemAccessId, view) in radioItems) {

                            val radioItem = view.findViewById<RadioButton>(R.id.radio_item)
                            // Only the entry for the clicked row opens the confirmation, and only
                            // when that row is not already the current group.
                            if (cView.id == itemAccessId && cView.id != selectedAccess) {


                                requireContext().showMessage(null, getString(R.string.change_profile_confirm)
                                    ,

                                    getString(R.string.ok), getString(R.string.no),
                                    {

                                        // The radio and selectedAccess change on the main thread
                                        // before any IO work starts.
                                        checkRadioItems(cView)
                                        selectedAccess = itemAccessId

                                        GlobalScope.launch(Dispatchers.Main) {
                                            withContext(Dispatchers.IO) {
                                                for (ac in accessList) {
                                                    if (ac.accessId == itemAccessId) {

                                                        checkAccessGroup(
                                                            accessList,
                                                            ac.accessId
                                                        )


                                                        newAccess = ac.accessId

                                                        // A title containing the fixed word maps to FEMALE;
                                                        // any other title maps to MALE.
                                                        if (ac.title.contains("خانم")) {
                                                            updateProfile(Gender.FEMALE)
                                                        } else {
                                                            updateProfile(Gender.MALE)
                                                        }

                                                    }
                                                }

                                            }

                                            // Dropping a pending post means quick repeated
                                            // confirmations produce one reload, for the latest
                                            // newAccess.
                                            mHandler.removeCallbacks(messageRunnable)
                                            mHandler.postDelayed(
                                                messageRunnable,
                                                500
                                            )
                                        }




                                    }, noAction = { })

                            }

                        }
                    }
                }
            }

        }


    }

    /**
     * Checks only the row whose id equals item.id and unchecks every other row.
     */
    fun checkRadioItems(item: View) {
        for ((accessId, view) in radioItems) {

            val radioItem = view.findViewById<RadioButton>(R.id.radio_item)
            radioItem.isChecked = item.id == accessId
        }
    }

    fun updateProfile(gender: Gender) {

        // Writes only when the package name contains the fixed marker; otherwise nothing happens.
        if (requireContext().packageName.contains("PainAndGain")) {

            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {

                    // The update passes a fresh PainProfile with only gender set. The non-null
                    // assertion throws if pgDatabase is null.
                    MApp.pgDatabase!!.painProfileDao.apply {
                        updateGenderPainProfile(PainProfile().also {
                            it.gender = gender.value

                        })

                    }


                }

            }
        }

    }

    companion object {
        /**
         * Stores the manager in the companion, so it is shared by every instance. The arguments
         * bundle stays empty.
         */
        fun newInstance(frgManager: FragmentManager) = GroupProfileFragment().apply {
            Companion.frgManager = frgManager
            arguments = Bundle().apply {

            }
        }

        /**
         * Reading this before newInstance has run throws UninitializedPropertyAccessException.
         */
        lateinit var frgManager: FragmentManager
    }

}
