/*
 * Builds a home-screen tile that shows a Persian date as year, month name and day, and lets the
 * user choose a new date in a bottom-sheet dialog. The constructor parses the row's event data
 * from JSON, inflates and sizes the tile, and styles its three text views through initUI. It then
 * starts cover-image loading behind a shimmer and wires the click that opens the picker. An
 * accepted date updates the date fields, stores a "datepicker" JSON value in the shared template
 * reference map under the event key, redraws the text, and asks the view model to rebuild the
 * templates tied to that key. Until a date is picked, the fields hold today's date, so the tile
 * shows today.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import ir.hamsaa.persiandatepicker.Listener
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog
import ir.hamsaa.persiandatepicker.util.PersianCalendar
import java.text.SimpleDateFormat
import java.util.Date
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.controller.utils.currentPersianDay
import org.welvoria.school.controller.utils.currentPersianYear
import org.welvoria.school.controller.utils.getPDateTwoDigitFormat
import org.welvoria.school.controller.utils.getPersianMonthName
import org.welvoria.school.controller.utils.isBeforeDate
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.mvvm.data.models.local.eventdata.DatePickerEventData
import org.welvoria.school.mvvm.schema.AppSchema
import org.welvoria.school.mvvm.ui.activity.main.MainViewModel
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.welvoria.school.mvvm.ui.fragment.home.HomeViewModel

class DatePickerElement(homeElementInterface: HomeElementInterface) : HomeElementsBase(homeElementInterface) {
    private val parentView: FrameLayout = homeElementInterface.parentView
    internal val context: Context = homeElementInterface.context
    private val data: TileAdapterModel = homeElementInterface.rowData
    private val mainViewModel: MainViewModel = homeElementInterface.mainViewModel
    internal val viewModel: HomeViewModel = homeElementInterface.viewModel
    private val lifecycleOwner: LifecycleOwner = homeElementInterface.lifecycleOwner
    private var fragmentManager: FragmentManager = homeElementInterface.childFragmentManager
    /**
     * These strings are what setDateTextUI shows. month starts empty and only the picker listener
     * sets it, while year, monthName and day are filled from today's date in init.
     */
    internal var year =""
    internal var month =""
    internal var monthName =""
    internal var day =""
    /**
     * This starts at today and is replaced by each accepted pick, so the dialog reopens on the
     * last chosen date.
     */
    internal var currentCalendar =PersianCalendar()
    internal lateinit var datePickerEventData: DatePickerEventData

    init {
        year = currentPersianYear()
        // The month name comes from the current time formatted with a 12-hour pattern and parsed
        // back with the same pattern. A null result becomes an empty string.
        monthName = getPersianMonthName(format = "yyyy-MM-dd hh:mm:ss aa", dateStr = SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa").format(
            Date())) ?:""
        day = currentPersianDay()
        // If the event JSON cannot be parsed, the tile falls back to default event data rather
        // than failing to build.
        datePickerEventData = try {
            Gson().fromJson(data.eventData, DatePickerEventData::class.java)
        } catch (e: Exception) {
            DatePickerEventData()
        }

        val view =
            LayoutInflater.from(context).inflate(R.layout.partial_date_picker, parentView, false)

        // The outer container takes the full tile size from the row data. The image and the
        // content area are sized separately below.
        val params = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
        val img = view.findViewById<AppCompatImageView>(R.id.img_tile_date_picker)
        val imgParams = img.layoutParams as ViewGroup.LayoutParams
        val contentParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        imgParams.width = data.tileImageWidth
        imgParams.height = data.tileImageHeight
        // A zero height from the row data would collapse the image, so the image wraps its content
        // instead.
        if (imgParams.height == 0) {
            imgParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
        // The content area is 90% of the tile in each direction. For example, a 200×100 tile gives
        // a 180×90 content area.
        contentParams.width = (data.tileImageWidth * 0.9).toInt()
        contentParams.height = (data.tileImageHeight * 0.9).toInt()
        val actionContainer = view.findViewById<RelativeLayout>(R.id.ll_tile_date_picker)
        actionContainer.layoutParams = params
        val content = view.findViewById<LinearLayout>(R.id.shimmer_content_date_picker)
        content.layoutParams = contentParams
        val shimmer = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder_date_picker)
        // The shimmer is shown before loading starts. checkLoadImage receives the image, shimmer
        // and Lottie views so it can switch between them.
        shimmer.visibility = View.VISIBLE
        initUI(view)
        val coverUrl = data.coverUrl
        val coverImageView = view.findViewById<AppCompatImageView>(R.id.img_tile_date_picker)
        val shimmerHolder = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder_date_picker)
        val lottieAnimationView = view.findViewById<LottieAnimationView>(R.id.lottie_tile_date_picker)
        checkLoadImage(imgParams, coverUrl, coverImageView, shimmerHolder, lottieAnimationView)

        view.findViewById<RelativeLayout>(R.id.ll_tile_date_picker).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val dialog = PersianDatePickerDialog(context)
                        .setInitDate(currentCalendar, true)
                        .setTodayButtonVisible(true)
                        .setShowInBottomSheet(true)
                        .setMinYear(if (datePickerEventData.loadPrev)currentPersianYear().toInt()-1 else currentPersianYear().toInt())
                        .setMaxYear(currentPersianYear().toInt()+1)

                        .setListener(object : Listener {
                            override fun onDateSelected(persianCalendar: PersianCalendar?) {
                                if (persianCalendar != null) {
                                    // Past dates are rejected unless the element allows them
                                    if (!datePickerEventData.loadPrev && isBeforeDate(
                                            "${persianCalendar.persianYear}/${persianCalendar.persianMonth}/${persianCalendar.persianDay}",
                                            persianCurrentDate())) {
                                        // A rejected pick only shows the toast. The fields, the
                                        // stored reference value and the displayed text stay as
                                        // they were.
                                        Toast.makeText(context,
                                            context.getString(R.string.expiredTime),
                                            Toast.LENGTH_SHORT).show()
                                    }else{

                                        // persianMonthName supplies the displayed text, and the
                                        // numeric persianMonth is kept separately for building the
                                        // stored date string.
                                        year = persianCalendar.persianYear.toString()
                                        monthName = persianCalendar.persianMonthName.toString()
                                        month = persianCalendar.persianMonth.toString()
                                        day = persianCalendar.persianDay.toString()
                                        currentCalendar = persianCalendar
                                        val jsonData = JsonObject()
                                        // The date string is built from the unpadded parts, for
                                        // example "1403/5/7", and passed to getPDateTwoDigitFormat
                                        // with "/" as the separator.
                                        jsonData.addProperty("datepicker",
                                            getPDateTwoDigitFormat("/",
                                                "$year/$month/$day"))
                                        (AppSchema.instance.templateReferenceData as MutableMap<String, String>).put(
                                            datePickerEventData.key,
                                            Gson().toJson(jsonData as JsonElement)
                                        )
                                        // The text is redrawn and the map is written before the
                                        // rebuild, so templates recreated for this key can read
                                        // the new value.
                                        setDateTextUI(view)
                                        viewModel.reCreateTemplatesByRefKey(datePickerEventData.key)
                                    }
                                }
                            }

                            override fun onDismissed() {
                            }
                        })

                dialog.show()
            }

        })

        // When percentWidth is zero, the view is built but not added to a parent here.
        if (data.percentWidth != 0)
            addToParent(view)

        val img2 = view.findViewById<AppCompatImageView>(R.id.img_tile_date_picker)
        // The image view is registered with the view model together with its cover URL, using the
        // row's serverId as a string.
        saveImageViewAtViewModel(img2, data.coverUrl, data.serverId.toString())
    }

    private fun initUI(datePickerView: View) {
        // Only sizes from 14 to 52 are accepted; anything else falls back to 14. For example, 60
        // becomes 14, not 52. This value is used as the maximum auto-size, with a minimum of 12 sp
        // and a step of 2 sp.
        val fontSize = if (14 <= datePickerEventData.fontSize && datePickerEventData.fontSize <= 52) datePickerEventData.fontSize else 14
        setDateTextUI(datePickerView)
        setFont(datePickerView.findViewById(R.id.tvDatePickerYear),
            datePickerEventData.font)
        setFont(datePickerView.findViewById(R.id.tvDatePickerMonth),
            datePickerEventData.font)
        setFont(datePickerView.findViewById(R.id.tvDatePickerDay),
            datePickerEventData.font)

        // Only colour strings containing "#" are passed to Color.parseColor. Any other value gives
        // the black colour resource.
        datePickerView.findViewById<MaterialTextView>(R.id.tvDatePickerYear).setTextColor(if (datePickerEventData.fontColor.contains("#"))Color.parseColor(datePickerEventData.fontColor) else ContextCompat.getColor(context, R.color.color_black))
        datePickerView.findViewById<MaterialTextView>(R.id.tvDatePickerMonth).setTextColor(if (datePickerEventData.fontColor.contains("#"))Color.parseColor(datePickerEventData.fontColor) else ContextCompat.getColor(context, R.color.color_black))
        datePickerView.findViewById<AppCompatTextView>(R.id.tvDatePickerDay).setTextColor(if (datePickerEventData.fontColor.contains("#"))Color.parseColor(datePickerEventData.fontColor) else ContextCompat.getColor(context, R.color.color_black))
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(datePickerView.findViewById(R.id.tvDatePickerYear),
            12, fontSize, 2,
            TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(datePickerView.findViewById(R.id.tvDatePickerMonth),
            12, fontSize, 2,
            TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(datePickerView.findViewById(R.id.tvDatePickerDay),
            12, fontSize, 2,
            TypedValue.COMPLEX_UNIT_SP)
    }

    /**
     * This reads the year, monthName and day fields. It is called once from initUI and again after
     * each accepted pick, and it also re-centres the three text views.
     */
    internal fun setDateTextUI(datePickerView: View){
        datePickerView.findViewById<MaterialTextView>(R.id.tvDatePickerYear).text = year
        datePickerView.findViewById<MaterialTextView>(R.id.tvDatePickerMonth).text = monthName
        datePickerView.findViewById<AppCompatTextView>(R.id.tvDatePickerDay).text = day
        datePickerView.findViewById<MaterialTextView>(R.id.tvDatePickerYear).gravity = Gravity.CENTER
        datePickerView.findViewById<MaterialTextView>(R.id.tvDatePickerMonth).gravity = Gravity.CENTER
        datePickerView.findViewById<AppCompatTextView>(R.id.tvDatePickerDay).gravity = Gravity.CENTER
    }


}
