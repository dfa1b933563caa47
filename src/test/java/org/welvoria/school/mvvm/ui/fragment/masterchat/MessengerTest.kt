/*
 * Drives the messenger end to end under Robolectric against the in-process school server fixture.
 * Each test seeds users and chats into the fixture's shared state and may have another member
 * write over a real hub connection or upload a file over HTTP. It then starts MainActivity for one
 * user and steps through the screens. The private helpers split into three jobs: building data
 * (user, chat, png, wav), sending as another device (hub, write, sendFile) and finding things on
 * screen (open, row, texts). Checks look at both sides: rows and views on the device, and
 * messages, chats and files recorded in server state.
 */
package org.welvoria.school.mvvm.ui.fragment.masterchat

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.welvoria.school.AppTestNet
import org.welvoria.school.AppTestNet.some
import org.welvoria.school.AppTestNet.tree
import org.welvoria.school.AppTestNet.until
import org.welvoria.school.DeviceStorage
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.other.enums.ForumType
import org.welvoria.school.mvvm.other.enums.MessageType
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickType
import org.welvoria.school.mvvm.ui.fragment.filepicker.FilePickerData
import org.welvoria.school.mvvm.util.FilePicker
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.mvvm.other.signalr.dotnetcoresignalrclientjava.WebSocketHubConnectionP2
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.activity.main.MobileMemberExistanceObserver
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.MembersSearchRepository
import org.welvoria.school.mvvm.ui.fragment.masterchat.memberSearch.MembersSearchViewModel
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.runBlocking
import org.welvoria.school.mvvm.util.Utils
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The messenger as a user meets it: MainActivity's messenger icon, the server's chat list, a chat opened from it. */
@RunWith(RobolectricTestRunner::class)
class MessengerTest {
    /**
     * A getter, so every use reads the current Robolectric application rather than one captured
     * when the test object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    /**
     * Also a getter: tests read and write the server fixture's live state, so seeded chats and
     * users are visible to the app's requests.
     */
    private val state get() = SchoolServerFixture.server.state

    /**
     * Registers the mobile in server state, gives it the first name and the fixed last name
     * Karimi, and returns its numeric id. Every user made here therefore shares that last name,
     * which is why a private chat row is titled with the other member's first name plus Karimi.
     */
    private fun user(mobile: String, name: String) = state.user(mobile).apply { addProperty("fname", name); addProperty("lname", "Karimi") }["id"].asInt

    /**
     * Stores a chat directly in server state under id, with the chat type's value and the given
     * members. For a private chat, groupChatId and title are passed empty and the list row is
     * titled by the other member instead.
     */
    private fun chat(id: Int, type: ForumType, groupChatId: String, title: String, vararg members: Int) {
        state.chats[id] = Gson().toJsonTree(mapOf("id" to id, "title" to title, "chatType" to type.value, "groupChatId" to groupChatId,
            "members" to members.toList(), "deleted" to false)).asJsonObject
    }

    /** Another user's own hub connection, opened as the app opens it. */
    private fun hub(mobile: String) = WebSocketHubConnectionP2(SchoolServerFixture.server.url() + "AppuserHub?" +
            Utils.instance.getuserToken(mobile, "").entries.joinToString("&") { "${it.key}=${it.value}" } + "&dId=2", "")
        .apply { connect(); until { isConnected } }

    /** A text message written on that connection, as the app sends one ([reply] the quoted message's id). */
    private fun WebSocketHubConnectionP2.write(chatId: Int, localKey: String, content: String, reply: Int = 0) =
        invoke("SendChatMessage", listOf(mapOf("chatId" to chatId, "type" to 0, "localKey" to localKey, "content" to content, "reply" to reply)))

    /**
     * Collects the text of this view and all its descendants, depth first, with children before
     * the view itself. EditText is a TextView, so typed text is included. Tests use it to ask
     * whether a string is anywhere on a screen or row.
     */
    private fun View.texts(): List<String> = ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList()) +
            listOfNotNull((this as? TextView)?.text?.toString())

    /** Waits as a user does: device time passes with the wall clock (debounces, delayed posts) while answers come. */
    private fun waiting(done: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /** The chat list's row of the message with [content], scrolled into view (null until it is laid out). */
    private fun MChatMessageFragment.row(content: String): View? {
        // indexOfFirst gives -1 when no message has that content; takeIf turns it into null so the
        // function returns null instead of scrolling to -1.
        val position = adapter.differ.currentList.indexOfFirst { it.content == content }.takeIf { it >= 0 } ?: return null
        // Scrolling only requests a layout. The view for the position may not exist on this call,
        // so callers wrap row in waiting and retry until it appears.
        mBinding.rcChatMessageList.scrollToPosition(position)
        // Returns null when the position is not yet laid out. A non-null view is the bound row for
        // the message with that content.
        return mBinding.rcChatMessageList.layoutManager!!.findViewByPosition(position)
    }

    /**
     * Writes a 40 by 40 blank ARGB bitmap as PNG into the cache directory. The quality of 100 has
     * no effect on PNG, which is lossless. Reusing a name overwrites the earlier file.
     */
    private fun png(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Half a second of silence, 16-bit mono at 8 kHz. */
    private fun wav(name: String) = File(app.cacheDir, name).apply {
        // A canonical RIFF/WAVE header followed by silence. The 8044 bytes are a 44-byte header
        // plus 8000 data bytes. 8036 is the RIFF size, the total minus 8. Then come a 16-byte fmt
        // chunk, PCM format 1, 1 channel, 8000 Hz, a byte rate of 16000 (8000 samples × 2 bytes),
        // a block align of 2, 16 bits, and a data chunk of 8000 bytes. At 2 bytes per sample that
        // is 4000 samples, or half a second. The zero-filled buffer is the silence.
        writeBytes(ByteBuffer.allocate(8044).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(8036).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(8000).array())
    }

    /** Another member's device sends a file as the app does: uploaded under its name, then the message naming it. */
    private fun sendFile(mobile: String, chatId: Int, type: MessageType, file: File) {
        // The user's token map becomes OkHttp request headers, so both calls below are made as
        // that member.
        val token = Utils.instance.getuserToken(mobile, "").toHeaders()
        // Each call must return a 2xx response or the test fails at this point. use closes the
        // response body.
        fun post(path: String, body: RequestBody) = OkHttpClient().newCall(Request.Builder().url(SchoolServerFixture.server.url() + path)
            .headers(token).post(body).build()).execute().use { assertTrue(it.isSuccessful) }
        // The upload comes first so the server holds the bytes under the file's name before any
        // message refers to it.
        post("api/Chat/UploadFile", MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file.name, file.asRequestBody()).build())
        // The message names the uploaded file twice, as content and as extraId. The type value
        // decides whether the chat renders it as a photo, file or audio row.
        post("api/Chat/SendFile", Gson().toJson(mapOf("chatId" to chatId, "content" to file.name, "type" to type.value, "extraId" to file.name))
            .toRequestBody("application/json".toMediaType()))
    }

    /** The messenger icon, then the list's row titled [title]; gives the row and the chat screen it opens. */
    private fun open(activity: MainActivity, title: String): Pair<View, MChatMessageFragment> {
        // The open helper: it taps the messenger icon, waits for the chat list, taps the row
        // showing the title and returns that row with the chat screen it opened.
        activity.findViewById<View>(R.id.imv_main_messenger).performClick()
        // Polls until the current fragment is the chat list and its view holds the list; before
        // navigation settles this yields null.
        val list = some { (activity.mainViewModel.fragNavController!!.currentFrag as? MChatEntryFragment)?.view?.findViewById<RecyclerView>(R.id.rcMasterChat) }
        // Only the list's current children are searched, so the row must be laid out on screen.
        // The title is matched against any text in the row.
        val row = some { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title in it.texts() } }
        row.performClick()
        // The chat screen is polled for because the tap navigates asynchronously through the
        // fragment controller.
        return row to some { activity.mainViewModel.fragNavController!!.currentFrag as? MChatMessageFragment }
    }

    @Test
    fun aPrivateChatShowsWhatWasSentBeforeTheDeviceJoinedAndWhatArrivesWhileOpen() {
        // The user the app will run as.
        val me = user("09121110051", "Ali")
        // A private chat between this user and the other member, with no title of its own.
        chat(9051, ForumType.PRIVATE, "", "", me, user("09121110052", "Sara"))
        // Sara writes on her own hub connection before this device has ever loaded the chat
        val sara = hub("09121110052")
        // Written before the app has ever loaded this chat, so it can reach the device only
        // through the server's history.
        sara.write(9051, "s1", "salam")
        // Server state holds one message for the chat, so the list fetched at start includes it.
        until { state.messages[9051]?.size == 1 }

        // The row title is the other member's first name plus the shared last name.
        val (row, chat) = open(AppTestNet.startMain(app, "09121110051"), "Sara Karimi")
        // The row shows the latest message's content.
        assertEquals("salam", row.findViewById<TextView>(R.id.tv_chat_entry_last_message).text.toString())
        // The date label must equal characters 11 through 15 of the stored sendDate, the slice the
        // row is expected to show.
        assertEquals(state.messages[9051]!!.single()["sendDate"].asString.substring(11, 16), row.findViewById<TextView>(R.id.tv_chat_entry_date).text.toString())
        // One message from the other member, not yet read on this device.
        assertEquals("1", row.findViewById<TextView>(R.id.tv_chat_entry_unread).text.toString())
        // The chat screen loads the earlier message even though this device never stored it.
        until { "salam" in chat.requireView().texts() }

        chat.mBinding.etChatMessage.setText("dorood")
        chat.mBinding.btnSendMessage.performClick()
        // Both sides must agree: the typed message is on screen and the server has stored it as
        // the chat's second message.
        until { "dorood" in chat.requireView().texts() && state.messages[9051]!!.size == 2 }
        // a reply to the user's message: its row quotes it
        sara.write(9051, "s2", "chetori", state.messages[9051]!![1]["id"].asInt)
        // The reply names index 1 of the server's messages, the user's own message, as the one it
        // quotes.
        waiting { chat.row("chetori") != null } // below the rows in view: scrolled to, as the list follows or the user scrolls
        val quote = chat.row("chetori")!!.findViewById<View>(R.id.llReply)
        // The quote block is shown and carries the quoted author's last name and the quoted text.
        assertEquals(View.VISIBLE to listOf("Karimi", "dorood"), quote.visibility to quote.texts())
        // Closes the other member's hub connection so it does not outlive the test.
        sara.disconnect()
    }

    @Test
    fun backFromAChatTheListShowsItsNewLastMessageAndNoUnread() {
        // Both users are created inline; the other member's connection below is only used to write
        // one message.
        chat(9131, ForumType.PRIVATE, "", "", user("09121110131", "Nima"), user("09121110132", "Sara"))
        val sara = hub("09121110132")
        sara.write(9131, "s1", "salam")
        until { state.messages[9131]?.size == 1 }
        // Disconnected before the app starts, so only the server's history delivers the message.
        sara.disconnect()
        val activity = AppTestNet.startMain(app, "09121110131")
        // Listed with the message and an unread count of one.
        val (_, chat) = open(activity, "Sara Karimi") // listed with "salam" and one unread
        until { "salam" in chat.requireView().texts() }
        chat.mBinding.etChatMessage.setText("dorood")
        chat.mBinding.btnSendMessage.performClick()
        until { state.messages[9131]!!.size == 2 }
        // Back from the chat screen returns to the list.
        activity.onBackPressed()
        // The list is looked up again because going back gives a fresh fragment view.
        val list = some { (activity.mainViewModel.fragNavController!!.currentFrag as? MChatEntryFragment)?.view?.findViewById<RecyclerView>(R.id.rcMasterChat) }
        // Passes only when one row both shows the user's own message as the last one and hides the
        // unread badge. Passes no earlier than the list's refreshed data is bound.
        waiting { (0 until list.childCount).map { list.getChildAt(it) }.any { "dorood" in it.texts() && it.findViewById<View>(R.id.tv_chat_entry_unread).visibility == View.GONE } }
    }

    @Test
    fun aGroupOfThreeOpensAsAGroupWithItsMembers() {
        // A group with its own groupChatId and title and three members, all sharing the last name
        // Karimi.
        chat(9061, ForumType.GROUP, "class9", "Class 9", user("09121110061", "Ali"), user("09121110062", "Sara"), user("09121110063", "Reza"))

        val (_, chat) = open(AppTestNet.startMain(app, "09121110061"), "Class 9")
        // Opening from the list carries the chat's type through to the chat screen.
        assertEquals(ForumType.GROUP, chat.chatCreationData.chatType)
        // The status line shows the member count, 3 here, followed by its word.
        until { chat.requireView().findViewById<TextView>(R.id.tvChatStatus).text.toString().trim() == "3 کاربر" }
        chat.requireView().findViewById<View>(R.id.icGroupInfo).performClick()
        // The member dialog is found by the tag it is shown with, then its adapter is read.
        val members = some { chat.childFragmentManager.findFragmentByTag("ChatMembersDialog") as? ChatMembersDialog }.membersAdapter
        // Sorted, because the order the members arrive in is not fixed.
        until { members.differ.currentList.map { it.firstName }.sorted() == listOf("Ali", "Reza", "Sara") }
    }

    @Test
    fun aChatOpensAtItsNewestMessageAndCountsOnlyWhatArrivesWhileScrolledUp() {
        // Two members; the other member will send more messages than fit on screen.
        chat(9141, ForumType.GROUP, "class14", "Class 14", user("09121110141", "Ali"), user("09121110142", "Sara"))
        val sara = hub("09121110142")
        (1..12).forEach { sara.write(9141, "s$it", "m$it") }
        // Twelve separate messages stored before the app opens the chat.
        until { state.messages[9141]?.size == 12 }

        // The chat is not stored on the device yet, so the screen first shows an empty list and
        // then the 12 messages.
        val (_, chat) = open(AppTestNet.startMain(app, "09121110141"), "Class 14") // not stored yet: the empty list, then the 12
        val list = chat.mBinding.rcChatMessageList
        // Index 11 is the twelfth and last message, so the screen opened scrolled to the newest
        // one.
        waiting { (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == 11 }
        // The user scrolls up to the oldest message.
        list.smoothScrollToPosition(0)
        // The binding's flag for the new-message counter is set once the list is away from the
        // bottom.
        waiting { chat.mBinding.showNewMessageCnt == true }
        sara.write(9141, "s13", "m13")
        // Waits for the thirteenth row and for the counter to show something.
        waiting { chat.adapter.differ.currentList.size == 13 && chat.mBinding.tvNewMessageCount.text.isNotEmpty() }
        // Only the message that arrived while scrolled up is counted, not the twelve already
        // there.
        assertEquals("1", chat.mBinding.tvNewMessageCount.text.toString())
        sara.disconnect()
    }

    @Test
    fun aVoiceMessageIsRecordedPreviewedAndSentAndTheXCancelsTheNext() {
        // A private chat for the voice tests.
        chat(9071, ForumType.PRIVATE, "", "", user("09121110071", "Nima"), user("09121110072", "Sara"))
        // Recording needs the microphone permission and the storage permission granted before the
        // mic is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (_, chat) = open(AppTestNet.startMain(app, "09121110071"), "Sara Karimi")
        // The chat screen's voice recorder must exist once the chat is open.
        val voice = chat.voice!!
        // a device draws the window every frame, Robolectric does not: the send box's motion runs as it is drawn
        val frame = Canvas(Bitmap.createBitmap(320, 56, Bitmap.Config.ARGB_8888))
        /** The mic: the send box opens its voice view, then the recorder samples the voice once every 100 ms. */
        fun record(): File {
            // The previous recording's path, so a new recording is recognized by a changed path.
            val before = voice.LastMedia()
            chat.requireView().findViewById<View>(R.id.btn_voice_message).performClick()
            // Each poll draws the send box into the off-screen canvas, so the motion that starts
            // recording runs.
            waiting { chat.mBinding.cvSendBoxCnt.draw(frame); voice.LastMedia() != before }
            // The recorder appends one sample to sampleRate every 100 ms.
            val samples = voice.sampleRate.size
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // One second of device time should add about 10 samples; 9 to 12 allows for timing.
            // Two recorders running at once would add about 20.
            assertTrue(voice.sampleRate.size - samples in 9..12) // one recording: 10 samples a second (two would take 20)
            // The new recording's file, as the recorder reports it.
            return File(voice.LastMedia())
        }
        // what the microphone wrote (the recorder is Robolectric's shadow), and the preview player's view of it
        val recorded = record().apply { writeBytes(ByteArray(900) { it.toByte() }) }
        // ShadowMediaPlayer needs media info for a data source before it can prepare it. This
        // registers the recording with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        // Confirms the recording, which opens the preview.
        chat.requireView().findViewById<View>(R.id.iv_voice_ok).performClick()
        chat.requireView().findViewById<View>(R.id.btn_voice_preview_play).performClick()
        // The preview player is playing the recorded file.
        waiting { chat.mediaPlayer?.isPlaying == true }
        chat.requireView().findViewById<View>(R.id.btn_send_voice).performClick()
        // The server holds exactly one message for the chat, the voice message.
        val sent = some { state.messages[9071]?.singleOrNull() }
        assertEquals(MessageType.AUDIO.value, sent["messageType"].asInt)
        // The server's stored file, under the name the message gives, has the same bytes the test
        // wrote into the recording.
        assertArrayEquals(recorded.readBytes(), state.files[sent["content"].asString])
        // The sender's own row reaches the posted status once the server accepts it.
        waiting { chat.adapter.differ.currentList.singleOrNull()?.sendStatus == "posted" } // the sender's voice row, delivered

        // A second recording, to check that cancelling stops it and sends nothing.
        record() // a second recording in the same chat, cancelled: it stops and nothing more is sent
        // The close button cancels this recording.
        chat.requireView().findViewById<View>(R.id.iv_close_voice_view).performClick()
        val samples = voice.sampleRate.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The sample count does not grow over a further second, so recording has stopped.
        assertEquals(samples, voice.sampleRate.size)
        // Still only the first voice message on the server.
        assertEquals(1, state.messages[9071]!!.size)
    }

    @Test
    fun aPictureAFileAndAVoiceNoteFromTheOtherMemberOpenHere() {
        // A private chat; the other member sends three kinds of file before this device opens it.
        chat(9081, ForumType.PRIVATE, "", "", user("09121110081", "Nima"), user("09121110082", "Sara"))
        // A photo, a document and an audio file, each uploaded and then sent as its own message.
        sendFile("09121110082", 9081, MessageType.PHOTO, png("board.png"))
        sendFile("09121110082", 9081, MessageType.FILE, File(app.cacheDir, "notes.pdf").apply { writeText("the notes") })
        sendFile("09121110082", 9081, MessageType.AUDIO, wav("hello.wav"))

        // This device opens the chat after all three are on the server.
        val (_, chat) = open(AppTestNet.startMain(app, "09121110081"), "Sara Karimi")
        // The received picture is loaded into its image view, not just laid out.
        waiting { chat.row("board.png")?.findViewById<ImageView>(R.id.iv_image_message_receive)?.drawable != null }
        waiting { chat.row("notes.pdf") != null }
        // Downloading the received file is started from its row.
        chat.row("notes.pdf")!!.findViewById<View>(R.id.iv_file_download_receive).performClick()
        // The show icon appears once the download has finished.
        waiting { chat.row("notes.pdf")?.findViewById<View>(R.id.iv_file_show)?.visibility == View.VISIBLE }
        waiting { chat.row("hello.wav") != null }
        // Play is tapped on the received voice note.
        chat.row("hello.wav")!!.findViewById<View>(R.id.btn_voice_play_receive).performClick()
        // The view model's playing message is the received voice note once playback has begun.
        waiting { chat.viewModel.playingVoiceMessageId.value?.content == "hello.wav" } // the player is ready and playing it
    }

    @Test
    @Config(shadows = [DeviceStorage::class])
    fun aDownloadedFileOpensAndTheCameraTakesAPhotoThroughTheAppsOwnProvider() {
        // A private chat; the other member sends a text file before this device opens it.
        chat(9111, ForumType.PRIVATE, "", "", user("09121110111", "Nima"), user("09121110112", "Sara"))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A text file of known content, so the test can read the downloaded copy back.
        sendFile("09121110112", 9111, MessageType.FILE, File(app.cacheDir, "homework.txt").apply { writeText("page 12") })
        val activity = AppTestNet.startMain(app, "09121110111")
        val (_, chat) = open(activity, "Sara Karimi")
        waiting { chat.row("homework.txt") != null }
        // The file must be downloaded before it can be opened.
        chat.row("homework.txt")!!.findViewById<View>(R.id.iv_file_download_receive).performClick()
        waiting { chat.row("homework.txt")?.findViewById<View>(R.id.iv_file_show)?.visibility == View.VISIBLE }
        // Tapping show starts an activity to open the downloaded file.
        chat.row("homework.txt")!!.findViewById<View>(R.id.iv_file_show).performClick()
        // The started intent is a chooser that wraps the real view intent in EXTRA_INTENT.
        val view = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // the app's provider, as a device installs it, serves what was downloaded
        Robolectric.setupContentProvider(FileProvider::class.java)
        // Once the provider is installed, the view intent's content URI resolves and reads back
        // the downloaded text.
        assertEquals("page 12", app.contentResolver.openInputStream(view.data!!)!!.reader().readText())

        // The attach button opens the file picker.
        chat.mBinding.btnAttachComment.performClick()
        val picker = some { activity.mainViewModel.fragNavController?.currentFrag as? FilePicker }
        // The camera option starts the capture activity for a result.
        picker.requireView().findViewById<View>(R.id.ll_attach_camera).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        // The camera is asked to capture a still image.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The output URI's authority is the package name plus ".provider", so the camera writes
        // through the app's own FileProvider.
        assertEquals("${app.packageName}.provider", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
    }

    @Test
    fun theSendersOwnVoiceNotePlays() {
        // A private chat for the sender's own voice note.
        chat(9121, ForumType.PRIVATE, "", "", user("09121110121", "Nima"), user("09121110122", "Sara"))
        val (_, chat) = open(AppTestNet.startMain(app, "09121110121"), "Sara Karimi")
        // Calls the picker listener directly, as the picker would, with a voice file.
        SendFilesPickerListener(chat).sendSelectedFiles(listOf(FilePickerData(wav("mine.wav"), FilePickType.VOICE_FILE)))
        // The single row in the list is the sent note, and it reaches the posted status.
        waiting { chat.adapter.differ.currentList.singleOrNull()?.sendStatus == "posted" }
        // The row's content is read back rather than assumed, since the test finds the row by this
        // exact value.
        val sent = chat.adapter.differ.currentList.single().content
        waiting { chat.row(sent) != null }
        // Play is tapped on the sender-side voice button.
        chat.row(sent)!!.findViewById<View>(R.id.btn_voice_play_send).performClick()
        // Playback has begun once the view model marks this message as playing.
        waiting { chat.viewModel.playingVoiceMessageId.value?.content == sent } // the player is ready and playing it
    }

    @Test
    fun thePictureAndFileSentShowAtTheSenderDeliveredAndOnceAfterReopening() {
        // A private chat for sending a picture and a file.
        chat(9091, ForumType.PRIVATE, "", "", user("09121110091", "Nima"), user("09121110092", "Sara"))
        // Storage permission is granted before any file is picked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = AppTestNet.startMain(app, "09121110091")
        val (_, chat) = open(activity, "Sara Karimi")
        // a picture as the picker's gallery hands its pick on, then a file through the picker
        SendFilesPickerListener(chat).sendSelectedFiles(listOf(FilePickerData(png("board.png"), FilePickType.IMAGE_FILE)))
        // The picture's row appears first.
        waiting { chat.row("board.png") != null }
        chat.mBinding.btnAttachComment.performClick()
        val picker = some { activity.mainViewModel.fragNavController?.currentFrag as? FilePicker }
        // The file goes through the picker UI.
        AppTestNet.pickFile(activity, picker, File(app.cacheDir, "notes.pdf").apply { writeText("the notes") })
        // The picker's send button sends what was picked.
        picker.requireView().findViewById<View>(R.id.btn_send_attach).performClick()

        // served under the names their messages give
        until { state.messages[9091]?.size == 2 }
        // Each message's content names a file the server actually holds.
        state.messages[9091]!!.forEach { assertNotNull(state.files[it["content"].asString]) }
        // the sender's rows: the picture shown from the device, the file by its name, both delivered
        waiting { chat.adapter.differ.currentList.count { it.sendStatus == "posted" } == 2 }
        // The picture is shown in the sender's image view.
        waiting { chat.row("board.png")?.findViewById<ImageView>(R.id.iv_image_message_send)?.drawable != null }
        // The file row offers show, because the file is already on the device.
        waiting { chat.row("notes.pdf")?.findViewById<View>(R.id.iv_file_show)?.visibility == View.VISIBLE }

        // Leaves and reopens the chat, to check that history does not duplicate the sent rows.
        activity.onBackPressed()
        val (_, again) = open(activity, "Sara Karimi")
        // Waits until the members have loaded and at least two messages are in the list.
        waiting { again.viewModel.chatMembersResponse.value is Resource.Success && again.adapter.differ.currentList.size >= 2 }
        // Exactly these two contents, so a duplicate from the reload would fail here.
        assertEquals(listOf("board.png", "notes.pdf"), again.adapter.differ.currentList.map { it.content }.sorted())
    }

    @Test
    fun aMemberFoundBySearchGetsANewPrivateChatWhateverChatWasOpenBefore() {
        // A private chat the user opens first.
        chat(9101, ForumType.PRIVATE, "", "", user("09121110101", "Nima"), user("09121110102", "Sara"))
        // A registered third user with no chat yet. ali is his id as a JSON element, matched
        // against chat member arrays below.
        val ali = state.user("09121110103").apply { addProperty("registered", true); addProperty("fname", "Ali"); addProperty("lname", "Moradi") }["id"]
        val activity = AppTestNet.startMain(app, "09121110101")
        val (_, sara) = open(activity, "Sara Karimi")
        // The open screen has loaded its chat.
        until { sara.getChatMessage.id == 9101 }
        // Back to the list, which holds the member search box.
        activity.onBackPressed()
        val entry = some { activity.mainViewModel.fragNavController!!.currentFrag as? MChatEntryFragment }
        entry.requireView().findViewById<EditText>(R.id.etSearchMember).setText("Ali")
        // The search list's view tree shows the new member's last name.
        waiting { entry.mBinding.rcSearchMember.tree().any { it is TextView && it.text.toString() == "Moradi" } }
        // Taps the name view in the row that carries this last name.
        entry.mBinding.rcSearchMember.tree().first { it.id == R.id.tvUserName && "Moradi" in (it.parent as View).texts() }.performClick()
        // A different chat screen from the one opened before.
        val chat = some { (activity.mainViewModel.fragNavController!!.currentFrag as? MChatMessageFragment)?.takeIf { it !== sara } }
        // the screen titled Moradi never works on Sara's chat, before or after the server makes his
        assertNotEquals(9101, chat.getChatMessage.id)
        // The server has created a chat that includes the new member.
        waiting { state.chats.values.any { it["members"].asJsonArray.contains(ali) } }
        val aliChat = state.chats.values.first { it["members"].asJsonArray.contains(ali) }["id"].asInt
        // The screen then switches to that new chat.
        waiting { chat.getChatMessage.id == aliChat }
        chat.mBinding.etChatMessage.setText("salam Ali")
        chat.mBinding.btnSendMessage.performClick()
        // The typed message is stored under the new chat.
        until { state.messages[aliChat]?.any { it["content"].asString == "salam Ali" } == true }
        // Nothing went to the chat opened earlier.
        assertTrue(state.messages[9101].isNullOrEmpty())
    }

    @Test
    fun leavingTheChatListWhileASearchIsTypedKeepsTheAppRunning() {
        // A user with no chats.
        user("09121110561", "Nima")
        val activity = AppTestNet.startMain(app, "09121110561")
        activity.findViewById<View>(R.id.imv_main_messenger).performClick()
        val entry = some { activity.mainViewModel.fragNavController!!.currentFrag as? MChatEntryFragment }
        // Typing starts the search's delay.
        entry.requireView().findViewById<EditText>(R.id.etSearchMember).setText("Sa")
        activity.onBackPressed() // before the search's 600 ms wait is over
        // One second lets the pending search fire after the list has been left; a crash here would
        // fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Back navigation really left the list.
        assertTrue(activity.mainViewModel.fragNavController!!.currentFrag !is MChatEntryFragment)
    }

    @Test
    fun aChatOpenedFromAnotherLeavesTheFirstOnItsOwnChatWhenTheUserComesBack() {
        // Two members shared by a private chat and a group chat.
        val members = intArrayOf(user("09121120501", "Nima"), user("09121120502", "Sara"))
        chat(9250, ForumType.PRIVATE, "", "", *members)
        chat(9251, ForumType.GROUP, "class51", "Class 51", *members)
        val activity = AppTestNet.startMain(app, "09121120501")
        val (_, sara) = open(activity, "Sara Karimi")
        // The private chat's members have loaded before the group chat opens on top of it.
        waiting { sara.viewModel.chatMembersResponse.value is Resource.Success }
        // a group chat tile tapped while Sara's chat shows, then back
        EventBus.getDefault().post(Event("GroupChat", TileAdapterModel().apply { title = "Class 51"; eventData = """{"groupChatId":"class51","title":"Class 51"}""" }))
        // The group chat opens as a new screen.
        val group = some { (activity.mainViewModel.fragNavController!!.currentFrag as? MChatMessageFragment)?.takeIf { it !== sara } }
        // The group screen shows its member count of two.
        waiting { group.requireView().findViewById<TextView>(R.id.tvChatStatus).text.toString().trim() == "2 کاربر" }
        // Back returns to the private chat screen.
        activity.onBackPressed()
        sara.mBinding.etChatMessage.setText("salam Sara")
        sara.mBinding.btnSendMessage.performClick()
        // The message typed there is stored under the private chat.
        until { state.messages[9250]?.any { it["content"].asString == "salam Sara" } == true }
        // The group chat received nothing.
        assertTrue(state.messages[9251].isNullOrEmpty())
    }

    @Test
    fun aMobileChatWhoseMemberIsStoredOpensOnItsChat() {
        // A chat of the mobile type, with one message from the other member stored before the app
        // starts.
        chat(9252, ForumType.PRIVATE_MOBILE, "", "", user("09121120503", "Nima"), user("09121120504", "Sara"))
        val sara = hub("09121120504")
        sara.write(9252, "s1", "salam")
        until { state.messages[9252]?.size == 1 }
        sara.disconnect()
        val activity = AppTestNet.startMain(app, "09121120503")
        // the member the app keeps for the mobile, in its chat, as the lookup for a "ChatMobile" tile finds it
        val member = MChatMember(121120504, lastName = "Karimi", mChatId = 9252, mMobile = "09121120504")
        // Stored synchronously, so the observer below finds the chat in the database.
        runBlocking { MApp.database!!.mChatDao.insertMChatMember(member) }
        // The observer is fed the stored member directly, as the mobile lookup would deliver it.
        MobileMemberExistanceObserver(activity, TileAdapterModel().apply { title = "Sara" }, "09121120504").onChanged(member)
        // The observer opens the chat screen.
        val chat = some { activity.mainViewModel.fragNavController!!.currentFrag as? MChatMessageFragment }
        // The screen shows the stored message, so it opened on the member's chat.
        until { "salam" in chat.requireView().texts() }
    }

    @Test
    fun aMemberWithNoChatYetIsLookedUpAsNone() {
        // The view model is built through the same factory the app uses.
        val viewModel = BaseViewModelFactory(app, MembersSearchRepository(MApp.database!!)).create(MembersSearchViewModel::class.java)
        var answered = false
        // Any emission, including null, counts as an answer.
        viewModel.chatId.observeForever { answered = true }
        viewModel.getChatId("9253")
        // Waits until the lookup has answered at all.
        until { answered }
        // The id has no chat, so the answer is null.
        assertNull(viewModel.chatId.value)
    }

    @Test
    fun offlineTheChatsFetchFailsOnceAndIsNotRepeated() {
        // A user for the offline fetch.
        user("09121120505", "Nima")
        val activity = AppTestNet.startMain(app, "09121120505")
        // Goes offline after start, so the next fetch fails.
        AppTestNet.offline(app)
        var errors = 0
        // a fetch repeated at once never lets the looper rest: stopped here after the third
        activity.mainViewModel.chatEntries.observeForever { if (it is Resource.Error) check(++errors < 3) { "fetched again" } }
        activity.mainViewModel.getAllChats() // as MainActivity's start does
        // Three seconds of device time give a repeating fetch room to fire again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Exactly one error: the failed fetch is not retried.
        assertEquals(1, errors)
    }
}
