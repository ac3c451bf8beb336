/*
 * Binds chat messages to rows of a single layout, row_msg, where each row holds both a sender
 * block and a receiver block, and binding shows one and hides the other. onBindViewHolder picks
 * the block by comparing the message's senderId with userId. It then picks a sub-layout by type:
 * "file", "image", or anything else, which is treated as text. Timestamps pass through
 * getUTCTOLOCALFromServer, and clicking a file or image row opens ViewFileActivity with the
 * document path. Because rows are recycled, each branch sets visibility explicitly rather than
 * relying on the inflated defaults.
 */
package com.dradalor.ui.student.chat_details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ChatDetailResponse
import com.dradalor.ui.student.view_file.ViewFileActivity
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * userId is compared with each message's senderId to decide which side a row is drawn on; it is a
 * var, so changing it affects only rows bound afterwards unless the adapter is notified.
 */
class ChatMsgAdapter(
    private val mActivity: Context,
    private val mModel: List<ChatDetailResponse.Data.Chat>, var userId: String
) : RecyclerView.Adapter<ChatMsgAdapter.MyViewHolder>() {

    /**
     * Holds no view references, so every bind looks each child up again with findViewById.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Only one view type exists; sender and receiver layouts live in the same inflated row.
     * attachToRoot is false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_msg, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val v = holder.itemView
        val data = mModel[listPosition]

        if (data != null) {
            // Own messages go to the sender block; any senderId that differs from userId,
            // including a missing one, is shown as an incoming message.
            if (userId.equals(data.senderId)) {
                v.findViewById<LinearLayout>(R.id.ll_receiver).gone()
                v.findViewById<ConstraintLayout>(R.id.ll_sender).visible()
                v.findViewById<AppCompatTextView>(R.id.tv_sender_time).text =
                    getUTCTOLOCALFromServer(data.insertDate.toString())

                // A readFlag of "0" shows the unread tick; any other value shows the read tick.
                if (data.readFlag.equals("0")) {
                    v.findViewById<ImageView>(R.id.img_read).setImageResource(R.drawable.ic_unread)
                } else {
                    v.findViewById<ImageView>(R.id.img_read).setImageResource(R.drawable.ic_read)
                }

                if (data.type.equals("file")) {
                    // The display name is the part after the last slash, e.g.
                    // "uploads/docs/notes.pdf" becomes "notes.pdf"; with no slash, lastIndex is -1
                    // and substring(0) keeps the whole string.
                    val fileName = data.document.toString()
                    val lastIndex = fileName.lastIndexOf("/")
                    val substring = fileName.substring(lastIndex + 1)
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_file_name).text = substring
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_file_time).text =
                        getUTCTOLOCALFromServer(data.insertDate.toString())
                    // The icon is chosen by substring match, so "notes.pdf.zip" also gets the PDF
                    // icon; every other name gets the generic document icon.
                    if (substring.contains(".pdf")) {
                        Glide.with(mActivity).load(R.drawable.ic_pdf)
                            .into(v.findViewById(R.id.img_sender))
                    } else {
                        Glide.with(mActivity).load(R.drawable.ic_doc)
                            .into(v.findViewById(R.id.img_sender))
                    }

                    // Hides the text bubble and its time row so that content from a recycled text
                    // row does not show beside the file block.
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_msg).gone()
                    v.findViewById<LinearLayout>(R.id.ll_txt_time).gone()
                    v.findViewById<LinearLayout>(R.id.ll_sender_file).visible()

                    // The file block has its own read tick, separate from img_read set above, so
                    // both are updated.
                    if (data.readFlag.equals("0")) {
                        v.findViewById<ImageView>(R.id.img_sender_read)
                            .setImageResource(R.drawable.ic_unread)
                    } else {
                        v.findViewById<ImageView>(R.id.img_sender_read)
                            .setImageResource(R.drawable.ic_read)
                    }

                    // The listener is replaced on each bind so it captures this row's data; the
                    // "file" tag is passed to ViewFileActivity along with the path.
                    v.findViewById<LinearLayout>(R.id.ll_sender_file).setSafeOnClickListener {
                        mActivity.start2(
                            ViewFileActivity.getStartIntent(
                                mActivity,
                                data.document.toString(), "file"
                            )
                        )
                    }

                } else if (data.type.equals("image")) {
                    val fileName = data.document.toString()
                    val lastIndex = fileName.lastIndexOf("/")
                    val substring = fileName.substring(lastIndex + 1)
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_file_name).text = substring
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_file_time).text =
                        getUTCTOLOCALFromServer(data.insertDate.toString())

                    // Unlike the file branch, the document path itself is loaded by Glide, so the
                    // thumbnail is the actual picture rather than a fixed icon.
                    Glide.with(mActivity).load(data.document)
                        .into(v.findViewById(R.id.img_sender))
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_msg).gone()
                    v.findViewById<LinearLayout>(R.id.ll_txt_time).gone()
                    v.findViewById<LinearLayout>(R.id.ll_sender_file).visible()
                    if (data.readFlag.equals("0")) {
                        v.findViewById<ImageView>(R.id.img_sender_read)
                            .setImageResource(R.drawable.ic_unread)
                    } else {
                        v.findViewById<ImageView>(R.id.img_sender_read)
                            .setImageResource(R.drawable.ic_read)
                    }
                    v.findViewById<LinearLayout>(R.id.ll_sender_file).setSafeOnClickListener {
                        mActivity.start2(
                            ViewFileActivity.getStartIntent(
                                mActivity,
                                data.document.toString(), "image"
                            )
                        )
                    }

                } else {
                    // Any type other than "file" or "image" is shown as plain text, and the file
                    // block is hidden.
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_msg).text =
                        data.message.toString()
                    v.findViewById<AppCompatTextView>(R.id.tv_sender_msg).visible()
                    v.findViewById<LinearLayout>(R.id.ll_txt_time).visible()
                    v.findViewById<LinearLayout>(R.id.ll_sender_file).gone()
                }
            } else {
                // Incoming rows also show the sender's userName, which own messages omit.
                v.findViewById<LinearLayout>(R.id.ll_receiver).visible()
                v.findViewById<ConstraintLayout>(R.id.ll_sender).gone()
                v.findViewById<AppCompatTextView>(R.id.tv_receiver_name).text =
                    data.userName.toString()
                v.findViewById<AppCompatTextView>(R.id.tv_receiver_msg).text =
                    data.message.toString()
                v.findViewById<AppCompatTextView>(R.id.tv_receiver_time).text =
                    getUTCTOLOCALFromServer(data.insertDate.toString())

                if (data.type.equals("file")) {
                    val fileName = data.document.toString()
                    val lastIndex = fileName.lastIndexOf("/")
                    val substring = fileName.substring(lastIndex + 1)
                    // The text view also receives the file name, but ll_txt is hidden below, so
                    // only the file block is visible.
                    v.findViewById<AppCompatTextView>(R.id.tv_receiver_msg).text = substring
                    v.findViewById<AppCompatTextView>(R.id.tv_receiver_file_name).text = substring
                    v.findViewById<AppCompatTextView>(R.id.tv_receiver_file_time).text =
                        getUTCTOLOCALFromServer(data.insertDate.toString())

                    if (substring.contains(".pdf")) {
                        Glide.with(mActivity).load(R.drawable.ic_pdf)
                            .into(v.findViewById(R.id.img))
                    } else {
                        Glide.with(mActivity).load(R.drawable.ic_doc)
                            .into(v.findViewById(R.id.img))
                    }
                    v.findViewById<LinearLayout>(R.id.ll_receiver_file).visible()


                    v.findViewById<LinearLayout>(R.id.ll_receiver_file).setSafeOnClickListener {
                        mActivity.start2(
                            ViewFileActivity.getStartIntent(
                                mActivity,
                                data.document.toString(), "file"
                            )
                        )
                    }
                    v.findViewById<LinearLayout>(R.id.ll_txt).gone()


                } else if (data.type.equals("image")) {
                    val fileName = data.document.toString()
                    val lastIndex = fileName.lastIndexOf("/")
                    val substring = fileName.substring(lastIndex + 1)
                    v.findViewById<AppCompatTextView>(R.id.tv_receiver_msg).text = substring
                    v.findViewById<AppCompatTextView>(R.id.tv_receiver_file_name).text = substring
                    v.findViewById<AppCompatTextView>(R.id.tv_receiver_file_time).text =
                        getUTCTOLOCALFromServer(data.insertDate.toString())

                    // Loads the image itself into the receiver thumbnail, mirroring the sender
                    // image branch.
                    Glide.with(mActivity).load(data.document).into(v.findViewById(R.id.img))
                    v.findViewById<LinearLayout>(R.id.ll_receiver_file).setSafeOnClickListener {
                        mActivity.start2(
                            ViewFileActivity.getStartIntent(
                                mActivity,
                                data.document.toString(), "image"
                            )
                        )
                    }
                    v.findViewById<LinearLayout>(R.id.ll_receiver_file).visible()
                    v.findViewById<LinearLayout>(R.id.ll_txt).gone()
                } else {
                    // Resets the message text and visibility so that a row previously used for a
                    // file or image shows as text.
                    v.findViewById<AppCompatTextView>(R.id.tv_receiver_msg).text = data.message.toString()
                    v.findViewById<LinearLayout>(R.id.ll_txt).visible()
                    v.findViewById<LinearLayout>(R.id.ll_receiver_file).gone()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Each list entry becomes exactly one row.
        return mModel.size
    }

    // Turns a UTC server timestamp into a local time of day; empty on parse failure.
    fun getUTCTOLOCALFromServer(originalString: String): String {
        var convertedString: String? = ""
        try {
            // The input is read as UTC in the form "yyyy-MM-dd HH:mm:ss". The output formatter
            // below has no zone set, so it prints in the device's default zone. For example, a
            // time part of 13:05:00 on a device at UTC+2 gives "03:05 PM".
            val sdf=SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            sdf.timeZone= TimeZone.getTimeZone("UTC")
            // A string whose start does not match the pattern throws ParseException, which is
            // caught below and makes the row show an empty time.
            val dt: Date=sdf.parse(originalString)
            // Only the hour, minute and AM/PM marker are kept; the date is dropped, so messages
            // from different days are shown by time of day alone.
            val output=SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            convertedString=output.format(dt)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }

        try {
            println("\n" +   convertedString + "\n")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return convertedString.toString()
    }
}
