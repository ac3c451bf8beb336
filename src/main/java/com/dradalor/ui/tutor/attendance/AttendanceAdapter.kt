/*
 * Shows a list of students as RecyclerView rows with phone number, name and a profile image loaded
 * by Glide. Tapping a row's status view stores that view in tvStatus and passes the row's
 * position, student id, name and view to the OnClassStatusClick callback, which can then update
 * that row.
 */
package com.dradalor.ui.tutor.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.utils.setSafeOnClickListener

import kotlinx.android.synthetic.main.row_student_list.view.*

class AttendanceAdapter(private val mActivity: Context, private val mModel: List<ClassStudentResponse.Data?>, val onClassStatusClick: OnClassStatusClick) : RecyclerView.Adapter<AttendanceAdapter.MyViewHolder>() {
    // Status view of the row that was tapped last
    var tvStatus: TextView? = null

    // The callback gets the tapped row's status TextView as well as its data, so it can change
    // that row directly.
    interface OnClassStatusClick {
        fun onStatusClick(listPosition: Int, id: String, title: String, tvStatus: TextView)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {
            // A null entry binds nothing, so a recycled row keeps whatever it last showed.
            mModel[listPosition]?.let { data ->
                tv_phone_no.text = data.mobile
                tv_user_name.text = data.studentName
                Glide.with(mActivity).load(data.profileImage.toString()).into(img_student_profile)
                tv_status.setSafeOnClickListener {
                    // It keeps only the most recently tapped row's view.
                    tvStatus = tv_status
                    // listPosition is the position captured when the row was bound, not when it
                    // was tapped.
                    onClassStatusClick.onStatusClick(listPosition, data.studentId.toString(), data.studentName.toString(), this.tv_status)

                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Null entries are counted, so each one still gets a row.
        return mModel.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_student_list, parent, false)
        return MyViewHolder(view)
    }
}
