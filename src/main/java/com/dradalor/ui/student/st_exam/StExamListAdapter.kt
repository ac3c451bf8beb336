/*
 * Fills exam rows from a fixed list with name, description, standard and date, and chooses between
 * subscribe and unsubscribe buttons from the subscription flag. Button taps go to the
 * OnSubscribeClick callback with the row position, the exam id as text and an action word. Date
 * formatting uses the shared tvDate field, which onBindViewHolder sets just before it calls
 * setDate.
 */
package com.dradalor.ui.student.st_exam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.ExamListResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_exam_list.view.*
import java.text.ParseException
import java.text.SimpleDateFormat

class StExamListAdapter(
    private val mActivity: Context,
    private val mModel: List<ExamListResponse.Data>,
    val onSubscribeClick: OnSubscribeClick
) : RecyclerView.Adapter<StExamListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds the date view of the row being bound; setDate writes into whatever this points to, so
     * it must be assigned before setDate runs.
     */
    lateinit var tvDate:TextView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_exam_list, parent, false)
        return MyViewHolder(view)

    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val itemView = holder.itemView
        val item = mModel[listPosition]
        item?.let {
            tvDate= itemView.tv_exam_date
            itemView.tv_exam_name.text = it.examName
            itemView.tv_exam_desc.text = it.description
            itemView.tv_std.text = it.standard
            itemView.tv_exam_date.text = it.examDate
            // The raw date is written on the line above, so it stays shown if parsing fails; a
            // null examDate becomes the text "null" here, which cannot be parsed.
            setDate("${it.examDate}")
            // Only the exact string "1" (subscribed) shows the unsubscribe button; null or any
            // other value shows subscribe.
            if (it.is_subscribe != "1") {
                itemView.btn_subscribe.visible()
                itemView.btn_unsubscribe.gone()
            } else {
                itemView.btn_subscribe.gone()
                itemView.btn_unsubscribe.visible()
            }

            itemView.btn_subscribe.setSafeOnClickListener {
                // The id is sent as text, so a null id arrives as "null"; the action word is
                // "subscribe" here and "unsubscribe" for the other button.
                onSubscribeClick.onSubscribeClick(listPosition, "${item.id}","subscribe")
            }
            itemView.btn_unsubscribe.setSafeOnClickListener {
                onSubscribeClick.onSubscribeClick(listPosition, "${item.id}","unsubscribe")
            }
        }
    }

    override fun getItemCount(): Int = mModel.size
    fun setDate(date2: String) {
// this is the format you are getting your date in
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        // Parses a leading yyyy-MM-dd date and rewrites it as a two-digit day, the month's short
        // name in the default locale and a four-digit year; on ParseException only the stack trace
        // is printed.
        try {
            val date = dateFormat.parse(date2)
// the date format you want to display it in
            val mNewDateFormat = SimpleDateFormat("dd MMM yyyy")
            val newDateString = mNewDateFormat.format(date)
           tvDate.text =newDateString
            println("Date is: $date")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
    interface OnSubscribeClick {
        fun onSubscribeClick(listPosition: Int,id:String,type:String)
    }
}
