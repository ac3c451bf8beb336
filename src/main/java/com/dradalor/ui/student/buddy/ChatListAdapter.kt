package com.dradalor.ui.student.buddy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ChatListResponse
import com.dradalor.ui.student.chat_details.ChatDetailsActivity
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import de.hdodenhof.circleimageview.CircleImageView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Binds one row per chat entry. A null entry binds nothing, so that row's views are left as they
 * are.
 */
class ChatListAdapter(private val mActivity: Context,
                      private val mModel: List<ChatListResponse.Data?>) :
    RecyclerView.Adapter<ChatListAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)


    // create a new
    // view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {


        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_chat, parent, false)
        return MyViewHolder(v)

    }

    // This method binds the list items with their respective
    // views
    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {

        // Each child is looked up by id on every bind.
        val itemView = holder.itemView

        val md = mModel[listPosition]


        if (md != null) {


            itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = getUTCTOLOCALFromServer(
                md.createdAt
            )

            // This is an exact string match, so only "0" hides the unread badge. Any other value,
            // including empty, is shown as text.
            if (md.unreadCount.equals("0", ignoreCase = false)) {
                itemView.findViewById<TextView>(R.id.tv_msg_count).gone()

            } else
                itemView.findViewById<TextView>(R.id.tv_msg_count).text =
                    md.unreadCount

            Glide.with(mActivity)
                .load(md.profile)
                .into(itemView.findViewById<CircleImageView>(R.id.img_profile))


            // Type matching is case-sensitive. Text, image and file show the group name in
            // tv_grp_name plus a description. Any other type uses tv_grp_name1 and hides the
            // description.
            if (md.lastMessageType.equals("text", ignoreCase = false)) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text = md.lastMessage

                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name).visible()
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name1).gone()
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name).text =
                    md.groupName
                itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text = md.lastMessage

            } else if (md.lastMessageType.equals("image", ignoreCase = false)) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text = "image"
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name).visible()
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name1).gone()
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name).text =
                    md.groupName
            } else if (md.lastMessageType.equals("file", ignoreCase = false)) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_desc).text = "file"
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name).visible()
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name1).gone()
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name).text =
                    md.groupName
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name).gone()
                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name1).visible()

                itemView.findViewById<AppCompatTextView>(R.id.tv_grp_name1).text =
                    md.groupName
                itemView.findViewById<AppCompatTextView>(R.id.tv_desc).gone()
            }

            // hide the divider below the last row
            if (listPosition == mModel.size - 1) {

                itemView.findViewById<View>(R.id.view1).gone()
            } else
                itemView.findViewById<View>(R.id.view1).visible()

            // Every extra is passed as a string. A null field arrives as the text "null".
            itemView.findViewById<ConstraintLayout>(R.id.cs_chat).setSafeOnClickListener {
                mActivity.start2(
                    ChatDetailsActivity.getStartIntent(
                        mActivity,
                        md.groupId.toString(),
                        md.groupName.toString(),
                        md.uploadStatus.toString(),
                        md.profile.toString())
                )
            }
        }

    }

    /**
     * Turns a UTC timestamp such as "...T14:05:00.000Z" into a device-local time. In a UTC+1 zone
     * that gives "03:05 PM", as "hh" is the 12-hour hour next to the AM/PM marker. Text that
     * doesn't match the pattern gives "".
     */
    fun getUTCTOLOCALFromServer(originalString: String?): String {
        if (originalString == null) return ""
        var strTime = ""

        try {
            // English locale keeps parsing and the AM/PM marker independent of the device
            // language.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            // 'Z' is matched as a literal, not read as a zone. Without this line the time would be
            // parsed as device-local.
            format.timeZone = TimeZone.getTimeZone("UTC")
            val value = format.parse(originalString)
            // No zone is set here, so output uses the device's default time zone.
            val dateTime = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            strTime = dateTime.format(value)
            println("""
 
 $strTime
 
                """.trimIndent())
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return strTime
    }


    // This Method returns the size of the Recyclerview
    // ie. number of items exists in the Recyclerview
    override fun getItemCount(): Int {

        return mModel.size
    }


}
