/*
 * Lists classes in the shared row_buddy layout, showing each class name beside a fixed ic_time_box
 * icon instead of a loaded image. A tap on the name does not navigate here. It hands the row
 * position and the class id, as text, to the OnClassClick given at construction, so the owning
 * screen decides what happens. The date helpers match those of the other row adapters and are not
 * called during binding.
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

class ClassListAdapter(private val mActivity: Context, private val mModel: List<ClassListResponse.Data.Classe>, private val onClassClick: OnClassClick) : RecyclerView.Adapter<ClassListAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {
            with(mModel[listPosition]) {
                if (this != null) {
                    tv_buddy.text = className
                    // The icon is set on every bind, so a recycled row never keeps an image from
                    // another row.
                    img_buddy.setImageResource(R.drawable.ic_time_box)

                    tv_buddy.setSafeOnClickListener {
                        // The position passed is the one this row was bound with, and the id is
                        // converted to text before the call.
                        onClassClick.onClassLink(listPosition, classId.toString())
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    /**
     * Parsing uses the default zone and locale. A string that does not fit the pattern, such as
     * "abc", throws ParseException, which is caught and printed, so "" comes back.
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
            // Input and output are both pinned to UTC, so the shown day matches the input.
            input.timeZone = TimeZone.getTimeZone("UTC")
            val output =
                SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            output.timeZone = TimeZone.getTimeZone("UTC")
            // A null input leaves through the elvis return with the empty string, before any
            // parsing.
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
     * Implemented by the screen that owns the list. onClassLink receives the tapped row's position
     * and the class id converted to a String.
     */
    interface OnClassClick {
        fun onClassLink(listPosition: Int, id: String)
    }
}
