/*
 * Opens screens by posting "Fragment" events on the default EventBus, as a tile tap would. It
 * checks BmiFragment's live result and then the switch to WalletFragment. The result is weight in
 * kilograms over the square of height in metres, shown with one decimal. It stays empty until both
 * fields are filled.
 */
package org.welvoria.school.v2.ui.bmi

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletFragment

/** Fragment tiles from MainActivity: a BMI tile opens the BMI screen (height in cm, weight in kg), a wallet tile the wallet. */
@RunWith(RobolectricTestRunner::class)
class BmiViewModelTest {
    /**
     * The frgName inside eventData selects which fragment MainActivity opens.
     */
    private fun tap(frgName: String) = EventBus.getDefault().post(Event("Fragment", TileAdapterModel().apply {
        serverId = 9510; title = frgName; event = "Fragment"; eventData = """[{"frgName":"$frgName"}]"""
    }))

    @Test
    fun bmiTileOpensTheScreenThatComputesBmiAndWalletTileOpensTheWallet() {
        val activity = AppTestNet.startMain(RuntimeEnvironment.getApplication() as MApp, "09125550106")
        tap("BmiFragment")
        val screen = AppTestNet.some { activity.mainViewModel.fragNavController!!.currentFrag as? BmiFragment }.requireView()
        val result = screen.findViewById<TextView>(R.id.tv_bmi_result)

        screen.findViewById<EditText>(R.id.et_bmi_height).setText("180")
        // Idling lets the text-change handling run before the result is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", result.text.toString())

        screen.findViewById<EditText>(R.id.et_bmi_weight).setText("81")
        shadowOf(Looper.getMainLooper()).idle()
        // 81 / 1.8² = 25.0.
        assertEquals("25.0", result.text.toString())

        screen.findViewById<EditText>(R.id.et_bmi_height).setText("150")
        shadowOf(Looper.getMainLooper()).idle()
        // Changing only the height recomputes the result: 81 / 1.5² = 36.0.
        assertEquals("36.0", result.text.toString())

        tap("Wallet")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.mainViewModel.fragNavController!!.currentFrag is WalletFragment)
    }
}
