/*
 * Shows one row per group in the shared row_buddy layout, with the group name in tv_buddy and the
 * group's profile image loaded by Glide into img_buddy. Tapping the name opens
 * ChatDetailsActivity, passing the group id as text under the "group_id" extra. The two date
 * helpers are not used while binding. They turn "yyyy-MM-dd" strings into "dd MMM yyyy" text.
 */
package com.dradalor.ui.student.st_classroom

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassListResponse
import com.dradalor.ui.student.chat_details.ChatDetailsActivity
import com.dradalor.utils.setSafeOnClickListener

import kotlinx.android.synthetic.main.row_buddy.view.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class BuddyListAdapter(private val mActivity: Context, private val mModel: List<ClassListResponse.Data.Group>) : RecyclerView.Adapter<BuddyListAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {

        holder.itemView.apply {
            with(mModel[listPosition]) {
                if (this != null) {
                    tv_buddy.text = groupName
                    // Each bind starts a new Glide load into the same ImageView, so a recycled row
                    // replaces the earlier request for that view.
                    Glide.with(mActivity).load(profile).into(img_buddy)

                    tv_buddy.setSafeOnClickListener {
                        Intent(mActivity, ChatDetailsActivity::class.java).apply {
                            // The id is sent as a String, so the receiving screen has to read
                            // "group_id" as a string extra rather than as a number.
                            putExtra("group_id", groupId.toString())
                            mActivity.startActivity(this)
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    /**
     * Parses with the device's default time zone and locale. "2021-03-05" gives "05 Mar 2021" on
     * an English device, but the month abbreviation follows the device language elsewhere. A
     * ParseException is caught and printed, and the empty initial value is returned.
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
            // Input and output both use UTC, so "2021-03-05" shows as "05 Mar 2021" in any
            // device zone.
            input.timeZone = TimeZone.getTimeZone("UTC")
            val output =
                SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            output.timeZone = TimeZone.getTimeZone("UTC")
            // A null argument returns the empty string from inside the try, skipping the parse and
            // the print below.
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
}
