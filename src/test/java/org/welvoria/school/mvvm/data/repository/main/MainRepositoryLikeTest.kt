/*
 * Calls MainRepository.setLike twice on a tile stored with likeCount 4 and checks both the local
 * row and the server's likes list. The second argument is the tile's current liked state: false
 * means the call likes the tile and true means it unlikes it.
 */
package org.welvoria.school.mvvm.data.repository.main

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.FullTiles

/** Liking a tile (MainViewModel.setLike): the stored tile's like toggles and the server is told. */
@RunWith(RobolectricTestRunner::class)
class MainRepositoryLikeTest {
    private val state = SchoolServerFixture.server.state

    @Test
    fun likeThenUnlikeTogglesTheTileAndTheServersLikes() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as MApp
        // After AppTestNet.online for this mobile, the server records likes under this user's id,
        // read on the next line.
        AppTestNet.online(app, "09121110004")
        val me = state.user("09121110004")["id"].asInt
        val dao = MApp.database!!.fullTilesDao
        dao.insertTiles(listOf(FullTiles().apply { serverId = 81; title = "song"; likeCount = 4 }))
        val repository = MainRepository(MApp.database!!)

        // Liking moves the count from 4 to 5, sets liked and adds this user to the server's likes
        // for tile 81.
        repository.setLike(81, false)
        assertTrue(dao.getTile(81).liked)
        assertEquals(5, dao.getTile(81).likeCount)
        assertEquals(listOf(me), state.likes[81])

        // Unliking brings the count back to 4, and the server entry for tile 81 stays as an empty
        // list rather than being removed.
        repository.setLike(81, true)
        assertFalse(dao.getTile(81).liked)
        assertEquals(4, dao.getTile(81).likeCount)
        assertEquals(emptyList<Int>(), state.likes[81])
    }
}
