package org.welvoria.school.controller.adapter.home

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.joda.time.Period

/**
 * Row holder bound to a RowAdapterModel; its view is passed to MoreViewHolder as the container.
 */
class HomeBaseAdp(
    private val context: Context,
    private val moreTypeAdp: MoreTypeAdp,
    private val view: View,
    private val activity: Activity
) : MoreViewHolder<RowAdapterModel>(containerView = view) {


    /**
     * Holder for a single TileAdapterModel tile; initCountDown fills its three value/title pairs.
     */
    class InnerTemplateHolder constructor(itmeView: View?) :
        MoreViewHolder<TileAdapterModel>(itmeView) {
        /**this method init count down template
         * @templateChild = TemplateChild
         * @data = TileAdapterModel*/
        private fun initCountDown(templateChild: TemplateChildes, data: TileAdapterModel) {
            // Each of the six count-down views auto-sizes from 12 to 16 in steps of 2, in unit 2
            // (TypedValue.COMPLEX_UNIT_SP), so the text takes 12, 14 or 16 sp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three), 12, 16, 2, 2
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title), 12, 16, 2, 2
            )

            /**set font family*/
            val tv1 = containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one)
            tv1.setFont(templateChild.fontFamily)
            val tv11 =
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title)
            tv11.setFont(templateChild.fontFamily)
            val tv2 = containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two)
            tv2.setFont(templateChild.fontFamily)
            val tv22 =
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title)
            tv22.setFont(templateChild.fontFamily)
            val tv3 = containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three)
            tv3.setFont(templateChild.fontFamily)
            val tv33 =
                containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title)
            tv33.setFont(templateChild.fontFamily)


            // A color containing '#' goes to Color.parseColor, which throws on a string it cannot
            // parse; a color without '#' falls back to color_black.
            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title)
                .setTextColor(
                    if (templateChild.color.contains("#")) Color.parseColor(templateChild.color) else ContextCompat.getColor(
                        itemView.context,
                        R.color.color_black
                    )
                )

            // The no-argument Handler posts to the looper of the thread that calls this method, so
            // every tick runs on that thread.
            val handler = Handler()
            // Declared ahead of its assignment so the run body can pass it to removeCallbacks.
            lateinit var runnable: Runnable
            var jsonObject = JsonObject()
            // If eventData is not valid JSON, the fallback Date and Time are used; they match the
            // defaults below.
            jsonObject = try {
                Gson().fromJson(data.eventData, JsonObject::class.java)
            } catch (e: Exception) {
                JsonObject().apply {
                    addProperty("Date", "10/10/1398")
                    addProperty("Time", "10:00")
                }
            }
            var date = "10/10/1398"
            var time = "10:00"

            if (jsonObject.has("Date"))
                date = jsonObject.get("Date").asString

            if (jsonObject.has("Time"))
                time = jsonObject.get("Time").asString


            // Parsed as "MM/dd/yyyy hh:mm", e.g. "10/10/1398 10:00". The fallback date parses as a
            // year long past, so the expired branch shows.
            val timeEnd = "$date $time"

            runnable = object : Runnable {
                override fun run() {
                    try {
                        // The next tick is queued before parsing, so it stays queued even when the
                        // code below throws; only the expired branch removes it.
                        handler.postDelayed(this, 1000L)
                        // A new formatter each tick, parsing in the device's default time zone.
                        val sdf: SimpleDateFormat =
                            SimpleDateFormat("MM/dd/yyyy hh:mm")

                        val eventDate: Date = sdf.parse(timeEnd)

                        val now: Date = Date()


                        // An event time equal to now still counts as pending; the expired branch
                        // starts only once now is strictly after it.
                        if (!now.after(eventDate)) {

                            // Joda splits the gap into years, months, weeks, days, hours, minutes
                            // and seconds; milliseconds are dropped from the display.
                            val period = Period(now.time, eventDate.time)

                            var second = ""
                            var minutes = ""
                            var hour = ""
                            var day = ""
                            var month = ""
                            var year = ""

                            year = period.years.toString()
                            month = period.months.toString()
                            // Weeks are folded back into days, e.g. 2 weeks and 3 days show as 17.
                            day = (period.weeks * 7 + period.days).toString()
                            hour = period.hours.toString()
                            minutes = period.minutes.toString()
                            second = period.seconds.toString()

                            // show the largest non-zero unit followed by the next two smaller units
                            val partThree: String
                            val partTwo: String
                            val partOne: String
                            val unitStringOne: String
                            val unitStringTwo: String
                            val unitStringThree: String

                            // Zero tests compare strings, which works because each value comes
                            // from Int.toString(). Below a day, hours, minutes and seconds are
                            // shown even when hours is 0.
                            if (year != "0") {
                                // Example: 1 year, 2 months, 5 days gives part three "1", part two
                                // "2", part one "5", each with its own unit label.
                                partThree = year
                                partTwo = month
                                partOne = day
                                unitStringOne = "سال"
                                unitStringTwo = "ماه"
                                unitStringThree = "روز"
                            } else if (month != "0") {
                                partThree = month
                                partTwo = day
                                partOne = hour
                                unitStringOne = "ماه"
                                unitStringTwo = "روز"
                                unitStringThree = "ساعت"
                            } else if (day != "0") {
                                partThree = day
                                partTwo = hour
                                partOne = minutes
                                unitStringOne = "روز"
                                unitStringTwo = "ساعت"
                                unitStringThree = "دقیقه"
                            } else {
                                partThree = hour
                                partTwo = minutes
                                partOne = second
                                unitStringOne = "ساعت"
                                unitStringTwo = "دقیقه"
                                unitStringThree = "ثانیه"
                            }


                            // Titles are made visible on every tick, so the layout may start with
                            // them hidden.
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
                                View.VISIBLE


                            // partThree is paired with unitStringOne and partOne with
                            // unitStringThree; the largest unit goes in the "three" views.
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
                                partThree
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
                                unitStringOne

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
                                partTwo
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
                                unitStringTwo


                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
                                partOne
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
                                unitStringThree


                        } else {
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
                                View.VISIBLE
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
                                View.VISIBLE


                            // Expired: all three values are set to zero, with the hour, minute and
                            // second labels.
                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
                                "0"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
                                "0"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
                                "0"


                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
                                "ساعت"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
                                "دقیقه"

                            containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
                                "ثانیه"

                            // Removes the tick queued at the start of this run, so the count-down
                            // stops once the event has passed.
                            handler.removeCallbacks(runnable)
                        }
                    } catch (e: Exception) {
                        // On any failure (for example an unparseable date) the tile shows zeros,
                        // like the expired case, but the tick queued at the top stays posted.
                        e.printStackTrace()

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
                            View.VISIBLE
                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
                            View.VISIBLE
                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
                            View.VISIBLE


                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
                            "0"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
                            "0"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
                            "0"


                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
                            "ساعت"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
                            "دقیقه"

                        containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
                            "ثانیه"


                    }
                }
            }
            // A delay of 0 runs the first tick on the handler's next pass rather than inside this
            // call.
            handler.postDelayed(runnable, 0)
        }


    }


}
