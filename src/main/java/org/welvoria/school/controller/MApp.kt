/*
 * Sets up process-wide state for the app before any screen runs. The application object stores
 * itself in a companion singleton, then sets up local databases, the downloader, the date-time
 * library and a shared video cache in onCreate. Other code reaches these through companion fields,
 * so they stay null until onCreate has run. Notification channels are registered earlier, in
 * attachBaseContext. getGlobalData fetches server data in the background and stores the returned
 * chat members in the app database.
 */
package org.welvoria.school.controller

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.danlew.android.joda.JodaTimeAndroid
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.controller.core.painandgain.PainAndGainDatabase
import org.welvoria.school.controller.service.notification.NotificationChannel
import org.welvoria.school.controller.service.notification.NotificationChannelGroup
import org.welvoria.school.controller.utils.FilePathConfig
import org.welvoria.school.mvvm.data.models.db.chat.MChatMember
import org.welvoria.school.mvvm.data.models.db.shop.ShopDatabase
import org.welvoria.school.mvvm.data.repository.BaseRepository
import org.welvoria.school.mvvm.ui.fragment.login.GlobalDataResponse

class MApp : Application() {

    var currentActivity: Activity? = null

    companion object {

        /**
         * Assigned in the init block, so it is set as soon as the system constructs the
         * application, before attachBaseContext.
         */
        private var instance: MApp? = null

        lateinit var dataParser:DataParser

        var simpleCache: SimpleCache? = null
        var leastRecentlyUsedCacheEvictor: LeastRecentlyUsedCacheEvictor? = null
        var exoDatabaseProvider: ExoDatabaseProvider? = null
        /**
         * 1024 * 1024 * 1024 = 1,073,741,824 bytes is computed as Int and only then widened, so
         * raising the first factor to 2048 would overflow Int before toLong.
         */
        var exoPlayerCacheSize: Long = (1024 * 1024 * 1024 //1GB
                ).toLong()


        var database: AppDatabase? = null
        var shopDb: ShopDatabase? = null
        var pgDatabase: PainAndGainDatabase? = null
        var packageInfo: PackageInfo? = null

        /**
         * Throws NullPointerException if called before the application object exists.
         */
        fun applicationContext(): MApp {
            return instance!!
        }

        /** Set by the login screen while the typed number ends in 1. */
        var indexIsOne = false

        /** Runs the SQL commands of one file extracted from the data archive (one a line) on the app database. */
        fun executeExternalDbCommands(filePath: String, dirPath: String) {
            val db = database!!.openHelper.writableDatabase
            // Reads the whole file into memory, skips blank lines and runs each remaining line as
            // one statement. A failing statement throws and leaves later lines unrun, and no
            // transaction is opened here, so earlier lines are not rolled back by this method.
            File(filePath).readLines().filter { it.isNotBlank() }.forEach { db.execSQL(it) }
        }

    }

    init {
        instance = this
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        // MultiDex must be installed before any class from a secondary dex is loaded, which is why
        // it precedes the other calls.
        MultiDex.install(this)
        fix()

        // Channels exist before onCreate, so any component started afterwards can post to them.
        createNotificationChannel()
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        val ctx: Context = this

        // Paths are configured before the temp folder is cleared and before later setup may rely
        // on them.
        FilePathConfig.configPaths(ctx)
        FilePathConfig.clearTempFolderFile()

        dataParser =  DataParser.instance

        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .build()

        PRDownloader.initialize(ctx, config)

        // These must be assigned before getGlobalData or executeExternalDbCommands run, since both
        // dereference database with !!.
        database = AppDatabase.instance(ctx)
        shopDb = ShopDatabase.instance(this)
        pgDatabase = PainAndGainDatabase.instance(ctx)

        JodaTimeAndroid.init(this)

        // The evictor and database provider are created before SimpleCache, which receives both
        // with !!. The null checks keep a single instance of each per process.
        if (leastRecentlyUsedCacheEvictor == null)
            leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(
                exoPlayerCacheSize
            )

        if (exoDatabaseProvider == null)
            exoDatabaseProvider = ExoDatabaseProvider(this)

        // ExoPlayer allows only one SimpleCache per folder at a time, so the cache is built only
        // when none exists yet.
        if (simpleCache == null) {
            val playerCacheLocation = File(externalCacheDir, "player")
            simpleCache = SimpleCache(
                playerCacheLocation,
                leastRecentlyUsedCacheEvictor!!,
                exoDatabaseProvider!!
            )
        }


        try {
            // On failure packageInfo stays null and only the stack trace is printed.
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getGlobalData(){
        // database is dereferenced on the calling thread, so this throws if called before
        // onCreate.
        val repository = BaseRepository(database!!)
        // The request runs in GlobalScope, so it is not tied to or cancelled with any screen.
        GlobalScope.launch {
            val response = repository.getGlobalData()
            if (response.isSuccessful)
            {
                val result = response.body() as GlobalDataResponse?
                if (result!=null){
                    // Only the members array is used. A failed response, a null body or a missing
                    // key leaves the stored chat members unchanged.
                    if (result.data.has("members")){
                        val gson = Gson()
                        // Gson maps the JSON array onto an MChatMember array, which is turned into
                        // a list and passed to the DAO's upsert call.
                        val chatList = gson.fromJson<Array<MChatMember>>(result.data["members"].asJsonArray,Array<MChatMember>::class.java).toList()
                        database!!.mChatDao.upsertMChatMembersTr(chatList)
                    }


                }
            }
        }

    }

    override fun onTerminate() {
        super.onTerminate()
        // Runs the watchdog-stopping routine again at termination.
        fix()
    }

    // Stops the finalizer watchdog daemon via reflection
    fun fix() {
        try {
            // Looks up the daemon by its inner class name. Where the class or its members are
            // absent, the Throwable is caught and only printed.
            val c = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            // stop is looked up on the superclass, and INSTANCE holds the daemon object it is
            // invoked on.
            val method: Method? = c.superclass?.getDeclaredMethod("stop")

            method?.isAccessible = true

            val f: Field = c.getDeclaredField("INSTANCE")
            f.isAccessible = true
            method?.invoke(f.get(null))

        } catch (t: Throwable) {

            t.printStackTrace()
        }
    }

    private fun createNotificationChannel() {
        // Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            NotificationChannelGroup.createChannelGroup(notificationManager, "default_group_id", "Default Group")
            NotificationChannelGroup.createChannelGroup(notificationManager, "CHAT_GROUP_ID", "CHAT_GROUP")
            NotificationChannel.createChannel(notificationManager, "default_channel_id", "Default Channel", "channel 1", NotificationManager.IMPORTANCE_DEFAULT, "default_group_id")
            NotificationChannel.createChannel(notificationManager, "chat_channel_id", "Chat Channel", "channel 2", NotificationManager.IMPORTANCE_DEFAULT, "default_group_id")
            NotificationChannel.createChannel(notificationManager, "reminder_channel_id", "Reminder Channel", "channel 3", NotificationManager.IMPORTANCE_DEFAULT, "default_group_id")
            // The call channel uses IMPORTANCE_MAX, while the other three use IMPORTANCE_DEFAULT.
            // All four are placed in default_group_id.
            NotificationChannel.createChannel(notificationManager, "call_channel_id", "Call Channel", "channel 4", NotificationManager.IMPORTANCE_MAX, "default_group_id")
        }
    }

}
