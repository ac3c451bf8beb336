/*
 * Shows each OptionModel as a row_option row with its title. Taps on a row go to the OnClassClick
 * passed in, together with the row's position and the model's id. The list is stored by reference,
 * not copied, so the caller owns it and must notify the adapter after changing it.
 */
package com.dradalor.ui.tutor.edit_classroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R

import kotlinx.android.synthetic.main.row_option.view.*

class OptionAdapter(
    private val mActivity: Context,
    val mModel: ArrayList<OptionModel>,
    val onClassClick: OnClassClick
) :
        RecyclerView.Adapter<OptionAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_option, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {
            // The model is captured when the row is bound, so a click reports the id of the entry
            // that was bound at that moment.
            val model=mModel[listPosition]
            tv_name.text = mModel[listPosition].title
            cs_option.setOnClickListener {
                onClassClick.onClassClick(listPosition,model.id)
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    interface OnClassClick {
        fun onClassClick(listPosition: Int,id:String)
    }
}
