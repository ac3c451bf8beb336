/*
 * Binds each parent notification to a row that shows the sender's name, the message, the local
 * time and the profile image, with only a delete action wired up. The adapter reads the list it
 * was given by index and never changes it. After a deletion reported through onDeleteClick, the
 * host must update that list and notify the adapter. The time text comes from
 * getUTCTOLOCALFromServer, which turns the server's UTC stamp into a 12-hour local clock time.
 */
package com.dradalor.ui.parents.pa_notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.PaNotificationResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.row_notification.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PaNotificationAdapter(
    private val mActivity: Context,
    private val mModel: List<PaNotificationResponse.Data>,
    val onRequestClick: OnRequestClick
) :
    RecyclerView.Adapter<PaNotificationAdapter.MyViewHolder>() {
    /**
     * The host implements these callbacks; listPosition identifies the row so the host can remove
     * it once the server confirms the deletion.
     */
    interface OnRequestClick {
        fun onRequestClick(listPosition: Int, id: String, status: String)
        fun onDeleteClick(listPosition: Int, id: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_notification, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {
            val rep = mModel[listPosition]
            if (rep != null) {
                tv_user_name.text = rep.name
                tv_desc.text = rep.pushMessage
                tv_time.text = getUTCTOLOCALFromServer(originalString = rep.insertDate)

                // Parent notifications only offer deletion
                tv_reject.gone()
                btn_accept.gone()

                btn_delete.setSafeOnClickListener {
                    // The id is sent as text, so a null id arrives as the string "null".
                    onRequestClick.onDeleteClick(listPosition, mModel[listPosition]?.id.toString())
                }
                Glide.with(mActivity).load(rep.profileImage).into(img_profile)
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Converts a UTC "yyyy-MM-dd HH:mm:ss" server stamp to the device's local clock time. For
     * example, 14:05:00 UTC on a UTC+2 device yields "04:05 PM", because "hh" gives the 12-hour
     * hour next to the marker.
     */
    fun getUTCTOLOCALFromServer(originalString: String?): String? {
        /**
         * A missing stamp leaves the time view blank instead of failing.
         */
        if (originalString == null) return ""
        var date: Date? = null
        var newDateString = ""
        try {
            var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            date = sdf.parse(originalString)
            // The second formatter has no time zone set, so it formats in the device's default
            // zone; this is where the UTC value becomes local time.
            sdf = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            newDateString = sdf.format(date)

            println("""
                
                $newDateString
                
                """.trimIndent())
        } catch (e: ParseException) {
            // For a stamp that does not match the pattern, the empty starting value is returned.
            e.printStackTrace()
        }
        return newDateString
    }
}
