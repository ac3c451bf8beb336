/*
 * Shows a tutor's class list as rows of the row_std layout, one per item of mModel, and reports
 * taps back through the OnClassClick callback supplied by the host. Nothing in the adapter changes
 * the list or calls a notify method, so item count and binding always read the list exactly as it
 * was passed in.
 */
package com.dradalor.ui.tutor.post_st_calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.data.models.TutorClassListResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_std.view.*

class TutorClassListAdapter(
    private val mActivity: Context,
    private val mModel: List<TutorClassListResponse.Data>,
    private val onClassClick: OnClassClick
) : RecyclerView.Adapter<TutorClassListAdapter.MyViewHolder>() {
    
    // Implemented by the host; it receives the tapped row's position plus the item's id and class
    // name, both passed as strings.
    interface OnClassClick {
        fun onClassClick(listPosition: Int, id: String, title: String)
    }
    
    // The holder keeps no fields of its own; binding reaches the row's views through the synthetic
    // accessors on itemView.
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.row_std, parent, false)
        return MyViewHolder(view)
    }

    // The click lambda captures listPosition and model when the row is bound, so a tap reports the
    // values from that row's latest bind.
    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        with(holder.itemView) {
            val model = mModel[listPosition]
            model?.let {
                tvTitle.text = model.className
    
                ll_main.setSafeOnClickListener {
                    onClassClick.onClassClick(listPosition, "${model.id}", "${model.className}")
                }
                
                // Hide the divider below the last row
                if (listPosition == mModel.size-1) v1.gone() else v1.visible()
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }
}
