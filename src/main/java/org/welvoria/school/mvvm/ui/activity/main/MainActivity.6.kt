package org.welvoria.school.mvvm.ui.activity.main

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import java.io.File
import java.io.Serializable
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.SearchViewUtils
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.enums.ExamType
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.mvvm.data.models.constants.AUDIO_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.AUDIO_FROM_WEBVIEW
import org.welvoria.school.mvvm.data.models.constants.FORM_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.HIDE_BOOK_ICON
import org.welvoria.school.mvvm.data.models.constants.PDF_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.SEARCH_CLOSE
import org.welvoria.school.mvvm.data.models.constants.SHOW_BOOK_ICON
import org.welvoria.school.mvvm.data.models.constants.SHOW_MOBILE_SETTING
import org.welvoria.school.mvvm.data.models.constants.SHOW_WIFI_SETTING
import org.welvoria.school.mvvm.data.models.constants.VIDEO_EXTENSION
import org.welvoria.school.mvvm.data.models.constants.VIDEO_FROM_SIGNALR
import org.welvoria.school.mvvm.data.models.constants.VIDEO_FROM_WEBVIEW
import org.welvoria.school.mvvm.data.models.db.chat.MChatEntry
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.local.eventdata.RequestEventData
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerEventData
import org.welvoria.school.mvvm.data.models.local.onlineGallery.OnlineGalleryEventData
import org.welvoria.school.mvvm.data.models.local.rate.RateEventData
import org.welvoria.school.mvvm.data.models.local.webrtc.WebRTCCallData
import org.welvoria.school.mvvm.data.models.requests.chat.ChatCreationData
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreAdapter
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.WebRTCCallActivity
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussFragment
import org.welvoria.school.mvvm.ui.fragment.discuss.GroupChatEventData
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerFragment
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationBottomSheetFragment
import org.welvoria.school.mvvm.ui.fragment.masterchat.MChatMessageFragment
import org.welvoria.school.mvvm.ui.fragment.onlinegallery.OnlineGalleryFragment
import org.welvoria.school.mvvm.ui.fragment.profile.CallHistoryFragment
import org.welvoria.school.mvvm.ui.fragment.profile.GroupProfileFragment
import org.welvoria.school.mvvm.ui.fragment.rate.RateBottomFragment
import org.welvoria.school.mvvm.ui.fragment.survey.SurveyFragment
import org.welvoria.school.mvvm.ui.fragment.video.VideoFragment
import org.welvoria.school.mvvm.ui.fragment.webview.WebFragment
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.fragment.content.BookFragment
import org.welvoria.school.view.fragment.content.ExamFragment
import org.welvoria.school.view.fragment.content.FavFragment
import org.welvoria.school.view.fragment.content.HtmlFragment
import org.welvoria.school.view.fragment.content.LiveStreamFragment
import org.welvoria.school.view.fragment.content.PdfRenderFragment
import org.welvoria.school.view.fragment.content.QrCodeFragment
import org.welvoria.school.view.fragment.content.ReservationFragment
import org.welvoria.school.view.fragment.content.VirtualClassFragment
import org.welvoria.school.view.fragment.content.WebRTCFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Central tile dispatcher. It handles navigation for its fragments and bottom dialogs. It keeps
 * the page history in MApp.dataParser.pageHistory in step with the fragment stack, one tile per
 * pushed page.
 */
class MainActivity: AppCompatActivity(), BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation {

    private var fileName: File? = null
    var mediaPlayer: MediaPlayer? = null
    lateinit var searchAdapter: MoreAdapter
    private var frgManager: FragmentManager? = null

    companion object {
        private var instance: MainActivity? = null
        /**
         * The !! throws a NullPointerException if this is called before instance is set.
         */
        fun applicationContext() = instance!!
    }

    // Reacts to tile events by opening the matching screen, dialog, settings page or chat
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventOnClick(event: Event) {
        // The position in view is saved as the previous one, and the current one is reset to 0
        // before any branch runs. This happens even for "Disabled" and unknown messages.
        AppSchema.instance.PREV_POSITION = AppSchema.instance.CURRENT_POSITION
        AppSchema.instance.CURRENT_POSITION = 0
        val itemEvent = event.item
        // A null message or contents becomes the text "null" here. A null message matches no
        // branch, and a null contents reaches the branches as "null".
        val message = event.message.toString()
        val content = event.contents.toString()

        // The first matching branch wins. Branches without a match fall through to
        // setActionBarState.
        when (message) {
            "Simple" -> consume {
                // Page branches follow one order: set the header, set pageId, add a history tile,
                // then push. "closeForm" counts tiles to decide how many fragments to pop.
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
            }
            "Disabled" -> { }
            "Fragment" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
            }
            "Invitation" -> {
                InvitationBottomSheetFragment().show(supportFragmentManager, "")
            }
            "FormBuilder" -> consume {
                // The last history index is stored before this page's tile is added, so
                // "closeForm" can trim back to it. An empty history stores -1.
                AppSchema.instance.lastParentId = itemEvent.serverId
                AppSchema.instance.pageHistoryLastIndex = MApp.dataParser.pageHistory!!.lastIndex
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(mainViewModel.baseSettings.value!!))
            }
            "closeForm" -> {
                // Drop the pages opened after the form builder and pop the same number of fragments
                var popCount = 1
                // Tiles are removed from the end until the last index equals the stored one. A
                // stored -1 or 0 stops the loop at once, so only one fragment is popped. For
                // example, with a stored index of 2 and a history ending at index 5, three tiles
                // are removed and popCount becomes 4.
                while (AppSchema.instance.pageHistoryLastIndex != MApp.dataParser.pageHistory!!.lastIndex
                    && AppSchema.instance.pageHistoryLastIndex != -1
                    && AppSchema.instance.pageHistoryLastIndex != 0) {
                    val lastTile = MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex]
                    MApp.dataParser.pageHistory!!.remove(lastTile)
                    popCount++
                }
                val pageHistory = MApp.dataParser.pageHistory!!
                // With no tiles left, the app is back at the root page, id "0".
                if (pageHistory.size == 0) {
                    mainViewModel.pageId = "0"
                    setHeaderTitle(getString(R.string.app_name))
                    mainViewModel.fragNavController?.popFragments(popCount)
                } else {
                    // With exactly one tile left, pageId is also "0", so the header below falls
                    // back to the app name.
                    if (pageHistory.size > 1) {
                        mainViewModel.pageId = MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId.toString()
                    } else {
                        mainViewModel.pageId = "0"
                    }
                    mainViewModel.fragNavController?.popFragments(popCount)
                    // pageId must be numeric here. A non-numeric serverId text would make toInt
                    // throw.
                    if (pageHistory.size != 0 && mainViewModel.pageId.toInt() != 0) {
                        setHeaderTitle(MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title)
                    } else {
                        setHeaderTitle(getString(R.string.app_name))
                    }
                }
            }
            "Rate" -> consume {
                val data = Gson().fromJson(itemEvent.eventData, RateEventData::class.java)
                val bundle = Bundle()
                // The `as` cast throws a ClassCastException if the tile is not Serializable.
                bundle.putSerializable("tileData", itemEvent as Serializable)
                bundle.putString("rateId", data.tileId)
                val fragment = RateBottomFragment()
                fragment.arguments = bundle
                // Dialog branches use !! on fragNavController and throw when it is null. Page
                // pushes use ?. and are skipped silently instead.
                fragment.show(mainViewModel.fragNavController!!.fragmentManagerForDialog, "rateBottomDialogFragment")
            }
            "LiveRate" -> consume {
                showRateDialog(itemEvent)
            }
            "Invitation" -> {
                val fragment = InvitationBottomSheetFragment()
                fragment.show(mainViewModel.fragNavController!!.fragmentManagerForDialog, "InvitationBottomSheetFragment")
            }
            SEARCH_CLOSE -> consume {
                searchAdapter.removeAllData()
                SearchViewUtils.handleToolBar(
                    applicationContext,
                    findViewById<CardView>(R.id.cardView_search),
                    findViewById<AppCompatEditText>(R.id.et_search),
                    findViewById<AppCompatImageView>(R.id.imv_main_messenger),
                    appDetails.settings!!.showMessageIcon
                )
            }
            "Reservation" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    ReservationFragment.newInstance(itemEvent.eventData))
            }
            "Question" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(itemEvent.eventData, ExamType.EXAM, itemEvent.bgCoverUrl, content))
            }
            "Practice" -> {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(itemEvent.eventData, ExamType.PRACTICE, content))
            }
            "QRCode" -> {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    QrCodeFragment.newInstance(itemEvent.serverId.toString()))
            }
            "Html" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    HtmlFragment.newInstance(itemEvent.serverId.toString()))
            }
            "Stream" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    LiveStreamFragment.newInstance(itemEvent, itemEvent.eventData))
            }
            VIDEO_EXTENSION -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", itemEvent as Serializable)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
                // The before-video step runs after the video fragment has been pushed.
                if (!itemEvent.beforeVideo.isNullOrEmpty()) {
                    runBeforeVideo(itemEvent)
                }
            }
            VIDEO_FROM_WEBVIEW -> consume {
                setHeaderTitle(resources.getString(R.string.video_name))
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", itemEvent as Serializable)
                bundle.putString("videoUrl", itemEvent.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
            }
            // Unlike the other page branches, this one leaves pageId unchanged. It still adds a
            // history tile.
            VIDEO_FROM_SIGNALR -> {
                setHeaderTitle(resources.getString(R.string.video_name))
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", itemEvent as Serializable)
                bundle.putString("videoUrl", itemEvent.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(fragment)
            }
            AUDIO_EXTENSION -> consume {
                // The event data must be a JSON array of files. Only the first entry is played,
                // and an empty array makes files[0] throw.
                val files = Gson().fromJson(itemEvent.eventData, Array<FileEventData>::class.java).toList()
                // Any earlier player is reset and released first, so at most one MediaPlayer is
                // held.
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                val audioFileName = files[0].fileName
                findViewById<AppCompatTextView>(R.id.tv_audio_name).text = itemEvent.title
                // The file name is appended to ApiService.file. The webview branch instead passes
                // eventData as the full address.
                loadMusicDetail(itemEvent.serverId, ApiService.file + audioFileName, itemEvent.share, itemEvent.title)
            }
            AUDIO_FROM_WEBVIEW -> consume {
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                // share!! throws when share is null here. The branch above passes share through
                // unchanged.
                loadMusicDetail(itemEvent.serverId, itemEvent.eventData, itemEvent.share!!, itemEvent.title)
            }
            PDF_EXTENSION -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    PdfRenderFragment.newInstance(itemEvent, content))
            }
            "ExFile" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(WebFragment.newInstance(itemEvent))
            }
            FORM_EXTENSION -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
            }
            "Favs" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(FavFragment.newInstance(itemEvent))
            }
            "BookMark" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(BookFragment.newInstance(itemEvent))
            }
            "Link" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                // eventData is overwritten with the expanded template. The keyword checks and the
                // pushed fragment both see the expanded text.
                itemEvent.eventData = createTemplateApi(itemEvent.eventData, itemEvent.serverId, "",
                    mainViewModel.baseProfile.value)
                // The match ignores case. "videocall" is checked first, so text containing both
                // keywords opens WebRTCFragment.
                if (itemEvent.eventData.toLowerCase().contains("videocall")) {
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(WebRTCFragment.newInstance(itemEvent))
                } else if (itemEvent.eventData.toLowerCase().contains("virtualclass")) {
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(VirtualClassFragment.newInstance(itemEvent))
                } else {
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(WebFragment.newInstance(itemEvent))
                }
            }
            "RTC_Call" -> {
                // The same JSON is parsed both as a chat member and as call data. Valid call data
                // with a numeric receiverId overwrites the member's extras. senderId is always
                // sent empty.
                val member = mainViewModel.validateJson(itemEvent.eventData, MChatMember::class.java)
                val data = mainViewModel.validateJson(itemEvent.eventData, WebRTCCallData::class.java)
                val intent = Intent(this, WebRTCCallActivity::class.java)
                if (member != null) {
                    intent.putExtra("senderId", "")
                    intent.putExtra("receiverId", member.id.toString())
                    intent.putExtra("fullName", member.firstName + " " + member.lastName)
                    intent.putExtra("profilePic", member.pic)
                }
                // If neither parse succeeds, the call screen starts with no extras.
                if (data != null) {
                    if (!data.receiverId.isNullOrEmpty() && data.receiverId?.toIntOrNull() != null) {
                        intent.putExtra("senderId", "")
                        intent.putExtra("receiverId", data.receiverId)
                        intent.putExtra("fullName", data.fullName.toString())
                        intent.putExtra("profilePic", data.profilePic)
                        intent.putExtra("endCallDate", data.endCallDate)
                        intent.putExtra("endCallTime", data.endCallTime)
                    }
                }
                // This starts a separate activity, so no history tile or pageId change is made.
                startActivity(intent)
            }
            "GROUP_PROFILE" -> {
                // The header and the history tile use the same fixed title. This tile has no
                // server id and pageId is untouched.
                setHeaderTitle("\u06af\u0631\u0648\u0647 \u0647\u0627")
                MApp.dataParser.pageHistory!!.add(createTileForHistory("\u06af\u0631\u0648\u0647 \u0647\u0627"))
                // frgManager!! throws if frgManager is still null.
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(GroupProfileFragment.newInstance(frgManager!!))
            }
            "CALL_HISTORY_PROFILE" -> {
                setHeaderTitle("\u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u062a\u0645\u0627\u0633 \u0647\u0627")
                MApp.dataParser.pageHistory!!.add(createTileForHistory("\u062a\u0627\u0631\u06cc\u062e\u0686\u0647 \u062a\u0645\u0627\u0633 \u0647\u0627"))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(CallHistoryFragment.newInstance(frgManager!!))
            }
            "Gallery" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                    OnlineGalleryFragment.newInstance(itemEvent,
                        Gson().fromJson(itemEvent.eventData, OnlineGalleryEventData::class.java)))
            }
            "TemplateGallery" -> {
                val data = Gson().fromJson(itemEvent.eventData.toString(), OnlineGalleryEventData::class.java)
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(OnlineGalleryFragment.newInstance(itemEvent, data))
            }
            "Feedback" -> consume {
                setHeaderTitle(itemEvent.title)
                mainViewModel.pageId = itemEvent.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                mainViewModel.fragNavController?.pushFragmentSaveCurrent(FeedbackFragment.newInstance(itemEvent, content))
            }
            "Buy" -> consume {
                setHeaderTitle(itemEvent.title)
                // A price above zero marks the purchase as paid. The price is passed on as text.
                showBuyDialog(this@MainActivity, itemEvent.price > 0L,
                    itemEvent.serverId.toString(), itemEvent.price.toString())
            }
            "Forum" -> consume {
                // A non-numeric forum id makes this branch do nothing, not even a header change.
                val forumId = itemEvent.eventData.toIntOrNull()
                if (forumId != null) {
                    setHeaderTitle(itemEvent.title)
                    mainViewModel.pageId = itemEvent.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        DiscussFragment.newInstance(forumId.toString(), itemEvent.title))
                }
            }
            "Request" -> consume {
                // Malformed request JSON is caught and only printed, so no request is sent.
                try {
                    val data = Gson().fromJson(itemEvent.eventData, RequestEventData::class.java)
                    mainViewModel.sendRequest(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "PainSendRequest" -> consume {
                // The loading view is shown before painSendRequest is called.
                showLoading(findViewById<View>(R.id.main_loading_view), findViewById<LottieAnimationView>(R.id.anim_loading))
                painSendRequest(itemEvent.eventData)
            }
            SHOW_BOOK_ICON -> consume {
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.VISIBLE
                // Only contents equal to "fill" shows the filled icon. Anything else, including
                // "null", shows the border icon.
                if (content == "fill") {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.VISIBLE
                }
            }
            HIDE_BOOK_ICON -> consume {
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE
            }
            SHOW_WIFI_SETTING -> consume {
                // startActivity throws an ActivityNotFoundException if no app handles this
                // settings action.
                startActivity(Intent("android.settings.WIFI_SETTINGS"))
            }
            SHOW_MOBILE_SETTING -> consume {
                startActivity(Intent("android.settings.DATA_ROAMING_SETTINGS"))
            }
            "Surveys" -> {
                // The survey opens as a dialog on the activity's own fragment manager, with no
                // history tile.
                val fragment = SurveyFragment()
                val bundle = Bundle()
                bundle.putSerializable("itemEvent", itemEvent as Serializable)
                fragment.arguments = bundle
                fragment.show(supportFragmentManager, "")
            }
            "NativeForm" -> {
                // Parse failures are printed and ignored. A null result from Gson, as for empty
                // input, is skipped by the check below.
                try {
                    val data = Gson().fromJson(itemEvent.eventData, FormMakerEventData::class.java)
                    if (data != null) {
                        setHeaderTitle(itemEvent.title)
                        mainViewModel.pageId = itemEvent.serverId.toString()
                        MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title, itemEvent.serverId))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                            FormMakerFragment.newInstance(data, itemEvent.bgCoverUrl))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "ChatMobile" -> {
                val mobile = mainViewModel.getTileEventData(itemEvent.eventData)
                if (!mobile.isNullOrEmpty()) {
                    val data = ChatCreationData()
                    data.lastName = itemEvent.title!!
                    // The user id is the mobile number without its first two characters
                    data.userId = mobile.drop(2).toInt()
                    data.mobile = mobile
                    data.chatType = ForumType.PRIVATE_MOBILE
                    setHeaderTitle(itemEvent.title)
                    // Chat pages use -1 as the tile id and leave pageId unchanged.
                    MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title ?: "", -1))
                    mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                        MChatMessageFragment.newInstance(data, tile = itemEvent))
                }
            }
            "GroupChat" -> {
                // A null eventData, or JSON that Gson turns into null, leaves this branch with no
                // effect.
                val eventData = itemEvent.eventData
                if (eventData != null) {
                    val groupChatEventData = Gson().fromJson(eventData, GroupChatEventData::class.java)
                    if (groupChatEventData != null) {
                        val data = ChatCreationData()
                        // title!! throws for a tile without a title, even though the history line
                        // below tolerates null.
                        data.lastName = itemEvent.title!!
                        data.groupChatEventData = groupChatEventData
                        data.groupChatId = groupChatEventData.groupChatId
                        data.chatType = ForumType.GROUP
                        setHeaderTitle(itemEvent.title)
                        MApp.dataParser.pageHistory!!.add(createTileForHistory(itemEvent.title ?: "", -1))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(
                            MChatMessageFragment.newInstance(data, tile = itemEvent))
                    }
                }
            }
            "InvokeChat" -> {
                // fragNavController!! throws when it is null. With no current fragment tag,
                // nothing opens.
                val tag = mainViewModel.fragNavController!!.currentFrag?.tag
                if (tag != null) {
                    // Only open the chat when no chat screen is showing already
                    if (!tag.contains("MChatMessageFragment")) {
                        // The chat entry comes from the event contents, not the tile's eventData.
                        val entry = Gson().fromJson(content, MChatEntry::class.java)
                        val data = ChatCreationData()
                        data.lastName = entry.title!!
                        data.pic = entry.chatPic
                        // findValueBy!! throws for a chat type it does not know.
                        data.chatType = ForumType.findValueBy(entry.chatType)!!
                        setHeaderTitle(entry.title)
                        // Group chats are addressed by groupChatId and all other chats by chatId.
                        // Only one of the two is set.
                        if (data.chatType == ForumType.GROUP) {
                            data.groupChatId = entry.groupChatId
                        } else {
                            data.chatId = entry.id
                        }
                        MApp.dataParser.pageHistory!!.add(createTileForHistory(entry.title ?: "", -1))
                        mainViewModel.fragNavController?.pushFragmentSaveCurrent(MChatMessageFragment.newInstance(data))
                    }
                }
            }
        }
        // This runs after every branch, including "Disabled" and messages that match nothing.
        setActionBarState()
    }

}
