/*
 * Binds a list of GradeModel entries to row_data rows in a RecyclerView, one row per entry in the
 * order of mModel. Each row shows the grade as text and tints its image with the entry's color
 * string. The list is read on each bind, so changes to mModel show only after the adapter is
 * notified.
 */
package com.dradalor.ui.student.st_exam_marks

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.ui.tutor.exam_result.GradeModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.row_data.view.*

class DataAdapter(private val mActivity: Context, val mModel: ArrayList<GradeModel>) :
    RecyclerView.Adapter<DataAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row itself.
        val messengerRow = inflater.inflate(R.layout.row_data, parent, false)
        return MyViewHolder(messengerRow)
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.tv_grade.text = mModel[listPosition].grade.toString()

        // Color.parseColor throws IllegalArgumentException if the color string is not in a format
        // it accepts, such as #RRGGBB or a named color.
        ImageViewCompat.setImageTintList(
            holder.itemView.img_data,
            ColorStateList.valueOf(Color.parseColor(mModel[listPosition].color.toString()))
        )
    }

    fun ImageView.setTint(colorRes: Int) {
        ImageViewCompat.setImageTintList(
            this,
            ColorStateList.valueOf(ContextCompat.getColor(mActivity, colorRes))
        )
    }

    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

}
