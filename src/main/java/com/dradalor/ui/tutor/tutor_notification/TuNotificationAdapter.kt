/*
 * Renders notification rows in a RecyclerView and reports each row's accept, reject and delete
 * taps to an OnRequestClick. Each bind fills the name, message, local time and Glide-loaded
 * profile image. Accept and reject appear only on pending request rows. Callbacks get the
 * bind-time position plus the row id as text.
 */
package com.dradalor.ui.tutor.tutor_notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.NotificationResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TuNotificationAdapter(
    private val mActivity: Context,
    private val mModel: List<NotificationResponse.Data>, val onRequestClick: OnRequestClick
) : RecyclerView.Adapter<TuNotificationAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_notification, parent, false)
        return MyViewHolder(mView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val mData: NotificationResponse.Data? = mModel[listPosition]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_user_name).text = mData?.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text = mData?.pushMessage
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text =
            getUTCTOLOCALFromServer(mData?.insertDate)

        // Accept/reject are shown only for requests that are still pending
        if (mData?.pushType == "2") {
            // The !! means a pushType "2" row must carry a non-null requestStatus. Statuses 1 and
            // 2 count as answered; any other value, such as 0, keeps both buttons visible.
            if (mData?.requestStatus!! == 1 || mData?.requestStatus == 2) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_reject).gone()
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_accept).gone()
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_reject).visible()
                holder.itemView.findViewById<AppCompatButton>(R.id.btn_accept).visible()
            }
        } else {
            // Hidden explicitly because a recycled holder may still show buttons from an earlier
            // request row.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_reject).gone()
            holder.itemView.findViewById<AppCompatButton>(R.id.btn_accept).gone()
        }

        Glide.with(mActivity).load(mData?.profileImage)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.img_profile))

        // Listeners are replaced on every bind, so each tap reports the listPosition from the
        // latest bind. A null id reaches the callback as the text "null".
        holder.itemView.findViewById<AppCompatButton>(R.id.btn_accept).setSafeOnClickListener {
            val mData = mModel[listPosition]
            // Status "1" marks acceptance; the reject handler below sends "0" for the same id.
            onRequestClick.onRequestClick(listPosition, mData?.id.toString(), "1")
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_reject).setSafeOnClickListener {
            val mData = mModel[listPosition]
            onRequestClick.onRequestClick(listPosition, mData?.id.toString(), "0")
        }

        holder.itemView.findViewById<AppCompatButton>(R.id.btn_delete).setSafeOnClickListener {
            val mData = mModel[listPosition]
            onRequestClick.onDeleteClick(listPosition, mData?.id.toString())
        }

    }

    /**
     * Reads a UTC "yyyy-MM-dd HH:mm:ss" stamp and returns only the time of day in the device's
     * default zone. For example, 14:05:00 UTC gives "02:05 PM" on a UTC device. Null input gives
     * "". A ParseException also leaves the initial "".
     */
    fun getUTCTOLOCALFromServer(originalString: String?): String {
        if (originalString == null) return ""
        var date: Date? = null
        var string: String = ""
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            date = inputFormat.parse(originalString)

            // No zone is set here, so formatting uses the device default, and the date part is
            // dropped.
            val outputFormat = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            string = outputFormat.format(date)
            try {
                println(
                    """
                
                $string
                
                """.trimIndent()
                )
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return string
    }

    /**
     * The host implements this to act on a row; listPosition lets it update that row afterwards.
     */
    interface OnRequestClick {
        fun onRequestClick(listPosition: Int, id: String, status: String)
        fun onDeleteClick(listPosition: Int, id: String)
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    /**
     * Holds no view references, so each bind looks up its views through itemView.findViewById.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
