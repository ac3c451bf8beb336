/*
 * Lists students from a ClassStudentResponse in row_std rows and forwards row taps to an
 * OnStudentClick, passing the position, name and id as strings. For a non-null entry, each bind
 * sets the title, click handler and divider together. A null entry gets a blank title and no click
 * handler. That clears any text and handler left from an earlier bind, since RecyclerView reuses
 * row views.
 */
package com.dradalor.ui.tutor.exam_result

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible

import com.dradalor.R

import kotlinx.android.synthetic.main.row_std.view.*

class ClassStudentAdapter(
    private val mActivity: Context,
    private val mModel: List<ClassStudentResponse.Data?>,
    private val onStudentClick: OnStudentClick
) : RecyclerView.Adapter<ClassStudentAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_std, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {
            val data = mModel[listPosition]
            if (data != null) {

                tvTitle.text = data.studentName

                ll_main.setSafeOnClickListener {
                    onStudentClick.onStudentClick(
                        listPosition,
                        data.studentName.toString(),
                        data.studentId.toString()
                    )
                }

                // no divider under the last row
                if (listPosition == mModel.size - 1) {
                    v1.gone()
                } else {
                    // Resetting to visible is needed because a reused row may have been hidden
                    // earlier as the last row. With 5 students, only position 4 hides v1.
                    v1.visible()
                }
            } else {
                tvTitle.text = ""
                ll_main.setOnClickListener(null)
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    interface OnStudentClick {
        fun onStudentClick(listPosition: Int, name: String, id: String)
    }
}
