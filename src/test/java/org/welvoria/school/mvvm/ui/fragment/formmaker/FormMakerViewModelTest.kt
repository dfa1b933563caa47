package org.welvoria.school.mvvm.ui.fragment.formmaker

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.welvoria.school.AppTestNet
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.mvvm.data.repository.formmaker.FormMakerRepository
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.Resource

/** The form maker: a form's elements are loaded, then the typed values are saved as a record. */
@RunWith(RobolectricTestRunner::class)
class FormMakerViewModelTest {
    private val state = SchoolServerFixture.server.state
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    private fun viewModel() = BaseViewModelFactory(app, FormMakerRepository(MApp.database!!)).create(FormMakerViewModel::class.java)

    @Test
    fun loadsTheElementsThenSavesTheValues() {
        state.forms[61] = JsonParser.parseString(
            """{"formName":"trip","data":[{"inputtype":"text","name":"City","title":"City"},{"inputtype":"number","name":"Days","title":"Days"}]}"""
        ).asJsonObject
        AppTestNet.online(app, "09121110002")
        val vm = viewModel()
        vm.formId = 61 // as FormMakerFragment sets it from its arguments

        vm.getFormData(vm.formId.toString())
        val form = AppTestNet.answer(vm.formDataResponse)
        assertTrue(form is Resource.Success)
        assertEquals("trip", form.data!!.formMakerData!!.formName)
        assertEquals(listOf("City", "Days"), form.data!!.formMakerData!!.data.map { it.fieldName })

        vm.sendFormFields(mapOf("City" to "Tabriz", "Days" to "3"))
        val saved = AppTestNet.answer(vm.sendFormFieldsResponse)
        assertTrue(saved is Resource.Success)
        val record = state.records[saved.data!!.result!!.toInt()]!!
        assertEquals(61, record["formId"].asInt)
        assertEquals("Tabriz", record.getAsJsonObject("fields")["City"].asString)
        assertEquals("3", record.getAsJsonObject("fields")["Days"].asString)
    }

    @Test
    fun offlineFormLoadIsANetworkError() {
        AppTestNet.offline(app)
        val vm = viewModel()
        vm.getFormData("61")
        assertEquals(ErrorType.NETWORK_ERROR, AppTestNet.answer(vm.formDataResponse).errorType)
    }
}
