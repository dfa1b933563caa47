/*
 * Tests of login by phone and SMS code, both through WelcomeViewModel and through the full
 * WelcomeActivity flow, against the shared school-server fixture. setUp fakes an active Wi-Fi
 * network and builds a fresh view model on the app database. The number goes into MSharePk,
 * login() asks for a code, and the code is read back from the fixture's test endpoint and
 * confirmed. The LiveData answers are collected by polling the main looper. noAccessGroups clears
 * the access groups, the profile form setting, the intro pages and the app's parsed intro list
 * after each test, since server and app state outlive a single test.
 */
package org.welvoria.school.mvvm.ui.fragment.login

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.LoginInfo
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.SchoolServerFixture

/** Login by phone and SMS code through WelcomeViewModel against the school-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class WelcomeLoginTest {
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    private lateinit var vm: WelcomeViewModel

    @Before
    fun setUp() {
        // The active network is given Wi-Fi capabilities so the app's connectivity checks see it
        // online.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        vm = WelcomeViewModel(app, WelcomeRepository(MApp.database!!))
    }

    /** What WelcomeActivity.requestCodeMsg does with the typed number before it asks for a code. */
    private fun enterPhone(mobile: String) = MSharePk.putString(app, "mobileNumber", mobile)

    /**
     * Plain-text request bodies are the form parts the confirm call sends.
     */
    private fun text(s: String): RequestBody = s.toRequestBody("text/plain".toMediaType())

    /**
     * The fixture's test route returns the issued code as a JSON string, so parsing it and calling
     * asString strips the quotes.
     */
    private fun smsCode(mobile: String): String {
        val url = System.getProperty("school.baseUrl") + "_test/sms?mobile=" + mobile
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asString
        }
    }

    /**
     * The main looper is idled on every round so posted LiveData values get delivered. With rounds
     * every 20 ms the wait lasts at most 15 s and then fails the test.
     */
    private fun <T> await(live: LiveData<T>, done: (T?) -> Boolean): T? {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(live.value)) return live.value
            Thread.sleep(20)
        }
        throw AssertionError("no answer in time")
    }

    /**
     * The !! cannot fail, because the predicate accepts only a non-null value.
     */
    private fun <T> answer(live: LiveData<Resource<T>>) = await(live) { it != null && it !is Resource.Loading }!!

    @Test
    fun phoneThenSmsCodeLogsInAndTheLoginIsStored() {
        enterPhone("09120000001")
        vm.login()
        val login = answer(vm.login)
        assertTrue(login is Resource.Success)
        assertEquals("1", login.data!!.result) // a number the server does not know yet: register

        vm.confirmLoginCode(text(smsCode("09120000001")), text("Sara"), text("Karimi"))
        val confirmed = answer(vm.submitCode)
        assertTrue(confirmed is Resource.Success)
        assertEquals("Sara", confirmed.data!!.fName)
        assertTrue(confirmed.data!!.userId > 0)

        // as WelcomeActivity.callBack does once the user's data is in
        val stored = vm.insertLoginInfo(LoginInfo(0, "09120000001", "registered"))
        await(vm.loginInfo) { stored.isCompleted }
        vm.getLoginInfo()
        assertEquals("09120000001", await(vm.loginInfo) { it != null }!!.mobile)
    }

    @Test
    fun aWrongCodeIsAServerErrorAndNobodyIsLoggedIn() {
        enterPhone("09120000002")
        vm.login()
        answer(vm.login)
        vm.confirmLoginCode(text("000000"), text("Sara"), text("Karimi"))
        val confirmed = answer(vm.submitCode)
        assertTrue(confirmed is Resource.Error)
        assertEquals(ErrorType.SERVER_ERROR, confirmed.errorType)

        // After the read job completes, one more idle flushes its posted result. A null value then
        // shows that no login row exists.
        val read = vm.getLoginInfo()
        await(vm.loginInfo) { read.isCompleted }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(vm.loginInfo.value)
    }

    @After
    fun noAccessGroups() {
        // JsonArray has no clear here, so the first element is removed until the size reaches 0.
        SchoolServerFixture.server.state.accessGroups.run { while (size() > 0) remove(0) }
        SchoolServerFixture.server.state.settings.remove("profileAdditional")
        SchoolServerFixture.server.state.intro.run { while (size() > 0) remove(0) }
        MApp.dataParser.introList = emptyList()
    }

    @Test
    fun atASchoolWithTwoGroupsANewNumberChoosesItsGroupAndARegisteredOneLogsIn() {
        val state = SchoolServerFixture.server.state
        for ((id, title) in listOf(1 to "Student", 2 to "Teacher"))
            // The two groups get accessId 1 and 2, in this order.
            state.accessGroups.add(JsonParser.parseString("""{"accessId":$id,"title":"$title"}"""))
        val welcome = AppTestNet.launcherAfterContinue(app, "09120000003")
        val spinner = welcome.findViewById<Spinner>(R.id.access_spinner)
        // The spinner lists the titles in the order the server returned them.
        assertEquals(listOf("Student", "Teacher"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // Index 1 is "Teacher", whose accessId is 2, as the assertion below expects.
        spinner.setSelection(1)
        AppTestNet.continueToMain(welcome, smsCode("09120000003"))
        assertEquals(2, state.user("09120000003")["accessId"].asInt) // kept as Teacher

        // The second number is marked registered before launch, so it logs in without a group
        // choice.
        state.user("09120000004").addProperty("registered", true)
        AppTestNet.continueToMain(AppTestNet.launcherAfterContinue(app, "09120000004"), smsCode("09120000004"))
    }

    @Test
    fun withTheInlineProfileFormARegisteredNumberLogsInAndANewOneMustFillIt() {
        val state = SchoolServerFixture.server.state
        // Form 58 has a single text field, and the profileAdditional setting points the welcome
        // screen at that form.
        state.forms[58] = JsonParser.parseString("""{"formName":"extra","data":[{"inputtype":"text","name":"City","title":"City"}]}""").asJsonObject
        state.settings.addProperty("profileAdditional", """{"ProfileFormId":"58","ProfileElId":"UserId","ProfileShowType":1,"IgnoreElementIds":[]}""")
        val fresh = AppTestNet.launcherAfterContinue(app, "09120002502")
        // The form data loads asynchronously, so the test waits for it before continuing.
        AppTestNet.until { fresh.profileAdditionalFormData != null }
        AppTestNet.registerContinue(fresh)
        assertTrue(fresh.findViewById<View>(R.id.rl_login_inner_sec).visibility != View.VISIBLE) // the empty inline form holds it

        state.user("09120002503").addProperty("registered", true)
        val welcome = AppTestNet.launcherAfterContinue(app, "09120002503")
        AppTestNet.until { welcome.profileAdditionalFormData != null }
        AppTestNet.continueToMain(welcome, smsCode("09120002503"))
    }

    @Test
    fun aSchoolsIntroPagesShowOneByOneAfterTheCode() {
        for (title in listOf("Welcome", "Your classes"))
            SchoolServerFixture.server.state.intro.add(JsonParser.parseString("""{"title":"$title","description":"","image":""}"""))
        val welcome = AppTestNet.launcherAfterContinue(app, "09120003201")
        AppTestNet.registerContinue(welcome)
        // Only the code is typed here, and no button is clicked before the intro fragment is
        // awaited.
        welcome.findViewById<EditText>(R.id.et_code).setText(smsCode("09120003201"))
        val intro = AppTestNet.some { welcome.supportFragmentManager.findFragmentByTag("introFragment")?.view }
        assertEquals("Welcome", intro.findViewById<TextView>(R.id.tv_intro_title).text.toString())
        // After "next", the same view shows the second page's title.
        intro.findViewById<View>(R.id.btn_intro_next).performClick()
        assertEquals("Your classes", intro.findViewById<TextView>(R.id.tv_intro_title).text.toString())
    }

    companion object {
        /** One stand-in for the whole run: the app's Retrofit keeps the first base URL it reads. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the property creates the fixture before any test, so its URL is the first
            // one the app reads.
            SchoolServerFixture.server
        }
    }
}
