/*
 * Lists exam mark entries in a RecyclerView, one row_exam row per item, and reports delete taps
 * through OnDelClick. onBindViewHolder fills the exam name, a formatted date and the marks, grade
 * and remark fields. setDate reformats the stored date text for display.
 */
package com.dradalor.ui.student.own_exam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.ExamMarksResponse
import com.dradalor.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.row_exam.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ExamMarkAdapter(
    private val mActivity: Context,
    private val mModel: List<ExamMarksResponse.Data>,
    val onDelClick : OnDelClick
) : RecyclerView.Adapter<ExamMarkAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val listItem =
            LayoutInflater.from(parent.context).inflate(R.layout.row_exam, parent, false)
        return MyViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val holderView: View = holder.itemView
        val data = mModel[listPosition]

        if (data != null) {
            holderView.tv_exam_name.text = data.examName
            holderView.tv_exam_date.text = setDate(data.examDate.toString())
            // setText runs on every bind, so a recycled row's fields are overwritten with this
            // item's values.
            holderView.edt_marks.setText(data.marks)
            holderView.edt_grade.setText(data.grade)
            holderView.edt_remarks.setText(data.remark)

            holderView.tv_delete.setSafeOnClickListener {
                // The tapped row's position and id go to the listener, which is left to remove the
                // entry from the list.
                onDelClick.onDelClick(listPosition,data.id.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    interface OnDelClick {
        fun onDelClick(listPosition: Int,id:String)
    }

    /**
     * Turns yyyy-MM-dd text into dd MMM yyyy, with the month name taken from the device default
     * locale. Text that does not parse returns an empty string. This includes the "null" produced
     * when examDate is null.
     */
    fun setDate (date : String) : String
    {
        var outputDateStr = ""
        val inputFormat = SimpleDateFormat("yyyy-MM-dd")

        try {
            val date: Date = inputFormat.parse(date)
            val outputFormat = SimpleDateFormat("dd MMM yyyy")
            outputDateStr  = outputFormat.format(date)
            println("Date is: " + date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return outputDateStr
    }
}
