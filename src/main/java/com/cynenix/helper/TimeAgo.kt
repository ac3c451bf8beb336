/*
 * Turns a timestamp into a localized relative phrase, such as a count of minutes or days. It also
 * formats chat send times as a clock time, the word Yesterday or a calendar date. timeAgo(Date)
 * hands its millis to timeAgo(Long), which measures the gap to the current clock and picks a
 * resource string by ordered thresholds. chatTime compares the send time against midnight today
 * and midnight yesterday in the default time zone. All text comes from the held context's
 * resources.
 */
package com.cynenix.helper

import android.content.Context
import com.dradalor.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * Subclasses can read or replace the protected context used for every resource lookup.
 */
open class TimeAgo(protected var context: Context) {

    fun timeAgo(date: Date): String {
        val ms = date.time
        return timeAgo(ms)
    }

    fun timeAgo(ms: Long): String {
        val now = Date().time
        val res = context.resources
        val prefix = res.getString(R.string.time_ago_prefix)
        val suffix = res.getString(R.string.time_ago_suffix)

        // The absolute value makes a future timestamp read the same as a past one at the same
        // distance.
        val delta: Long = (now - ms).absoluteValue

        // whole seconds elapsed
        val processed = (delta / 1000).toDouble()
        // These derived units are fractional and the branches below are checked in order, so the
        // first match wins; 100 seconds gives minutes ≈ 1.67, passes both seconds checks and
        // rounds to 2 minutes.
        val minutes = processed / 60
        val hours = minutes / 60
        val days = hours / 24
        val years = days / 365

        val string = when {
            processed < 45 -> String.format(
                res.getString(R.string.time_ago_seconds),
                processed.roundToInt()
            )
            processed < 90 -> String.format(res.getString(R.string.time_ago_minute), 1)
            minutes < 45 -> String.format(
                res.getString(R.string.time_ago_minutes),
                minutes.roundToInt()
            )
            minutes < 90 -> String.format(res.getString(R.string.time_ago_hour), 1)
            hours < 24 -> String.format(res.getString(R.string.time_ago_hours), hours.roundToInt())
            hours < 42 -> String.format(res.getString(R.string.time_ago_day), 1)
            days < 30 -> String.format(res.getString(R.string.time_ago_days), days.roundToInt())
            days < 45 -> String.format(res.getString(R.string.time_ago_month), 1)
            // Months are counted as 30 days, so 200 days gives 6.67, which rounds to 7.
            days < 365 -> String.format(
                res.getString(R.string.time_ago_months),
                (days / 30).roundToInt()
            )
            // Years are 365 days; 1.5 years or more fall through to the rounded year count.
            years < 1.5 -> String.format(res.getString(R.string.time_ago_year), 1)
            else -> res.getString(R.string.time_ago_years, years.roundToInt())
        }

        val text = StringBuilder()
        // Prefix and suffix are each added, with a separating space, only when their resource text
        // is non-empty.
        if (prefix.isNotEmpty()) {
            text.append(prefix).append(" ")
        }
        text.append(string)

        if (suffix.isNotEmpty()) {
            if (string != "just now") {
                text.append(" ").append(suffix)
            }
        }

        // Trimming drops leading and trailing spaces and control characters.
        return text.toString().trim { it <= ' ' }
    }

    fun chatTime(sendTimeMillis: Long): String {

        // Zeroing the time fields gives midnight today in the default time zone, and moving back
        // one day gives midnight yesterday.
        val calendar = Calendar.getInstance()
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.HOUR_OF_DAY] = 0
        val todayTimeMillis = calendar.timeInMillis

        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val yesterdayTimeMillis = calendar.timeInMillis

        return when {
            sendTimeMillis > todayTimeMillis -> {
                val simpleDateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                simpleDateFormat.format(sendTimeMillis)
            }
            // The range excludes both midnights, so a send time exactly at either midnight gets
            // the full date format.
            sendTimeMillis in (yesterdayTimeMillis + 1) until todayTimeMillis -> "Yesterday"
            else -> {
                val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                simpleDateFormat.format(sendTimeMillis)
            }
        }
    }
}
