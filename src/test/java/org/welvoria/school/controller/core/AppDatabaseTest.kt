/*
 * Drives the Room DAOs of AppDatabase, plus PainAndGainDatabase and ShopDatabase, on the
 * Robolectric application. The checks cover reads by parent, a LIKE filter, likes and bookmarks,
 * upserts that keep one row per key, additive score updates and settings replacement. Some DAO
 * calls run inside withContext(Dispatchers.IO) rather than on the test thread.
 */
package org.welvoria.school.controller.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.controller.core.painandgain.PainAndGainDatabase
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.painandgain.PainProfile
import org.welvoria.school.mvvm.data.models.db.events.AppEvents
import org.welvoria.school.mvvm.data.models.db.keyvaluedata.KeyValueData
import org.welvoria.school.mvvm.data.models.db.settings.Settings
import org.welvoria.school.mvvm.data.models.db.shop.ShopDatabase
import org.welvoria.school.mvvm.data.models.local.profile.Profile

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * One database per test instance, closed after each test by close().
     */
    private val db = AppDatabase.instance(RuntimeEnvironment.getApplication())

    @After
    fun close() = db.close()

    /**
     * Only the id, parent and title are set; all other FullTiles fields keep their defaults.
     */
    private fun tile(id: Int, parent: Int, title: String) = FullTiles().apply { serverId = id; parentId = parent; this.title = title }

    @Test
    fun tilesAreReadByParentTitleLikeAndBookmark() = runBlocking {
        db.fullTilesDao.insertTiles(listOf(tile(1, 0, "Math Class"), tile(2, 1, "Algebra"), tile(3, 1, "Geometry")))
        // Parent 1 has the children 2 and 3; the root tile, whose parent is 0, is not returned.
        assertEquals(listOf(2, 3), db.fullTilesDao.getTilesByParentId(1).map { it.serverId })
        // The lowercase pattern still matches "Math Class" because SQLite LIKE ignores case for
        // ASCII letters; "Algebra" and "Geometry" do not match.
        val found = withContext(Dispatchers.IO) { db.fullTilesDao.filter("%math%") }
        assertEquals(listOf(1), found.map { it.serverId })
        // An unknown id gives null rather than throwing.
        assertNull(db.fullTilesDao.get(9))
        // After this call tile 2 is the only tile getLikedTiles returns.
        withContext(Dispatchers.IO) { db.fullTilesDao.updateTileSocialInfo(true, 4, 0, 0, 2) }
        assertEquals(listOf(2), db.fullTilesDao.getLikedTiles().map { it.serverId })
        // A bookmark is stored as its own row holding only a tile id; getBookmarkedTiles then
        // returns the tile with id 3.
        db.fullTilesDao.insertBookmark(BookmarkTiles(3))
        assertEquals(listOf(3), db.fullTilesDao.getBookmarkedTiles().map { it.serverId })
    }

    @Test
    fun keyValueDataAndAppEventsKeepOneRowPerName() = runBlocking {
        // Two upserts under the same key leave one row, and the later value "b" wins.
        db.keyValueDataDao.upsertKeyValueData(KeyValueData(keyData = "form", valueData = "a"))
        db.keyValueDataDao.upsertKeyValueData(KeyValueData(keyData = "form", valueData = "b"))
        assertEquals("b", db.keyValueDataDao.getKeyValueData("form")!!.valueData)

        db.appEventsDao.upsertAppEvent(AppEvents(eventName = "SPLASH", eventData = "1"))
        db.appEventsDao.upsertAppEvent(AppEvents(eventName = "SPLASH", eventData = "2"))
        assertEquals("2", db.appEventsDao.getAppEvent("SPLASH")!!.eventData)
        // Clearing by event name removes the row, so the next lookup is null.
        db.appEventsDao.clearAppEventTable("SPLASH")
        assertNull(db.appEventsDao.getAppEvent("SPLASH"))
    }

    @Test
    fun profileAndSettingsAreStored() = runBlocking {
        // The stored score of 10 plus updateProfileScore(5) gives 15, so the update adds to the
        // score rather than replacing it. The mChatDao check below reads the 42 stored in this
        // same profile row.
        db.profileDao.insertAndUpdate(Profile("Sara", "Karimi", "pic.png", 10, "0", 42, 7))
        db.profileDao.updateProfileScore(5)
        val profile = db.profileDao.getProfile()!!
        assertEquals(15, profile.score)
        assertEquals(42, db.mChatDao.getProfileAppUserId())
        // The profile settings report the video-call icon as shown for this profile.
        assertTrue(db.profileDao.getProfileSetting()!!.showVideoCallIcon)

        // The whole settings row is replaced, then read back through its bar colour.
        db.appDao.deleteAndInsertSettings(Settings().apply { barColor = "#123456" })
        assertEquals("#123456", db.appDao.getSettings()!!.barColor)
    }

    @Test
    fun otherDatabasesOpenAsTheAppOpensThem() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val pg = PainAndGainDatabase.instance(app)
        // The second update, with gender 0, replaces the first, so only the latest gender is
        // stored.
        pg.painProfileDao.updateGenderPainProfile(PainProfile().also { it.gender = 1 })
        pg.painProfileDao.updateGenderPainProfile(PainProfile().also { it.gender = 0 })
        assertEquals(0, pg.painProfileDao.getPainProfile()!!.gender)
        // The pain database is closed first. The shop database is then opened for writing off the
        // test thread to check that it opens at all.
        pg.close()
        val shop = ShopDatabase.instance(app)
        assertTrue(withContext(Dispatchers.IO) { shop.openHelper.writableDatabase.isOpen })
        shop.close()
    }
}
