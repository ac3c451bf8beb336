/*
 * Shows exam names as a RecyclerView list of row_std rows. A tap on a row reports that exam's
 * position, id, name and date, all as strings, through OnExamClick. A divider separates the rows
 * and is left off after the last one.
 */
package com.dradalor.ui.student.own_exam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.OwnExamListResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_std.view.*

class OwnExamListAdapter(
    private val mActivity: Context,
    private val mModel: List<OwnExamListResponse.Data>,
    private val onExamClick: OnExamClick
) : RecyclerView.Adapter<OwnExamListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val listItem =
            LayoutInflater.from(parent.context).inflate(R.layout.row_std, parent, false)
        return MyViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val holderView: View = holder.itemView
        val data = mModel[listPosition]

        if (data != null) {
            holderView.tvTitle.text = data.examName

            holderView.ll_main.setSafeOnClickListener {
                // Each field goes through toString, so a null field reaches the listener as the
                // text "null".
                onExamClick.onExamClick(listPosition,data.id.toString(),data.examName.toString(),data.examDate.toString())
            }
            // The divider v1 is hidden only on the last row. With three items, position 2 hides it
            // and positions 0 and 1 show it. Both branches are set because recycled rows keep
            // their last visibility.
            if (listPosition == mModel.size - 1) {
                gone(holderView.v1)
            } else {
                visible(holderView.v1)
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    interface OnExamClick {
        /**
         * The listener gets the row position plus the exam's id, name and date, all already
         * converted to strings.
         */
        fun onExamClick(listPosition: Int, id: String, name: String, date: String,)
    }
}
