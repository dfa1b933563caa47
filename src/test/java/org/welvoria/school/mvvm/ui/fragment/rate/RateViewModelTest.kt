package org.welvoria.school.mvvm.ui.fragment.rate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.models.local.rate.CallRate
import org.welvoria.school.mvvm.data.models.local.rate.Rate
import org.welvoria.school.mvvm.data.repository.rate.RateRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** Rating a tile and rating a call: the view model the rate screens build, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class RateViewModelTest {
    private val state = SchoolServerFixture.server.state
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    private fun viewModel() = BaseViewModelFactory(app, RateRepository(app, MApp.database!!)).create(RateViewModel::class.java)

    @Test
    fun tileRateAndCallRateReachTheServer() {
        AppTestNet.online(app, "09121110001")
        val vm = viewModel()

        vm.setRate(Rate().apply { rateId = "31"; rateValue = 4f; comment = "good" })
        assertTrue(AppTestNet.answer(vm.rateResponse) is Resource.Success)
        val rate = state.rates.last { it.has("serverId") && it["serverId"].asString == "31" }
        assertEquals("good", rate["comment"].asString)
        assertEquals(4f, rate["rate"].asFloat)

        vm.setCallRate(CallRate("clear line", "room-31", 2))
        assertTrue(AppTestNet.answer(vm.callRateResponses) is Resource.Success)
        val call = state.rates.last { it.has("roomName") && it["roomName"].asString == "room-31" }
        assertEquals(2, call["voteType"].asInt)
        assertEquals("clear line", call["comment"].asString)
    }

    @Test
    fun offlineRateIsANetworkErrorAndNothingIsSent() {
        val before = state.rates.size
        AppTestNet.offline(app)
        val vm = viewModel()
        vm.setRate(Rate().apply { rateId = "32"; rateValue = 1f })
        assertEquals(ErrorType.NETWORK_ERROR, AppTestNet.answer(vm.rateResponse).errorType)
        assertEquals(before, state.rates.size)
    }
}
