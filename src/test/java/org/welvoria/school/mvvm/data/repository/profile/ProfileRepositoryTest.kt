package org.welvoria.school.mvvm.data.repository.profile

import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk

/** The additional profile form: sent, then read back with the user's values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MApp::class)
class ProfileRepositoryTest {
    private val state = SchoolServerFixture.server.state
    private val repository = ProfileRepository(MApp.database!!)

    @Test
    fun sentAdditionalFormComesBackWithItsValues() = runBlocking {
        state.forms[55] = JsonParser.parseString("""{"formName":"extra","data":[{"inputtype":"text","name":"City","title":"City"}]}""").asJsonObject
        MSharePk.putString(MApp.applicationContext(), "mobileNumber", "09127890001")

        val recordId = repository.sendProfileAdditionalForm(55, 0, mapOf("City" to "Tabriz")).body()!!.result!!.toInt()
        val form = repository.getProfileAdditionalForm(55, recordId).body()!!.formMakerData!!

        assertEquals("Tabriz", form.data.single().value)
        assertEquals("-1", repository.getProfileAdditionalForm(56, recordId).body()!!.result) // no such form
    }
}
