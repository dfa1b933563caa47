/*
 * Registers the test object on EventBus to collect SubscriberExceptionEvents, then posts a Stream
 * event whose eventData points at an HLS playlist served by the fixture. It waits for
 * LiveStreamFragment's view and requires that no subscriber threw in the meantime.
 */
package org.welvoria.school.view.fragment.content

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event

/** A Stream tile from MainActivity whose address is an HLS playlist (.m3u8) opens its player. */
@RunWith(RobolectricTestRunner::class)
class LiveStreamFragmentTest {
    /**
     * Filled by onSubscriberException only while the test object is registered on the bus.
     */
    private val errors = mutableListOf<Throwable>()

    @Subscribe
    fun onSubscriberException(event: SubscriberExceptionEvent) {
        errors.add(event.throwable)
    }

    @Test
    fun hlsStreamTileOpensItsPlayer() {
        val server = SchoolServerFixture.server
        // A minimal playlist with one 6-second segment, stored in the fixture's files and fetched
        // under File/live.m3u8.
        server.state.files["live.m3u8"] = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nsegment0.ts\n".toByteArray()
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09125550108")
        // Registering after startMain means only exceptions from the stream event onward are
        // collected.
        EventBus.getDefault().register(this)

        EventBus.getDefault().post(Event("Stream", TileAdapterModel().apply {
            serverId = 9530; title = "live"; event = "Stream"; eventData = server.url() + "File/live.m3u8"
        }))

        AppTestNet.some { (activity.mainViewModel.fragNavController!!.currentFrag as? LiveStreamFragment)?.view }
        // Unregistering before the assert keeps the test object from staying on the shared default
        // bus if the assert fails.
        EventBus.getDefault().unregister(this)
        assertEquals(emptyList<Throwable>(), errors)
    }
}
