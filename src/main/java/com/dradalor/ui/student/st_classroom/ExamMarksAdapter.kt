/*
 * Lists exam entries in the shared row_buddy layout, setting only the exam name text; img_buddy is
 * not touched while binding. A tap sends the row position, the class id and the entry's own id,
 * both ids as text, to the OnExamMarkClick supplied at construction. The two date helpers are not
 * used while binding. Both convert "yyyy-MM-dd" to "dd MMM yyyy", one in the device zone and one
 * in UTC.
 */
package com.dradalor.ui.student.st_classroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.data.models.ClassListResponse
import com.dradalor.utils.setSafeOnClickListener

import kotlinx.android.synthetic.main.row_buddy.view.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ExamMarksAdapter(private val mActivity: Context, private val mModel: List<ClassListResponse.Data.ExamMark>, private val onExamMarkClick: OnExamMarkClick) : RecyclerView.Adapter<ExamMarksAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {
            with(mModel[listPosition]) {
                if (this != null) {
                    tv_buddy.text = examName

                    tv_buddy.setSafeOnClickListener {
                        // Argument order matters here. classId goes into the parameter named id,
                        // and the item's id goes into examId.
                        onExamMarkClick.onExamMarkLink(listPosition, classId.toString(), id.toString())
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    /**
     * With the default zone and locale, "2021-03-05" becomes "05 Mar 2021" on an English device. A
     * ParseException is printed and leaves the result as "".
     */
    fun setDate(date2: String): String {
        var output = ""
        try {
            val inputPattern = "yyyy-MM-dd"
            val outputPattern = "dd MMM yyyy"
            val inputFormat = SimpleDateFormat(inputPattern)
            val outputFormat = SimpleDateFormat(outputPattern)

            var date: Date? = null

            date = inputFormat.parse(date2)
            output = outputFormat.format(date)
            println("Date is: $date")
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return output
    }

    fun getUTCTOLOCALFromServer(originalString : String?): String {
        var requiredString  = ""
        try {
            val input =
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            // The input midnight is taken as UTC, and output uses UTC too, so the day is kept.
            input.timeZone = TimeZone.getTimeZone("UTC")
            val output =
                SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            output.timeZone = TimeZone.getTimeZone("UTC")
            // A null string returns "" at once. A non-null string that fails to parse ends in the
            // catch and also yields "".
            val date: Date = input.parse(originalString ?: return requiredString)
            requiredString = output.format(date)

            println(
                """
                
                $requiredString
                
                """.trimIndent()
            )
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return requiredString
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_buddy,
                parent,
                false
            )
        )
    }

    /**
     * The screen that owns the list implements this to receive taps. Both ids arrive as Strings,
     * so any numeric use needs parsing there.
     */
    interface OnExamMarkClick {
        fun onExamMarkLink(listPosition: Int, id: String, examId: String)
    }
}
