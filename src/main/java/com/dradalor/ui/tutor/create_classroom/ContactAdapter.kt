/*
 * Supplies a RecyclerView with rows inflated from row_contact, inflated without attaching to the
 * parent so that RecyclerView can add them itself. The adapter holds no data of its own: its row
 * count is fixed at two, and binding writes nothing into the rows.
 */
package com.dradalor.ui.tutor.create_classroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R

class ContactAdapter(private val mActivity: Context) :
        RecyclerView.Adapter<ContactAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_contact, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {


        }
    }

    override fun getItemCount(): Int {
        return 2
    }
}
