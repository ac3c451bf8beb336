/*
 * Builds one row_std row per StatusModel, and sends a tap on a row's ll_main to onStatusClick with
 * the tapped position and title. Apart from that callback, it binds the same way as the priority
 * list. Row text and divider visibility are reset on every bind, since a recycled view carries
 * state from its earlier row.
 */
package com.dradalor.ui.student.task_type

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible

class StatusAdapter(private val mActivity: Context, private val mModel: List<StatusModel>, private val onStatusClick: OnStatusClick) :
    RecyclerView.Adapter<StatusAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_std, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val view = holder.itemView
        val model = mModel[listPosition] ?: return

        if (model != null) {
            view.findViewById<AppCompatTextView>(R.id.tvTitle).text = model.title
        }

        // The lambda holds this bind's listPosition, so a rebind is needed to report a new
        // position.
        view.findViewById<LinearLayout>(R.id.ll_main).setSafeOnClickListener {
            onStatusClick.onStatusClick(listPosition, model.title.toString())
        }

        // CHECK FOR LAST POSITION.
        if (listPosition == mModel.size - 1) {
            view.findViewById<View>(R.id.v1).gone()
        } else {
            view.findViewById<View>(R.id.v1).visible()
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
