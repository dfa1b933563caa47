/*
 * Turns a tapped tile into navigation inside MainActivity. The tile carries a JSON array of
 * FragmentEventData, and the first element's frgName picks a branch. Most branches set the header
 * title, store the tile's serverId as the view model's pageId, append a createTileForHistory entry
 * to MApp.dataParser.pageHistory, and push a new fragment through fragNavController while keeping
 * the current one. Two branches work differently: one shows a bottom sheet, and the other passes
 * parsed products to addProductsToShopping on the main dispatcher. Any exception thrown while
 * handling the tap is logged and not passed on.
 */
package org.welvoria.school.mvvm.ui.activity.main

import android.os.Bundle
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventDataModels.FragmentEventData
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationBottomSheetFragment
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartFragment
import org.welvoria.school.mvvm.ui.fragment.shop.factors.ShoppingFactorsFragment
import org.welvoria.school.mvvm.ui.fragment.shop.receipt.ReceiptCartFragment
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletFragment
import org.welvoria.school.v2.ui.bmi.BmiFragment
import org.welvoria.school.v2.ui.bmr.BmrFragment
import org.welvoria.school.v2.ui.consultation.ConsultationFragment
import org.welvoria.school.v2.ui.management.ManagementFragment
import org.welvoria.school.v2.ui.program.ProgramFragment
import org.welvoria.school.view.fragment.painandgain.student.studentprofile.StudentProfileFragment

/**
 * Holds one activity and one tile and implements the no-argument function type, so it can be
 * passed wherever a () -> Unit is expected. Every call parses the tile's data again from the
 * start.
 */
internal class OnTileClickAction(val activity: MainActivity, private val itemEvent: TileAdapterModel) :
    () -> Unit {
    override fun invoke() {
        openTile()
    }

    private fun openTile() {
        try {
            // Input that is not a JSON array makes this step throw, and the outer catch logs the
            // error.
            val eventData: Array<FragmentEventData> =
                Gson().fromJson<Array<FragmentEventData>>(
                    itemEvent.eventData,
                    Array<FragmentEventData>::class.java
                )

            // Only the first element is read. An empty array throws IndexOutOfBoundsException,
            // which ends up in the log. A name with no matching branch does nothing, because this
            // when has no else.
            when (eventData.toList()[0].frgName) {

                "ProgramFragment" -> {
                    // Each navigating branch runs the same steps in this order: header title,
                    // pageId, history entry, then push. The title here is fixed, while the Wallet
                    // and shop branches take it from itemEvent.title.
                    activity.headerTitle = "برنامه"
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            "برنامه",
                            itemEvent.serverId
                        )
                    )
                    // Because of the safe call, no screen is pushed when fragNavController is
                    // null, but the title, pageId and history entry set above still take effect.
                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        ProgramFragment.newInstance()
                    )
                }
                "BmiFragment" -> {
                    activity.headerTitle = "bmi"
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            "bmi",
                            itemEvent.serverId
                        )
                    )
                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        BmiFragment.newInstance()
                    )
                }
                "BmrFragment" -> {
                    activity.headerTitle = "bmr"
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            "bmr",
                            itemEvent.serverId
                        )
                    )
                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        BmrFragment.newInstance()
                    )
                }
                "ConsultationFragment" -> {
                    activity.headerTitle = "مشاور"
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            "مشاور",
                            itemEvent.serverId
                        )
                    )
                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        ConsultationFragment.newInstance()
                    )
                }
                "Wallet" -> {
                    // Wallet takes both the header title and the history label from the tile's own
                    // title.
                    activity.headerTitle = itemEvent.title
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            itemEvent.title,
                            itemEvent.serverId
                        )
                    )

                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        WalletFragment()
                    )
                }
                "Shopping" -> {
                    // If profile or settings is null, the throw is caught below before the
                    // title, pageId and history entry are updated.
                    val shoppingFragment = ShoppingCartFragment.newInstance(
                        "",
                        profile = activity.appDetails.profile!!,
                        activity.appDetails.settings!!
                    )
                    activity.headerTitle = itemEvent.title
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            itemEvent.title,
                            itemEvent.serverId
                        )
                    )

                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        shoppingFragment
                    )
                }

                "ShoppingFactors" -> {
                    activity.headerTitle = itemEvent.title
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            itemEvent.title,
                            itemEvent.serverId
                        )
                    )

                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        ShoppingFactorsFragment()
                    )
                }

                "ReceiptCart" -> {
                    activity.headerTitle = itemEvent.title
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            itemEvent.title,
                            itemEvent.serverId
                        )
                    )

                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        ReceiptCartFragment()
                    )
                }
                "Invitation" -> {
                    // Shows the invitation sheet over the current screen, so the header, pageId
                    // and history are left unchanged.
                    val dialog = InvitationBottomSheetFragment()
                    dialog.show(activity.supportFragmentManager, "")

                }
                "AddToShopping" -> {
                    // The first event's eventData is converted back to text, parsed again into a
                    // JsonElement, and then read by Gson as a Product array.
                    val parser: com.google.gson.JsonParser = JsonParser()
                    val obj: com.google.gson.JsonElement =
                        parser.parse(eventData.toList()[0].eventData.toString())
                    val products: Array<Product> =
                        Gson().fromJson<Array<Product>>(obj, Array<Product>::class.java)
                    products?.let {
                        val productList = it.toList()
                        // This coroutine runs after openTile has returned, so exceptions thrown
                        // inside addProductsToShopping are not caught by the surrounding try.
                        GlobalScope.launch(Dispatchers.Main) {
                            addProductsToShopping(
                                this@OnTileClickAction,
                                productList
                            )
                        }
                    }

                }

                "StudentProfileFragment" -> {
                    // Follows the same title, pageId and history steps as the other navigating
                    // branches. The fragment, however, is built here with an argument Bundle
                    // instead of a factory method.
                    activity.headerTitle = "برنامه شاگرد"
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            "برنامه شاگرد",
                            itemEvent.serverId
                        )
                    )
                    val frg = StudentProfileFragment()
                    val bnd = Bundle()
                    // The full name comes from activity.profileDetails, not from the tile. It is
                    // the first name and last name joined by a single space.
                    bnd.putString(
                        "studentFullName",
                        activity.profileDetails.fname + " " + activity.profileDetails.lname
                    )
                    var mobile = ""
                    try {
                        // Reads "mobile" from the first entry of the event's own eventData. Any
                        // failure here is swallowed, so a missing entry or field does not stop the
                        // screen from opening.
                        mobile = eventData.toList()[0].eventData!![0].get("mobile").asString
                    } catch (e: Exception) {
                    }
                    bnd.putString("Mobile", mobile)
                    // This branch always passes "coach" as the Major argument.
                    bnd.putString("Major", "coach")
                    frg.arguments = bnd
                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(frg)
                }

                "ManagementFragment" -> {
                    // Uses the same fixed-title navigation steps as ProgramFragment.
                    activity.headerTitle = "مدیریت شاگردان"
                    activity.mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(
                        createTileForHistory(
                            "مدیریت شاگردان",
                            itemEvent.serverId
                        )
                    )
                    activity.mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        ManagementFragment.newInstance()
                    )
                }
            }
        } catch (e: Exception) {
            // Logs the error under this class's tag and does not rethrow it. After a failure, the
            // user stays on the current screen, but any header, pageId or history change made
            // before the failure remains in place.
            Log.e("OnTileClickAction", "Tile click could not be handled", e)
        }
    }
}
