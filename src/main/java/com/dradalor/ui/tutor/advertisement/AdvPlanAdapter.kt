/*
 * Shows advertisement plan entries as RecyclerView rows built from the row_std layout, with each
 * entry's days as the title. Tapping a row hands the position and the entry's days, amount and id
 * to the OnPlanClick callback, so the host screen decides what choosing a plan does.
 */
package com.dradalor.ui.tutor.advertisement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.AdvPlanResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_std.view.*

class AdvPlanAdapter(private val mActivity: Context, private val mModel: List<AdvPlanResponse.Data>, private val onPlanClick: OnPlanClick) : RecyclerView.Adapter<AdvPlanAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Inflates row_std against the parent without attaching it, because RecyclerView attaches the
    // row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_std, parent, false)
        return  MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        holder.itemView.apply {
            val data = mModel[listPosition]

            data?.let {
                tvTitle.text = it.days

                ll_main.setSafeOnClickListener {
                    // Each field goes through toString(), so a null field reaches the callback as
                    // the text "null".
                    onPlanClick.onPlanClick(listPosition, data.days.toString(), data.amount.toString(), data.id.toString())
                }

                // The last row has no divider
                if (listPosition == mModel.size -1){
                    // With three plans, only position 2 hides v1; the else branch must restore
                    // visibility because a recycled row may still have it hidden.
                    v1.gone()
                } else {
                    v1.visible()
                }

            }


        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    interface OnPlanClick{
        fun onPlanClick(listPosition: Int, days: String, amount: String, id: String)
    }
}
