package org.welvoria.school.mvvm.ui.activity.main

import android.content.Context
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.DataParser
import org.welvoria.school.controller.extention.convertTilesToPageAdp
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.painandgain.PainProfile
import org.welvoria.school.model.painandgain.StudentProfile
import org.welvoria.school.mvvm.data.models.local.profile.Profile
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both navigation interfaces are implemented so fragments and bottom dialogs can navigate through
 * this activity.
 */
class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation, BaseBottomDialogFragment.FragmentNavigation {

/************************
 * Variables
 ********************************/
 private lateinit var profileDetails: Profile
 companion object{
  private var instance: MainActivity? = null

  /**
   * The !! throws if no instance has been stored.
   */
  public fun applicationContext(): MainActivity {
   return instance!!
  }
 }

 /*********************
  * *********painAndGain ekhtesas
  ******************/
 private fun painSendRequest(coachMobile: String) {
  val map = mutableMapOf<String, String>()
  map["Coach"] = coachMobile
  map["Participant"] = getMobile()
  map["DateOfRequest"] = persianCurrentDate()
  // profileDetails is lateinit; it must be assigned before this runs, or reading it throws.
  map["FullName"] = "${profileDetails.fname} ${profileDetails.lname}"
  val call = ApiService.apiInterface.saveFormData(
   Utils.instance.getuserToken(getMobile(), DataParser.instance.appKey),
   1303,
   map
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
    // The loading view is hidden before the result is checked, so it disappears on both outcomes.
    hideLoading(findViewById(R.id.main_loading_view),findViewById(R.id.anim_loading) )
    val jsonObject = response.body()
    val res = jsonObject?.let { getStatus(it) }
    // Failure covers three cases: an unsuccessful HTTP status, a body without a status, or a
    // result below 1. Only otherwise is the server message shown.
    if (!response.isSuccessful || res == null || res.result!! < 1) {
     showMessage(
      this@MainActivity,
      null,
      resources.getString(R.string.process_unsuccessful),
      getString(R.string.yes),
      null
     )

    } else {
     Toast.makeText(this@MainActivity, res.msg , Toast.LENGTH_LONG).show()
    }
   }

   override fun onFailure(call: Call<JsonObject>, t: Throwable) {
    // The loading view is also hidden on failure, so it never stays on screen after a request
    // ends.
    hideLoading(findViewById(R.id.main_loading_view),findViewById(R.id.anim_loading) )
    showMessage(
     this@MainActivity,
     null,
     resources.getString(R.string.process_unsuccessful),
     getString(R.string.yes),
     null
    )
   }
  })
 }

 private fun requestCheck(type: String, eventData: String) {
  // The method name is built from eventData followed by type.
  val call: Call<JsonObject> = ApiService.apiInterface.getData(
   Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.appKey),
   Utils.instance.getMethode(MApp.dataParser.appKey, eventData + type)
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
    if (response?.isSuccessful == true) {
     if (response.body() != null) {
      val jsonObject = response.body()!!
      val res = Utils.getResultResponse(jsonObject)
      if (res.error != null) {
       showMessage(this@MainActivity, null, res.error, getString(R.string.yes))
      } else {
       val data = res.data
       val gson = Gson()
       val jsonArray = data!!.get("requests").asJsonArray
       val list = gson.fromJson(jsonArray, Array<RequestedCash>::class.java)
       // Any existing request stops B2bFragment from opening; the user gets a notice instead.
       if (list.isNotEmpty()) {
        showMessage(
         this@MainActivity,
         null,
         this@MainActivity.resources.getString(R.string.user_have_request),
         getString(R.string.yes)
        )
       } else {
        openDirectFragment(B2bFragment::class.java.name, null, false)
       }
      }
     }
    } else {
     showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes))

    }
   }

   override fun onFailure(call: Call<JsonObject?>?, t: Throwable) {
    showMessage(this@MainActivity, null, getString(R.string.server_error), getString(R.string.yes))
   }
  })
 }

 /*********************
  * *********getProfileFormId
  ******************/
 private fun insertProfileForm() {
  var gender = "مرد"
  var painAndGainProfile = PainProfile()
  GlobalScope.launch(Dispatchers.Main) {
   val form = mutableMapOf<String, String>()
   // Same requirement as above: profileDetails must already be set.
   form["FullName"] = "${profileDetails.fname} ${profileDetails.lname}"
   val call = ApiService.apiInterface.saveFormData(
    Utils.instance.getuserToken(this@MainActivity.getMobile(), DataParser.instance.appKey),
    1283,
    form
   )
   call.enqueue(object : Callback<JsonObject> {
    override fun onResponse(
     call: Call<JsonObject>,
     response: Response<JsonObject>
    ) {
     val jsonObject = response.body()!!
     val res = getStatus(jsonObject)
     // The result of the save response is taken as the new form's id and kept for later updates.
     AppSchema.instance.painProfileId = res.result!!.toInt()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
    }
   })
  }

 }

 private fun updateProfileForm() {
  val form = mutableMapOf<String, String>()
  form["FullName"] = "${profileDetails.fname} ${profileDetails.lname}"
  val call = ApiService.apiInterface.updateFormData(
   Utils.instance.getuserToken(getMobile(), DataParser.instance.appKey),
   AppSchema.instance.painProfileId,
   form
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(
    call: Call<JsonObject>,
    response: Response<JsonObject>
   ) {
   }

   override fun onFailure(call: Call<JsonObject>, t: Throwable) {
   }
  })
 }

 private fun getProfileFormInfo() {
  val map = mutableMapOf<String, String>()
  map["Value_1287"] = this.getMobile()
  val call: Call<JsonArray> =
   ApiService.apiInterface.getPainData("https://school-api.example/Api/Flow/mapProcess/249", map)
  call.enqueue(object : Callback<JsonArray> {
   override fun onResponse(
    call: Call<JsonArray>,
    response: Response<JsonArray>
   ) {
    if (response.isSuccessful) {
     val gson = Gson()
     val jsonArray = response.body()!!
     val list: Array<StudentProfile> =
      gson.fromJson(jsonArray.asJsonArray, Array<StudentProfile>::class.java)
     val result = list.toList()
     // An empty result, or a first entry without an id, means the profile form has to be created;
     // otherwise its id is stored and that form is updated.
     if (result.isNullOrEmpty()) {
      insertProfileForm()
     } else {

      if (result[0].id.isNullOrEmpty()) {
       insertProfileForm()
      } else {
       // updateProfileForm reads painProfileId, so the id must be stored before the call.
       AppSchema.instance.painProfileId = result[0].id!!.toInt()
       updateProfileForm()
      }

     }
    }
   }

   override fun onFailure(call: Call<JsonArray>, t: Throwable) {
   }
  })
 }

 private fun getLive(tile: TileAdapterModel, isRefresh: Boolean = false) {
  // The method name is built from eventData followed by the tile's serverId, so each tile asks for
  // its own page.
  val call: Call<JsonObject> = ApiService.apiInterface.getData(
   Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.appKey),
   Utils.instance.getMethode(MApp.dataParser.appKey, tile.eventData + tile.serverId)
  )
  call.enqueue(object : Callback<JsonObject> {
   override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
    if (response?.isSuccessful == true) {
     if (response.body() != null) {
      // A missing or malformed field, such as data or param_2, ends this block without changing
      // the page.
      try {
       hideLoading(findViewById(R.id.main_loading_view),findViewById(R.id.anim_loading) )
       val gson = Gson()
       val jsonArray = response.body()!!.get("data").asJsonArray
       val fullTiles = gson.fromJson(jsonArray, Array<FullTiles>::class.java)
       val data = fullTiles.toMutableList()
       setHeaderTitle(tile.title)
       mainViewModel.pageId = tile.serverId.toString()
       // A fresh navigation pushes onto pageHistory, liveHistory and currentLiveDat together, so
       // the three lists grow in step, one entry per opened page.
       if (!isRefresh) {
        MApp.dataParser.pageHistory!!.add(tile.title.createTileForHistory(tile.serverId))
        MApp.dataParser.liveHistory!!.add(convertTilesToPageAdp(data, tile))
        MApp.dataParser.currentLiveDat!!.add(tile)
       } else {
        // On refresh the last live page is replaced instead of pushed, so history depth stays the
        // same and pageHistory and currentLiveDat are left untouched.
        val model = MApp.dataParser.liveHistory!![MApp.dataParser.liveHistory!!.lastIndex]
        MApp.dataParser.liveHistory!!.remove(model)
        MApp.dataParser.liveHistory!!.add(convertTilesToPageAdp(data, tile))
       }
       val param2 = response.body()!!.get("param_2").asString
       // param_2 is loaded as the page background only when it is longer than 3 characters;
       // shorter values keep the current image.
       if (param2.length > 3) {
        Glide.with(MApp.applicationContext()).load(response.body()!!.get("param_2").asString)
         .into(findViewById<ImageView>(R.id.live_img_bg_page))
       }
      } catch (e: Exception) {
      }

     }
    }
   }

   override fun onFailure(call: Call<JsonObject?>?, t: Throwable) {
    showMessage(
     this@MainActivity,
     null,
     getString(R.string.server_error),
     getString(R.string.yes),
     null,
     null
    )
   }
  })
 }

 /***********************
  * Check And Set Bookmark
  ***************************************************/
 private fun setBookmarkState(context: Context, bookState: Boolean) {
  Log.d("bookState", bookState.toString())
  GlobalScope.launch(Dispatchers.Main) {
   // bookState is the state before the toggle, so true shows the delete message.
   Toast.makeText(
    this@MainActivity,
    getString(if (bookState) R.string.bookmark_delete else R.string.bookmark_add),
    Toast.LENGTH_LONG
   ).show()
  }
  // The request sends the toggled state (!bookState) for the current page
  GlobalScope.launch(Dispatchers.IO) {
   val service = ApiService.apiInterface
   val map = Utils.instance.getuserToken(context.getMobile(), MApp.dataParser.appKey)
   val call: Call<ResponseBody> = service.setBookMark(
    map,
    RequestBody.create(
     MediaType.parse("text/plain"),
     mainViewModel.pageId
    ), RequestBody.create(MediaType.parse("text/plain"), (!bookState).toString())
   )
   call.enqueue(object : Callback<ResponseBody> {
    override fun onResponse(
     call: Call<ResponseBody>,
     response: Response<ResponseBody>
    ) {
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    }
   })
  }

 }


}
