/*
 * Tests FormMakerViewModel and FormMakerFragment under Robolectric against the shared
 * SchoolServerFixture state. Each test first stores a form's JSON in state.forms. It then either
 * calls the view model's load and send methods directly, or opens the fragment through a
 * NativeForm tile click and drives its inputs, dialogs and send button. Results are read back from
 * state.records, state.files and the view model's LiveData through AppTestNet.answer. openForm has
 * to run before input, dialog, pick and sentFields, because those poll for elements, dialogs and
 * records that only exist once the form is on screen.
 */
package org.welvoria.school.mvvm.ui.fragment.formmaker

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.AppTestNet
import org.welvoria.school.R
import org.welvoria.school.SchoolServerFixture
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.formmaker.FormMakerData
import org.welvoria.school.mvvm.data.repository.formmaker.FormMakerRepository
import org.welvoria.school.mvvm.ui.activity.main.MainActivity
import org.welvoria.school.mvvm.ui.base.BaseViewModelFactory
import org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.CitySearchSelect
import org.welvoria.school.mvvm.ui.fragment.dialogs.searchselect.SearchSelectDialog
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.BaseTextInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.FileInputElement
import org.welvoria.school.mvvm.ui.fragment.formmaker.elements.TextAreaInputElement
import org.welvoria.school.mvvm.util.ErrorType
import org.welvoria.school.mvvm.util.FilePicker
import org.welvoria.school.mvvm.util.Resource

/** The form maker: a form's elements are loaded, then the typed values are saved as a record; the form screen as a NativeForm tile opens it. */
@RunWith(RobolectricTestRunner::class)
class FormMakerViewModelTest {
    /**
     * The fixture server's mutable store: tests write forms and cities into it and read saved
     * records and uploaded files back out. Each test uses its own form id, so the formId lookup in
     * sentFields does not pick up a record saved by another test.
     */
    private val state = SchoolServerFixture.server.state
    /**
     * A getter, so each access returns the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MApp
    /**
     * Builds a fresh view model on each call through the app's factory, with a repository over the
     * app's database. MApp.database must already be set, or the !! throws.
     */
    private fun viewModel() = BaseViewModelFactory(app, FormMakerRepository(MApp.database!!)).create(FormMakerViewModel::class.java)

    @Test
    fun loadsTheElementsThenSavesTheValues() {
        // Form 61 has two elements, and their "name" values become the fieldName list asserted
        // below: City, then Days.
        state.forms[61] = JsonParser.parseString(
            """{"formName":"trip","data":[{"inputtype":"text","name":"City","title":"City"},{"inputtype":"number","name":"Days","title":"Days"}]}"""
        ).asJsonObject
        AppTestNet.online(app, "09121110002")
        val vm = viewModel()
        // The record saved below is checked for this same id 61.
        vm.formId = 61 // as FormMakerFragment sets it from its arguments

        vm.getFormData(vm.formId.toString())
        // answer waits for the LiveData to hold its result and returns it.
        val form = AppTestNet.answer(vm.formDataResponse)
        assertTrue(form is Resource.Success)
        assertEquals("trip", form.data!!.formMakerData!!.formName)
        assertEquals(listOf("City", "Days"), form.data!!.formMakerData!!.data.map { it.fieldName })

        // Values are keyed by element name and sent as strings. "3" stays the string "3" even
        // though Days is a number input, as the last assertion checks.
        vm.sendFormFields(mapOf("City" to "Tabriz", "Days" to "3"))
        val saved = AppTestNet.answer(vm.sendFormFieldsResponse)
        assertTrue(saved is Resource.Success)
        // The save result is the new record's id as text. toInt turns it into the key of
        // state.records.
        val record = state.records[saved.data!!.result!!.toInt()]!!
        assertEquals(61, record["formId"].asInt)
        assertEquals("Tabriz", record.getAsJsonObject("fields")["City"].asString)
        assertEquals("3", record.getAsJsonObject("fields")["Days"].asString)
    }

    @Test
    fun offlineFormLoadIsANetworkError() {
        // With the network off, the load has to surface as ErrorType.NETWORK_ERROR rather than as
        // a success or some other error.
        AppTestNet.offline(app)
        val vm = viewModel()
        vm.getFormData("61")
        assertEquals(ErrorType.NETWORK_ERROR, AppTestNet.answer(vm.formDataResponse).errorType)
    }

    /**
     * A selectProvince element whose items are a JSON array encoded inside a string, with ids 10
     * and 11. The form adds a "<name>_city" row for it, as selectAndCityAreSentAsTheItemIds and
     * aReloadedModuleFormShowsItsRowsOnce show.
     */
    private fun province(name: String) = """{"inputtype":"selectProvince","name":"$name","title":"Province","items":"[{\"id\":10,\"text\":\"Tehran\"},{\"id\":11,\"text\":\"Tabriz\"}]"}"""

    /**
     * Stores the form under formId, opens MainActivity, and clicks a NativeForm tile whose
     * eventData carries the same formId. It returns the activity and the FormMakerFragment once
     * that fragment is the current one.
     */
    private fun openForm(formId: Int, fields: String, mobile: String): Pair<MainActivity, FormMakerFragment> {
        state.forms[formId] = JsonParser.parseString("""{"formName":"form$formId","data":$fields}""").asJsonObject
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val activity = AppTestNet.startMain(app, mobile)
        eventClick(TileAdapterModel().apply { serverId = formId; event = "NativeForm"; eventData = """{"formId":$formId}""" }, activity.mainViewModel)
        val form = AppTestNet.some { activity.mainViewModel.fragNavController?.currentFrag as? FormMakerFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)) // the tile click debounce ends
        return activity to form
    }

    /**
     * Polls formElements by field name until the element exists as a BaseTextInputElement, then
     * returns its textInput.
     */
    private fun input(form: FormMakerFragment, name: String) = AppTestNet.some { form.viewModel.formElements[name] as? BaseTextInputElement }.textInput

    /**
     * Picks the newest child fragment of the given type that is currently added. lastOrNull skips
     * an earlier dialog of the same type that may still be listed.
     */
    private fun <T> dialog(form: FormMakerFragment, type: Class<T>): T =
        AppTestNet.some { form.childFragmentManager.fragments.lastOrNull { type.isInstance(it) && it.isAdded }?.let(type::cast) }

    /**
     * Taps the first list row whose TextView text equals the given text. It then idles the main
     * looper so the work posted by the click runs before the test moves on.
     */
    private fun pick(list: RecyclerView, text: String) {
        AppTestNet.some { list.children.firstOrNull { (it as TextView).text == text } }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls for the first stored record of this form and returns its "fields" object. It assumes
     * one record per form id.
     */
    private fun sentFields(formId: Int) = AppTestNet.some { state.records.values.firstOrNull { it["formId"].asInt == formId } }.getAsJsonObject("fields")

    @Test
    fun aFileFromThePickerIsUploadedForItsField() {
        val (activity, form) = openForm(73, """[{"inputtype":"file","name":"Photo","title":"Photo"}]""", "09121310001")
        // Tapping the file element's tv_form_text brings up FilePicker as the current fragment,
        // which the next line waits for.
        AppTestNet.some { form.viewModel.formElements["Photo"] as? FileInputElement }.fileInputLay.findViewById<View>(R.id.tv_form_text).performClick()
        val picker = AppTestNet.some { activity.mainViewModel.fragNavController?.currentFrag as? FilePicker }
        // The file is written with known contents, so the assertion below can compare what the
        // server stored against "the report".
        AppTestNet.pickFile(activity, picker, File(app.cacheDir, "report.pdf").apply { writeText("the report") })
        picker.requireView().findViewById<View>(R.id.btnSendPickerFiles).performClick()
        form.mBinding.btnSendForm.performClick()
        // The Photo field's value is the key under which the server stored the upload, and
        // state.files maps that key to the bytes.
        assertEquals("the report", String(state.files[sentFields(73)["Photo"].asString]!!))
    }

    @Test
    fun selectAndCityAreSentAsTheItemIds() {
        // Cities for province id 10, which is Tehran in the province items: Rey is 1001 and
        // Shemiran is 1002.
        state.cities[10] = JsonParser.parseString("""[{"id":1001,"text":"Rey"},{"id":1002,"text":"Shemiran"}]""").asJsonArray
        // A select whose items are encoded in a string: First grade is id 1, Second grade is id 2.
        val grade = """{"inputtype":"select","name":"Grade","title":"Grade","items":"[{\"id\":1,\"text\":\"First grade\"},{\"id\":2,\"text\":\"Second grade\"}]"}"""
        val (_, form) = openForm(74, "[$grade,${province("9")}]", "09121310002")
        input(form, "Grade").performClick()
        pick(dialog(form, SearchSelectDialog::class.java).mBinding.rcSearchSelect, "Second grade")
        input(form, "9_city").performClick() // the province row, renamed by the form
        pick(dialog(form, SearchSelectDialog::class.java).mBinding.rcSearchSelect, "Tehran")
        // The "9" row is the city row. It opens CitySearchSelect, which lists the cities stored
        // for the chosen province 10.
        input(form, "9").performClick()
        pick(dialog(form, CitySearchSelect::class.java).mBinding.rcSearchSelect, "Shemiran")
        form.mBinding.btnSendForm.performClick()
        val fields = sentFields(74)
        // The chosen texts come out as item ids, not texts: Second grade becomes "2", Tehran
        // becomes "10" and Shemiran becomes "1002".
        assertEquals(listOf("2", "10", "1002"), listOf(fields["Grade"].asString, fields["9_city"].asString, fields["9"].asString))
    }

    @Test
    fun typedProvinceSearchFindsTheProvince() {
        val (_, form) = openForm(75, "[${province("8")}]", "09121310003")
        input(form, "8_city").performClick()
        val search = dialog(form, SearchSelectDialog::class.java)
        // The typed query; of the items Tehran and Tabriz, only Tehran contains "Teh".
        search.mBinding.edSearchQuery.setText("Teh")
        // Advances main-looper time by 700 ms so that any delay before the search runs has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        val found = AppTestNet.answer(search.searchSelectViewModel.searchSelectList)
        assertEquals(listOf("Tehran"), found.data!!.searchSelectData.map { it.text })
    }

    @Test
    fun aTextAreaTakesItsMaxLengthNotItsLines() {
        // maxLines is 3 and maxLength is 20, both given as id/value pairs under "properties".
        val area = """{"inputtype":"textarea","name":"Note","title":"Note","properties":[{"id":"maxLines","value":"3"},{"id":"maxLength","value":"20"}]}"""
        val (_, form) = openForm(76, "[$area]", "09121120401")
        val note = AppTestNet.some { form.viewModel.formElements["Note"] as? TextAreaInputElement }.textInput
        note.setText("a".repeat(30))
        // Thirty characters were typed and twenty were kept, so the length limit is applied to the
        // text.
        assertEquals(20, note.text.length)
    }

    @Test
    fun aFormReturnedToKeepsItsOwnFormWhenItsViewIsRebuilt() {
        // Opens form 77 first; form 78 is then opened on top of it.
        val (activity, first) = openForm(77, """[{"inputtype":"text","name":"City","title":"City"}]""", "09121120402")
        state.forms[78] = JsonParser.parseString("""{"formName":"form78","data":[{"inputtype":"text","name":"Days","title":"Days"}]}""").asJsonObject
        eventClick(TileAdapterModel().apply { serverId = 78; event = "NativeForm"; eventData = """{"formId":78}""" }, activity.mainViewModel)
        // Waits until the current fragment is a FormMakerFragment other than the first one, which
        // is form 78's.
        AppTestNet.some { (activity.mainViewModel.fragNavController?.currentFrag as? FormMakerFragment)?.takeIf { it != first } }
        activity.mainViewModel.fragNavController!!.popFragment() // back to the first form
        // Detaching and then attaching with commitNow destroys and rebuilds the first fragment's
        // view synchronously. The fragment instance is kept.
        activity.supportFragmentManager.beginTransaction().detach(first).commitNow() // and its view rebuilt
        activity.supportFragmentManager.beginTransaction().attach(first).commitNow()
        // After the rebuild the view model still holds 77, not the 78 of the form opened later.
        assertEquals(77, first.viewModel.formId)
    }

    @Test
    fun aReloadedModuleFormShowsItsRowsOnce() {
        val activity = AppTestNet.startMain(app, "09121120403")
        // Builds the form data locally, without the server: a City text element and province "9".
        val data = Gson().fromJson("""{"data":[{"inputtype":"text","name":"City","title":"City"},${province("9")}]}""", FormMakerData::class.java)
        // In module mode the form is given its data directly instead of a form id.
        activity.mainViewModel.fragNavController!!.pushFragmentSaveCurrent(FormMakerFragment.newInstance(formData = data, moduleMode = true))
        val form = activity.mainViewModel.fragNavController!!.currentFrag as FormMakerFragment
        FormMakerFragment.reloadForm()
        // The rows are City, the added province row "9_city", the city row "9" and a last row with
        // an empty fieldName, each once after the reload.
        assertEquals(listOf("City", "9_city", "9", ""), form.formMakerAdapter.differ.currentList.map { it.fieldName })
        // The passed data still holds its two elements, so the rows the form adds are not written
        // back into it.
        assertEquals(listOf("City", "9"), data.data.map { it.fieldName })
    }
}
