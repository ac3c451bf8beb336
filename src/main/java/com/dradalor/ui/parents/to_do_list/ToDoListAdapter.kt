/*
 * Supplies a RecyclerView with rows inflated from row_to_do_list. The count is fixed at 10 and
 * binding sets nothing, so every row shows the layout as inflated.
 */
package com.dradalor.ui.parents.to_do_list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R

class ToDoListAdapter(private val mActivity: Context) :
    RecyclerView.Adapter<ToDoListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        // Passing parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to RecyclerView.
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.row_to_do_list, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
    }

    override fun getItemCount(): Int {
        return 10
    }

    class  MyViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
