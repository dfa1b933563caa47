/*
 * Writes an event straight into the device calendar provider and, only if that insert succeeds,
 * attaches one reminder to it. The caller's date and time parts become millisecond timestamps, and
 * the event ID parsed from the insert result links the reminder to the event.
 */
package org.welvoria.school.mvvm.util

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.util.Calendar

object CalendarEvent {

    fun addEventToCalendar(
        context: Context,
        title: String?,
        description: String?,
        eventLocation: String?,
        startYear: Int,
        startMonth: Int,
        startDay: Int,
        endYear: Int,
        endMonth: Int,
        endDay: Int,
        startHour: Int,
        startMinute: Int,
        endHour: Int,
        endMinute: Int,
        allDay: Boolean?,
        rrule: String?
    ) {
        val calIntent = ContentValues()
        val calStartTime = Calendar.getInstance()
        val calEndTime = Calendar.getInstance()
        // Sets year, month, day, hour and minute in one call. The month is zero-based as in
        // java.util.Calendar, so 0 is January, and seconds and milliseconds keep the current
        // time's values.
        calStartTime[startYear, startMonth, startDay, startHour] = startMinute
        calEndTime[endYear, endMonth, endDay, endHour] = endMinute
        // Events go into the writable calendar with the lowest row ID, or row 1 if none can be read.
        calIntent.put(CalendarContract.Events.CALENDAR_ID, writableCalendarId(context))
        calIntent.put(CalendarContract.Events.TITLE, title)
        calIntent.put(CalendarContract.Events.DESCRIPTION, description)
        calIntent.put(CalendarContract.Events.EVENT_LOCATION, eventLocation)
        calIntent.put(CalendarContract.Events.DTSTART, calStartTime.getTimeInMillis())
        calIntent.put(CalendarContract.Events.DTEND, calEndTime.getTimeInMillis())
        // A null allDay is stored as null, not false.
        calIntent.put(CalendarContract.Events.ALL_DAY, allDay)
        calIntent.put(CalendarContract.Events.HAS_ALARM, true)
        calIntent.put(CalendarContract.Events.RRULE, rrule)

        // Both timestamps were built in the device's default time zone, so that zone's ID is
        // stored with them.
        calIntent.put(CalendarContract.Events.EVENT_TIMEZONE, calStartTime.timeZone.id)

        // A failed or null insert returns early, and then no reminder is added.
        val uri = try {
            context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, calIntent)
        } catch (e: IllegalArgumentException) {
            null
        } ?: return
        // The new row's ID is the last path segment of the returned URI, so .../events/42 gives
        // 42.
        val eventID = uri.lastPathSegment!!.toLong()
        val reminders = ContentValues()
        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID)
        // 60 * 60 = 3600 minutes, which is 60 hours before the start.
        reminders.put(CalendarContract.Reminders.MINUTES, 60 * 60)
        reminders.put(CalendarContract.Reminders.METHOD, 1)

        context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminders)


    }

    private fun writableCalendarId(context: Context): Long {
        // Matches only calendars whose access level is at least contributor. A SecurityException,
        // a null cursor or an empty result each fall back to 1, and use closes the cursor.
        val cursor = try {
            context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                arrayOf(CalendarContract.Calendars._ID),
                "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?",
                arrayOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString()),
                "${CalendarContract.Calendars._ID} ASC"
            )
        } catch (e: SecurityException) {
            null
        } ?: return 1
        cursor.use { return if (it.moveToFirst()) it.getLong(0) else 1 }
    }

}
