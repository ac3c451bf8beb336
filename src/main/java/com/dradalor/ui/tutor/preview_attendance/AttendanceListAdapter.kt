/*
 * Fills a RecyclerView with one row per student in an attendance response, using the
 * row_student_list layout. onCreateViewHolder inflates a row, and onBindViewHolder fills it with
 * the phone number, name, profile image and a Present/Absent label for the student at that
 * position. getItemCount gives the fixed list's size. The holder keeps no fields of its own, so
 * each bind finds its views through synthetic accessors on itemView.
 */
package com.dradalor.ui.tutor.preview_attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.AttendanceResponse

import kotlinx.android.synthetic.main.row_student_list.view.*

class AttendanceListAdapter(
    private val mActivity: Context,
    private val mModel: List<AttendanceResponse.Data.Student>,
    ) : RecyclerView.Adapter<AttendanceListAdapter.MyViewHolder>() {

    companion object {
        var tvStatus: TextView? = null
    }



    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val bindingHolder = holder.itemView
        mModel[listPosition]?.let {
            bindingHolder.tv_phone_no.text=it.mobile
            bindingHolder.tv_user_name.text=it.name
                Glide.with(mActivity).load("${it.profileImage}").into(bindingHolder.img_student_profile)
            // Only the exact string "0" shows Absent; any other value, null included, shows
            // Present.
            if(it.attendenceStatus=="0"){
                bindingHolder.tv_status.text="Absent"
            }else{
                bindingHolder.tv_status.text="Present"
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding: View =
                LayoutInflater.from(parent.context).inflate(R.layout.row_student_list, parent, false)
        return MyViewHolder(binding)
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface  OnClassStatusClick{
        fun onStatusClick(listPosition:Int,id: String,title: String,tvStatus:TextView)

    }
}
