/*
 * Shows a list of notifications in a RecyclerView, one row_notification row per item, and reports
 * taps back through OnRequestClick. onCreateViewHolder inflates a row. onBindViewHolder fills that
 * row from the item at its position and wires its buttons. getUTCTOLOCALFromServer turns the
 * server's insert time into the row's clock text. The list is only read here; the caller owns it
 * and decides what each click does.
 */
package com.dradalor.ui.student.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.StNotificationResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_notification.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * mActivity is used only as Glide's context. mModel is indexed directly by position, so it must
 * hold at least as many items as getItemCount reported.
 */
class NotificationAdapter(
    private val mActivity: Context,
    private val mModel: List<StNotificationResponse.Data>,
    val onRequestClick: OnRequestClick
) : RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val listItem =
            LayoutInflater.from(parent.context).inflate(R.layout.row_notification, parent, false)
        return MyViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val holderView: View = holder.itemView
        val data = mModel[listPosition]

        if (data != null) {
            holderView.tv_user_name.text = data.name
            holderView.tv_desc.text = data.pushMessage
            holderView.tv_time.text = getUTCTOLOCALFromServer(data.insertDate)

            // Accept/reject buttons only for pending requests (push type 5, status 0)
            if (data.pushType.equals("5")) {
                // Status "0" shows both buttons, and every other status or push type hides them.
                // Both paths set visibility because a recycled row keeps whatever its previous
                // item left.
                if (data.requestStatus.equals("0")) {
                    visible(holderView.tv_reject)
                    visible(holderView.btn_accept)
                }
                else {
                    gone(holderView.tv_reject)
                    gone(holderView.btn_accept)
                }
            } else {
                gone(holderView.tv_reject)
                gone(holderView.btn_accept)
            }


            // Glide loads the profile image URL or path into img_profile for this row.
            Glide.with(mActivity).load(data.profileImage).into(holderView.img_profile)

            // Accept reports status "1" and reject below reports "0". Each passes the item id and
            // its fromUserId as parentId. A null value arrives as the text "null" because toString
            // is called on the nullable result.
            holderView.btn_accept.setSafeOnClickListener {
                onRequestClick.onRequestClick(
                    listPosition,
                    mModel[listPosition]?.id.toString(),
                    "1",
                    mModel[listPosition]?.fromUserId.toString()
                )
            }

            // Delete is wired on every row whatever the push type, passing only the position and
            // the item id.
            holderView.btn_delete.setSafeOnClickListener {
                onRequestClick.onDeleteClick(listPosition, mModel[listPosition]?.id.toString())
            }

            holderView.tv_reject.setSafeOnClickListener {
                onRequestClick.onRequestClick(
                    listPosition,
                    mModel[listPosition]?.id.toString(),
                    "0",
                    mModel[listPosition]?.fromUserId.toString()
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    interface OnRequestClick {
        fun onRequestClick(listPosition: Int, id: String, status: String, parentId: String)
        fun onDeleteClick(listPosition: Int, id: String)
    }

    /**
     * Reads the server text as yyyy-MM-dd HH:mm:ss in UTC and keeps only the hour and minute, in
     * 12-hour form with AM/PM, in the device default time zone. For example, a server time of
     * 13:05:00 shows as 06:35 PM on a device set to UTC+05:30. Null input returns an empty string.
     * Text that fails to parse leaves finaldate empty, so the row shows no time.
     */
    fun getUTCTOLOCALFromServer(originalString: String?): String {
        if (originalString == null) return ""
        var finaldate = ""
        try {
            //This is server format
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            // Without this the parser would treat the server time as device-local, and the
            // displayed time would not shift to the device zone.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val datenew = sdf.parse(originalString)
            val sdfOutPutToSend = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            finaldate = sdfOutPutToSend.format(datenew)
            println(
                """
                
                $finaldate
                
                """.trimIndent()
            )
        } catch (e: ParseException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return finaldate
    }
}
