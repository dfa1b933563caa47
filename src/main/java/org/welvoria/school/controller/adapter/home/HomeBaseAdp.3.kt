package org.welvoria.school.controller.adapter.home

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import org.welvoria.school.R
import org.welvoria.school.controller.extention.setFont
import org.welvoria.school.controller.utils.getDateTwoDigitFormat
import org.welvoria.school.controller.utils.persianToGregorian
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.FontFamily.DN_BOLD
import org.welvoria.school.mvvm.other.moretype.com.werb.library.MoreViewHolder
import org.joda.time.Period

class HomeBaseAdp(itemView: View) :
	MoreViewHolder<RowAdapterModel>(itemView) {

	class SimpleHolder(
		itemView: View
	) :
		MoreViewHolder<TileAdapterModel>(itemView) {

		private fun initCountDown(params: ViewGroup.LayoutParams?, data: TileAdapterModel) {

			var date = "10/10/1398"
			var time = "10:00"
			// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so text sizes range from 12 to 16 sp in 2 sp
			// steps.
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_one),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_one_title),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_two),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_two_title),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_three),
				12,
				16,
				2,
				2
			)

			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
				containerView.findViewById(R.id.tv_count_down_part_three_title),
				12,
				16,
				2,
				2
			)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_one),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_one_title),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_two),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_two_title),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_three),
					DN_BOLD.value)

			itemView.context.setFont(
					containerView.findViewById(R.id.tv_count_down_part_three_title),
					DN_BOLD.value)

			val handler = Handler()
			lateinit var runnable: Runnable
			var jsonData = JsonObject()
			// Unparsable eventData falls back to the defaults above. Parsed JSON missing "Date" or
			// "Time" also keeps the matching default.
			try {
				jsonData = Gson().fromJson(data.eventData, JsonObject::class.java)
			} catch (e: Exception) {
				jsonData = JsonObject()
				jsonData.addProperty("Date", date)
				jsonData.addProperty("Time", time)
			}
			if (jsonData.has("Date")) {
				date = jsonData.get("Date").asString
			}
			// Dashes are turned into slashes so the year can always be read as the third
			// slash-separated field. A date with fewer fields, or a non-numeric year, throws here,
			// outside any try.
			date = getDateTwoDigitFormat("/", date.replace("-", "/"))
			// Years below 1500 are treated as Persian calendar dates
			if (date.split("/")[2].toInt() < 1500) {
				date = persianToGregorian(date, "/")
			}
			if (jsonData.has("Time")) {
				time = jsonData.get("Time").asString
			}

			val datetime = "$date $time"

			runnable = object : Runnable {
				// The event string must be month/day/year with a 12-hour clock field.
				private val dateFormat = "MM/dd/yyyy hh:mm"
				private val eventDateTime = datetime

				override fun run() {
					try {
						// Re-posting first keeps a tick queued even if parsing throws below, so
						// the catch path retries every second. The removeCallbacks in the
						// past-event branch is what cancels this pending tick.
						handler.postDelayed(this, 1000)
						val sdf = SimpleDateFormat(dateFormat)
						val currentDate = sdf.parse(eventDateTime)
						val systemCurrentDate = Date()
						// Once the event time has passed, every field shows zero and the loop
						// stops.
						if (systemCurrentDate.after(currentDate)) {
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
							handler.removeCallbacks(runnable)
						} else {
							// Joda's standard Period splits the gap into years, months, weeks,
							// days, hours, minutes and seconds. Weeks are folded back into days,
							// e.g. 2 weeks 3 days gives part3 = "17".
							val dateDifference =
								Period(systemCurrentDate.time, currentDate.time)
							var part1 = dateDifference.years.toString()
							var part2 = dateDifference.months.toString()
							var part3 =
								(dateDifference.weeks * 7 + dateDifference.days).toString()
							var part4 = dateDifference.hours.toString()
							var part5 = dateDifference.minutes.toString()
							var part6 = dateDifference.seconds.toString()
							var part1Title = "ماه"
							var part2Title = "روز"
							var part3Title: String
							// Shows only the three most significant units, starting at the first
							// non-zero one among years, months and days, otherwise hours. Example:
							// 0 months, 17 days, 4 h, 5 min shows 17 روز, 4 ساعت, 5 دقیقه.
							if (part1 != "0") {
								// سال
								part1Title = "سال"
								part3Title = "روز"
								part2Title = "ماه"
							} else if (part2 != "0") {
								part1 = part2
								part2 = part3
								part3 = part4
								part3Title = "ساعت"
							} else if (part3 != "0") {
								part1 = part3
								part2 = part4
								part3 = part5
								part3Title = "دقیقه"
								part1Title = "روز"
								part2Title = "ساعت"
							} else {
								part1 = part4
								part2 = part5
								part3 = part6
								part2Title = "دقیقه"
								part1Title = "ساعت"
								part3Title = "ثانیه"
							}
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).visibility =
								View.VISIBLE
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).visibility =
								View.VISIBLE
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).visibility =
								View.VISIBLE
							// The largest unit goes into the part_three views and the smallest
							// into part_one, the reverse of the part numbering.
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three).text =
								part1
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_three_title).text =
								part1Title
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two).text =
								part2
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_two_title).text =
								part2Title
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one).text =
								part3
							containerView.findViewById<AppCompatTextView>(R.id.tv_count_down_part_one_title).text =
								part3Title
						}
					} catch (e: Exception) {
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
			// A zero delay renders the first tick immediately instead of waiting a second.
			handler.postDelayed(runnable, 0)
		}
	}
}
