package org.welvoria.school

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.nio.file.Files
import org.robolectric.shadows.ShadowEnvironment
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.fragment.home.HomeFragment
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeActivity
import org.welvoria.school.mvvm.ui.fragment.login.WelcomeRepository
import org.welvoria.school.mvvm.util.FilePicker
import org.welvoria.school.mvvm.util.Resource
import java.io.File
import java.time.Duration

/** Wi-Fi on, a signed-in mobile (the token AuthInterceptor sends), MainActivity started, and waiting for answers. */
object AppTestNet {
    fun online(app: Application, mobile: String) {
        SchoolServerFixture.server // before the app's Retrofit first reads the base URL
        // a fresh process's disk-io pool, as on a device: a Room transaction whose caller an earlier test's looper reset
        // never resumed keeps its thread of the shared pool, and four of them stopped every later query
        ArchTaskExecutor.getInstance().setDelegate(DefaultTaskExecutor())
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        MSharePk.putString(app, "mobileNumber", mobile)
    }

    /** The MainActivity the last startMain brought to the front (the sandbox keeps it from earlier tests). */
    private var front: ActivityController<MainActivity>? = null

    /**
     * Online as [mobile], the global sync kept as WelcomeActivity.getGlobalSyncData keeps it, then MainActivity up on its
     * home (its resume fetches the data archive, as after every login and resume).
     */
    fun startMain(app: MApp, mobile: String): MainActivity {
        online(app, mobile)
        runBlocking {
            val repository = WelcomeRepository(MApp.database!!)
            val global = repository.globalSyncApi().body()!!.jsonData.asJsonObject
            repository.insertAndUpdate(Profile(global["fname"].asString, global["lname"].asString, "",
                global["score"].asString.toInt(), "0", global["appuserId"].asInt, global["deviceId"].asInt))
            repository.deleteAndInsertSettings(Gson().fromJson(global["setting"], Settings::class.java))
            repository.deleteAndUpdateTemplates(Gson().fromJson(global["template"], Array<Template>::class.java).toList())
            repository.deleteAndUpdateTemplateRows(Gson().fromJson(global["rows"], Array<TemplateRows>::class.java).toList())
            repository.deleteAndUpdateTemplateChildes(Gson().fromJson(global["childes"], Array<TemplateChildes>::class.java).toList())
        }
        device(app)
        front?.pause() // as on a device, the activity in front before goes to the background (and off EventBus)
        front = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = front!!.get()
        until { activity.mainViewModel.fragNavController?.currentFrag is HomeFragment }
        return activity
    }

    /** The MainActivity that the launcher [welcome] started after its login, brought up as a device does (and in front). */
    fun mainStartedBy(welcome: Activity): MainActivity {
        front?.pause()
        front = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity)
        return front!!.setup().get()
    }

    /** The launcher: the number typed, continue, and the register panel the answer shows (after its fades). */
    fun launcherAfterContinue(app: MApp, mobile: String): WelcomeActivity {
        device(app)
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<EditText>(R.id.et_phone_number_input).setText(mobile)
        welcome.findViewById<View>(R.id.btn_login_continue).performClick()
        answer(welcome.viewModel.login)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        return welcome
    }

    /** The register panel's name and family, then continue. */
    fun registerContinue(welcome: WelcomeActivity) {
        welcome.findViewById<EditText>(R.id.et_register_name).setText("Reza")
        welcome.findViewById<EditText>(R.id.et_register_family).setText("Amini")
        welcome.findViewById<View>(R.id.btn_register_continue).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** Continue, then the SMS [code] in the code panel, until MainActivity starts. */
    fun continueToMain(welcome: WelcomeActivity, code: String) {
        registerContinue(welcome)
        welcome.findViewById<EditText>(R.id.et_code).setText(code) // six digits send it
        until { shadowOf(welcome).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }

    /** The user pulls the home down, once its load has ended (SwipeRefreshLayout keeps its listener private). */
    fun pullToRefresh(home: HomeFragment) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        until { !AppSchema.instance.loadingHomeData }
        (listener.get(home.requireView().findViewById(R.id.refresh_home_page)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The user leaves the app and comes back to it: the MainActivity in front stops and starts again (its resume fetches the data archive). */
    fun leaveAndReturn() {
        front!!.pause().stop().restart().start().resume()
    }

    /** What a device has at the app's start and Robolectric does not: start-up providers, the obb folder (the data archive's). */
    fun device(app: MApp) {
        FirebaseApp.initializeApp(app)
        try {
            WorkManager.getInstance(app)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(app, Configuration.Builder().build())
        }
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("external").toString())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // a new process starts with tile clicks enabled; the sandbox keeps AppSchema from the last test, whose re-enable never ran
        AppSchema.instance.clickDisable = false
        // and with FileProvider's roots unread; the sandbox keeps the last test's (its own temporary external storage)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** A network with no Wi-Fi, cellular or Ethernet transport: the view models count it as offline. */
    fun offline(app: Application) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
    }

    /** The view and every view under it. */
    fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

    /** Runs the main looper until [done] holds (the network answers on OkHttp's threads). */
    fun until(done: () -> Boolean) {
        // EventBus hands a background thread's event to the main thread by one looper message; a test that ended with it
        // pending had it dropped (a device never drops one), after which no such event arrived: a new message drains them
        (EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault()) as Handler).sendEmptyMessage(0)
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("no answer in time")
    }

    /**
     * A database read from the main thread, given up after a moment: the app's coroutines on Main may hold Room's serial
     * transaction executor until the main looper runs again (a device never blocks its main thread on a query).
     */
    fun <T> read(query: suspend () -> T): T? = runBlocking { withTimeoutOrNull(300) { query() } }

    /** Runs the main looper until [what] gives a value, and returns it. */
    fun <T> some(what: () -> T?): T {
        var value: T? = null
        until { what().also { value = it } != null }
        return value!!
    }

    fun <T> await(live: LiveData<T>, done: (T?) -> Boolean): T? {
        until { done(live.value) }
        return live.value
    }

    fun <T> answer(live: LiveData<Resource<T>>) = await(live) { it != null && it !is Resource.Loading }!!

    /** In an open FilePicker: its file button, then [file] as the system picker's answer. */
    fun pickFile(activity: Activity, picker: FilePicker, file: File) {
        picker.requireView().findViewById<View>(R.id.ll_attach_type_file).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
