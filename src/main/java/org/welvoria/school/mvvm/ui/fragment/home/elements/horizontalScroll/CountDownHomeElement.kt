/*
 * Shows a home-screen tile with a cover image and a live countdown to an event date and time read
 * from the row's JSON event data. The constructor sizes the tile and its shimmer placeholder,
 * starts the image load, inflates the countdown layout into the include frame, wires the
 * countdown, and only then adds the tile to the parent. A Handler runnable recomputes the
 * remaining time once a second and fills three number and title pairs. An attach-state listener
 * pauses and resumes that loop as the view leaves and rejoins the window.
 */
package org.welvoria.school.mvvm.ui.fragment.home.elements.horizontalScroll

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.controller.utils.getDateTwoDigitFormat
import org.welvoria.school.controller.utils.persianToGregorian
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.mvvm.ui.fragment.formmaker.HomeElementInterface
import org.welvoria.school.mvvm.ui.fragment.home.HomeElementsBase
import org.joda.time.Period
import java.text.SimpleDateFormat
import java.util.Date

/**
 * All layout sizes come from data.tileImageWidth and data.tileImageHeight, so the box, image,
 * include frame and placeholder scale together.
 */
class CountDownHomeElement(homeElementInterface: HomeElementInterface) : HomeElementsBase(homeElementInterface) {
    private val parentView = homeElementInterface.parentView
    private val context = homeElementInterface.context
    private val data = homeElementInterface.rowData
    private val viewModel = homeElementInterface.viewModel
    private val lifecycleOwner = homeElementInterface.lifecycleOwner
    private var fragmentManager: FragmentManager = homeElementInterface.childFragmentManager

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.row_home_count_down_itemview, parentView, false)
        val boxParams = ConstraintLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
        val imageView = view.findViewById<AppCompatImageView>(R.id.img_tile_simple)
        // The image view's own params object is changed in place and then handed to
        // checkLoadImage, so the sizes set below reach the image load.
        val imageViewParams = imageView.layoutParams as ViewGroup.LayoutParams
        val imageViewParamsBase = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        imageViewParams.width = data.tileImageWidth
        imageViewParams.height = data.tileImageHeight
        // A zero tile height would collapse the image, so it falls back to WRAP_CONTENT and takes
        // its height from its content.
        if (imageViewParams.height == 0) {
            imageViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The shimmer placeholder takes 90% of the tile size
        imageViewParamsBase.width = (data.tileImageWidth * 0.9).toInt()
        // For example, a 200 by 120 tile gives a 180 by 108 placeholder; toInt drops any fraction.
        imageViewParamsBase.height = (data.tileImageHeight * 0.9).toInt()

        val root = view.findViewById<ConstraintLayout>(R.id.ll_tile_simple)
        root.layoutParams = boxParams

        val shimmerContent = view.findViewById<LinearLayout>(R.id.shimmer_content)
        shimmerContent.layoutParams = imageViewParamsBase

        val shimmerHolder = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_holder)
        shimmerHolder.visibility = View.VISIBLE

        // The base class's checkLoadImage receives the resized params, the cover URL and the
        // image, shimmer and Lottie views together.
        checkLoadImage(imageViewParams, data.coverUrl, view.findViewById(R.id.img_tile_simple), view.findViewById(R.id.shimmer_holder), view.findViewById(R.id.lottie_tile_simple))

        val layoutParams = RelativeLayout.LayoutParams(data.tileImageWidth, data.tileImageHeight)
        val inflater = LayoutInflater.from(context)
        view.findViewById<FrameLayout>(R.id.fl_include_module).layoutParams = layoutParams
        view.findViewById<FrameLayout>(R.id.fl_include_module).visibility = View.VISIBLE
        // The view is inflated with attachToRoot false and then added by hand, so it is added to
        // the frame exactly once.
        val eventView = inflater.inflate(R.layout.inc_count_down_const, view.findViewById<FrameLayout>(R.id.fl_include_module), false)
        view.findViewById<FrameLayout>(R.id.fl_include_module).addView(eventView)

        view.findViewById<FrameLayout>(R.id.fl_include_module).invalidate()
        view.findViewById<FrameLayout>(R.id.fl_include_module).requestLayout()
        initCountDown(imageViewParams, data, eventView)

        // The tile joins the parent only after the countdown is wired, so it never appears without
        // a running counter.
        addToParent(view)
    }


    private fun initCountDown(params: ViewGroup.LayoutParams, data: TileAdapterModel, countView: View) {
        // These defaults are used when the JSON lacks a Date or Time key.
        var time = "10:00"
        var date = "10/10/1398"
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(countView.findViewById(R.id.tv_count_down_part_one),
                12, 16, 2, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(countView.findViewById(R.id.tv_count_down_part_one_title),
                12, 16, 2, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(countView.findViewById(R.id.tv_count_down_part_two),
                12, 16, 2, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(countView.findViewById(R.id.tv_count_down_part_two_title),
                12, 16, 2, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(countView.findViewById(R.id.tv_count_down_part_three),
                12, 16, 2, 2)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(countView.findViewById(R.id.tv_count_down_part_three_title),
                12, 16, 2, 2)

        context.setFont(countView.findViewById(R.id.tv_count_down_part_one), FontFamily.DN_BOLD.value)
        context.setFont(countView.findViewById(R.id.tv_count_down_part_one_title), FontFamily.DN_BOLD.value)
        context.setFont(countView.findViewById(R.id.tv_count_down_part_two), FontFamily.DN_BOLD.value)
        context.setFont(countView.findViewById(R.id.tv_count_down_part_two_title), FontFamily.DN_BOLD.value)
        context.setFont(countView.findViewById(R.id.tv_count_down_part_three), FontFamily.DN_BOLD.value)
        context.setFont(countView.findViewById(R.id.tv_count_down_part_three_title), FontFamily.DN_BOLD.value)

        val handler = Handler()
        lateinit var runnable: Runnable
        // Unparseable event data falls back to a JSON object holding the same default date and
        // time, so the countdown still renders.
        val eventData: JsonObject = try {
            Gson().fromJson(data.eventData, JsonObject::class.java)
        } catch (exception: Exception) {
            JsonObject().apply {
                addProperty("Date", "10/10/1398")
                addProperty("Time", "10:00")
            }
        }
        if (eventData.has("Date")) {
            date = eventData.get("Date").asString
        }
        // Dashes become slashes first, so both separators reach getDateTwoDigitFormat in one form.
        date = getDateTwoDigitFormat("/", date.replace("-", "/"))

        // Years below 1500 are Persian calendar dates
        if (date.split("/")[2].toInt() < 1500) date = persianToGregorian(date, "/")
        if (eventData.has("Time")) {
            time = eventData.get("Time").asString
        }

        // After conversion the string must match the MM/dd/yyyy HH:mm pattern used in the
        // runnable, with the year as the third slash-separated part.
        val eventDateTime = "$date $time"
        runnable = object : Runnable {
            override fun run() {
                try {
                    // The next tick is queued before any parsing, so a parse failure in the catch
                    // below still leaves the loop running each second.
                    handler.postDelayed(this, 1000);
                    // The pattern uses the device's default time zone, so the event time is read
                    // as local time.
                    val formatters: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm");

                    val format: Date = formatters.parse(eventDateTime);
                    val current: Date = Date()

                    // Once the event time has passed, every number shows 0 and the queued tick is
                    // removed, ending the loop until the view is reattached.
                    if (current.after(format)) {
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text = "0"
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text = "0"
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text = "0"
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text = "ساعت"
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text = "دقیقه"
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text = "ثانیه";
                        handler.removeCallbacks(runnable)
                    } else {
                        // Joda's standard Period splits the gap into years, months, weeks, days,
                        // hours, minutes and seconds. Because current is before format, none of
                        // these parts is negative.
                        val timeDifference = Period(current.time, format.time);
                        var partThree = timeDifference.years.toString();
                        var partTwo = timeDifference.months.toString();
                        // Weeks are folded back into days. For example, 1 month, 2 weeks and 3
                        // days gives partOne = 17.
                        var partOne = (timeDifference.days + timeDifference.weeks * 7).toString();
                        val hour = timeDifference.hours.toString();
                        val min = timeDifference.minutes.toString();
                        val second = timeDifference.seconds.toString();
                        // These two titles stay in effect in any branch below that does not
                        // reassign them.
                        var partThreeTitle = "ماه"
                        var partTwoTitle = "روز"
                        val partOneTitle: String

                        // Show three consecutive units, starting from the largest non-zero one
                        if (partThree != "0") {
                            partThreeTitle = "سال"
                            partOneTitle = "روز"
                            partTwoTitle = "ماه"
                        } else if (partTwo != "0") {
                            partThree = partTwo
                            partTwo = partOne
                            partOne = hour
                            partOneTitle = "ساعت"
                        } else if (partOne != "0") {
                            partThree = partOne
                            partTwo = hour
                            partOne = min
                            partOneTitle = "دقیقه"
                            partThreeTitle = "روز"
                            partTwoTitle = "ساعت"
                        } else {
                            partThree = hour
                            partTwo = min
                            partOne = second
                            partTwoTitle = "دقیقه"
                            partThreeTitle = "ساعت"
                            partOneTitle = "ثانیه"
                        }

                        // Titles are made visible on every tick because the layout may start with
                        // them hidden.
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text = partThree
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text = partThreeTitle
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text = partTwo
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text = partTwoTitle
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text = partOne
                        countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text = partOneTitle

                    }
                } catch (exception: Exception) {
                    // Any failure in a tick shows the same all-zero display as an elapsed event.
                    // The tick queued above keeps the loop retrying.
                    exception.printStackTrace()
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility = View.VISIBLE
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility = View.VISIBLE
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility = View.VISIBLE
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text = "0"
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text = "0"
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text = "0"
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text = "ساعت"
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text = "دقیقه"
                    countView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text = "ثانیه";
                }

            }
        }
        // The first tick runs as soon as the looper reaches it, rather than a second later.
        handler.postDelayed(runnable, 0)
        // Ticks stop while the tile is off the window and start again when it is attached.
        countView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Removing before posting keeps a single tick chain, even if the runnable is still
                // queued from the initial post.
                handler.removeCallbacks(runnable)
                handler.post(runnable)
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Without this removal, the handler would keep updating a view that is off the
                // window.
                handler.removeCallbacks(runnable)
            }
        })
    }
}
