/*
 * Covers the additional profile form. Sending it returns a record id that a later read fills in,
 * and a returning user's login through WelcomeActivity brings that record into Edit profile and
 * into a form tile's placeholders. A picture picked in Edit profile ends up at an address the
 * server serves. returningLogin saves a record while online, logs in with the SMS code and returns
 * the record id, after which a test starts MainActivity. editProfileShowing opens the edit screen
 * by posting a PushEvent and waits for the City field to show the given value. The
 * profileAdditional setting is removed after each test, so later tests see no additional form.
 */
package org.welvoria.school.mvvm.data.repository.profile

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.formmaker.FormMakerFragment
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.BaseTextInputElement
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeActivity
import org.welvoria.school.mvvm.ui.fragment.profile.EditProfileFragment
import org.welvoria.school.mvvm.util.FilePicker

/** The additional profile form: sent, then read back with the user's values, and in Edit profile after a login; the edit screen's picture. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class ProfileRepositoryTest {
    private val state = SchoolServerFixture.server.state
    private val repository = ProfileRepository(MApp.database!!)

    @Test
    fun sentAdditionalFormComesBackWithItsValues() = runBlocking {
        // Form 55 has a single text field named City.
        state.forms[55] = JsonParser.parseString("""{"formName":"extra","data":[{"inputtype":"text","name":"City","title":"City"}]}""").asJsonObject
        MSharePk.putString(MApp.applicationContext(), "mobileNumber", "09127890001")

        // Record id 0 asks for a new record; the result string is the new record's id.
        val recordId = repository.sendProfileAdditionalForm(55, 0, mapOf("City" to "Tabriz")).body()!!.result!!.toInt()
        // Reading with that record id returns the form with the saved value filled in.
        val form = repository.getProfileAdditionalForm(55, recordId).body()!!.formMakerData!!

        assertEquals("Tabriz", form.data.single().value)
        // A form id with nothing stored, 56, gives the result "-1".
        assertEquals("-1", repository.getProfileAdditionalForm(56, recordId).body()!!.result) // no such form
    }

    @After
    fun noProfileAdditional() {
        state.settings.remove("profileAdditional")
    }

    /** Edit profile as the drawer's profile opens it, and the City input of its additional form once it shows [city]. */
    private fun editProfileShowing(activity: MainActivity, city: String): Pair<EditProfileFragment, EditText> {
        EventBus.getDefault().post(PushEvent("EditProfile"))
        // Waits until the current fragment is the edit screen.
        val edit = AppTestNet.some { activity.mainViewModel.fragNavController?.currentFrag as? EditProfileFragment }
        return edit to AppTestNet.some {
            // Only the FormMakerFragment whose view sits in flAdditionalProfileCnt counts. The
            // wait ends once City shows the expected text, which shows that the record's values
            // were loaded.
            val form = edit.childFragmentManager.fragments.filterIsInstance<FormMakerFragment>()
                .firstOrNull { it.view != null && it.view?.parent == edit.view?.findViewById(R.id.flAdditionalProfileCnt) }
            (form?.viewModel?.formElements?.get("City") as? BaseTextInputElement)?.textInput?.takeIf { it.text.toString() == city }
        }
    }

    /** A returning user's login through the launcher, with a record of the additional profile form [formId] ([field] Tabriz) saved by an earlier install; its id. */
    private fun returningLogin(app: MApp, mobile: String, formId: Int, field: String): Int {
        // The field name is a parameter while the title stays City, so a tile placeholder can
        // refer to the field by name.
        state.forms[formId] = JsonParser.parseString("""{"formName":"more","data":[{"inputtype":"text","name":"$field","title":"City"}]}""").asJsonObject
        // Points the app's additional profile form at formId, with UserId as the element that ties
        // a record to its user.
        state.settings.addProperty("profileAdditional", """{"ProfileFormId":"$formId","ProfileElId":"UserId","ProfileShowType":0,"IgnoreElementIds":[]}""")
        AppTestNet.online(app, mobile)
        // Saved while online as a new record (id 0); its result is the record id returned at the
        // end.
        val recordId = runBlocking { repository.sendProfileAdditionalForm(formId, 0, mapOf(field to "Tabriz")) }.body()!!.result!!.toInt()
        // Marked registered so the login treats this mobile as a returning user.
        state.user(mobile).addProperty("registered", true)

        AppTestNet.device(app)
        val launcher = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val welcome = launcher.get()
        // Waits until the synced settings have given the launcher its additional-form settings.
        AppTestNet.until { welcome.profileAdditional != null } // the global sync's settings
        welcome.viewModel.login() // continue, then the code, as the launcher sends them
        AppTestNet.answer(welcome.viewModel.login)
        // Waits for the SMS code the server issued for this mobile.
        val code = AppTestNet.some { state.smsCodes[mobile] }
        // The code goes as a plain-text body; the other two parts are empty bodies.
        welcome.viewModel.confirmLoginCode(code.toRequestBody("text/plain".toMediaType()), "".toRequestBody(), "".toRequestBody())
        // The login counts as done once the launcher starts MainActivity.
        AppTestNet.until { shadowOf(welcome).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        launcher.pause().stop().destroy() // it finished itself, and a device then destroys it
        return recordId
    }

    @Test
    fun afterALoginEditProfileShowsTheUsersRecordAndASaveUpdatesIt() {
        val app = RuntimeEnvironment.getApplication() as MApp
        val mobile = "09127890002"
        // The earlier record of form 57 is the one Edit profile is expected to show.
        val recordId = returningLogin(app, mobile, 57, "City")
        val activity = AppTestNet.startMain(app, mobile)
        val (edit, city) = editProfileShowing(activity, "Tabriz")
        city.setText("Shiraz")
        edit.requireView().findViewById<View>(R.id.btn_edit_profile_confirm).performClick()
        // Saving closes the edit screen, so the wait is for another fragment to take its place.
        AppTestNet.until { activity.mainViewModel.fragNavController?.currentFrag !is EditProfileFragment }
        // Form 57 still has exactly one record, the earlier one, so the save updated it in place
        // rather than adding a new one.
        assertEquals(listOf(recordId), state.records.values.filter { it["formId"].asInt == 57 }.map { it["id"].asInt })
        assertEquals("Shiraz", state.records[recordId]!!.getAsJsonObject("fields")["City"].asString)
        // Reopening Edit profile now shows the updated value.
        editProfileShowing(activity, "Shiraz")
    }

    @Test
    fun afterALoginAFormTileFillsItsFieldFromTheProfileValues() {
        val app = RuntimeEnvironment.getApplication() as MApp
        // The field is named "12", so the placeholder {additional_12} below refers to it.
        returningLogin(app, "09127892501", 59, "12")
        val activity = AppTestNet.startMain(app, "09127892501")
        state.forms[60] = JsonParser.parseString("""{"formName":"trip","data":[{"inputtype":"text","name":"Town","title":"Town"}]}""").asJsonObject
        // A NativeForm click opens form 60 with Town preset to {additional_12}, which has to
        // resolve to the profile's stored "Tabriz".
        eventClick(TileAdapterModel().apply { serverId = 60; event = "NativeForm"; eventData = """{"formId":60,"valueEls":[{"key":"Town","value":"{additional_12}"}]}""" }, activity.mainViewModel)
        val form = AppTestNet.some { activity.mainViewModel.fragNavController?.currentFrag as? FormMakerFragment }
        AppTestNet.until { (form.viewModel.formElements["Town"] as? BaseTextInputElement)?.textInput?.text.toString() == "Tabriz" }
    }

    @Test
    fun pictureFromThePickerIsKeptAtTheAddressItIsServedFrom() {
        val app = RuntimeEnvironment.getApplication() as MApp
        // Storage permission is granted up front so the picker flow can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = AppTestNet.startMain(app, "09121310004")
        EventBus.getDefault().post(PushEvent("EditProfile")) // as the drawer's profile asks for it
        val edit = AppTestNet.some { activity.mainViewModel.fragNavController?.currentFrag as? EditProfileFragment }
        edit.requireView().findViewById<View>(R.id.cv_edit_profile_photo).performClick()
        val png = File(app.cacheDir, "face.png")
        // A 40×40 PNG in the cache directory serves as the picked file.
        png.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        AppTestNet.pickFile(activity, AppTestNet.some { activity.mainViewModel.fragNavController?.currentFrag as? FilePicker }, png)
        AppTestNet.until { edit.requireView().findViewById<View>(R.id.imv_edit_profile_avatar).visibility == View.GONE } // cropped
        edit.requireView().findViewById<View>(R.id.btn_edit_profile_confirm).performClick()

        // ifEmpty turns an empty pic into null, so the wait goes on until a real address is
        // stored.
        val pic = AppTestNet.some { AppTestNet.read { MApp.database!!.profileDao.getProfile() }?.pic?.ifEmpty { null } }
        // A plain HTTP GET of the stored address must return 200, which shows the upload landed
        // where the address points.
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(pic).build()).execute().code)
    }
}
