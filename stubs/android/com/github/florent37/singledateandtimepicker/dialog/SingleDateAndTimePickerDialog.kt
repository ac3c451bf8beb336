// Stand-in for SingleDateAndTimePicker's dialog (com.github.florent37, not served here): the
// Builder takes the chained calls the app makes and display() shows the platform pickers instead:
// a DatePickerDialog first when days are displayed (the default), then a TimePickerDialog. The
// chosen minute is rounded down to the minutes step, and the picked java.util.Date goes to the
// listener. Styling calls (curved, colours) are accepted and not applied.
package com.github.florent37.singledateandtimepicker.dialog

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

class SingleDateAndTimePickerDialog private constructor() {

    fun interface Listener {
        fun onDateSelected(date: Date)
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var defaultDate: Date? = null
        private var minutesStep = 1
        private var displayDays = true
        private var listener: Listener? = null

        fun curved(): Builder = this

        fun title(title: String): Builder = apply { this.title = title }

        fun backgroundColor(color: Int): Builder = this

        fun mainColor(color: Int): Builder = this

        fun titleTextColor(color: Int): Builder = this

        fun defaultDate(date: Date): Builder = apply { defaultDate = date }

        fun minutesStep(step: Int): Builder = apply { minutesStep = step }

        fun displayDays(display: Boolean): Builder = apply { displayDays = display }

        fun listener(listener: Listener): Builder = apply { this.listener = listener }

        fun display() {
            val calendar = Calendar.getInstance()
            defaultDate?.let { calendar.time = it }
            if (displayDays) {
                val dialog = DatePickerDialog(context, { _, year, month, day ->
                    calendar.set(year, month, day)
                    showTime(calendar)
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                title?.let { dialog.setTitle(it) }
                dialog.show()
            } else {
                showTime(calendar)
            }
        }

        private fun showTime(calendar: Calendar) {
            val dialog = TimePickerDialog(context, { _, hour, minute ->
                val step = if (minutesStep > 0) minutesStep else 1
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute - minute % step)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                listener?.onDateSelected(calendar.time)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context))
            title?.let { dialog.setTitle(it) }
            dialog.show()
        }
    }
}
