/*
 * Shows a list of StdResponse.Data entries as row_std rows in a RecyclerView, with each entry's
 * standard in tvTitle. Tapping a row's ll_main passes its position, standard and id to the
 * OnStdClick callback given to the constructor.
 */
package com.dradalor.ui.sign_up

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.StdResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_std.view.*

class StdAdapter(
    private val mActivity: Context,
    private val mModel: List<StdResponse.Data>,
    private val onStdClick: OnStdClick
) : RecyclerView.Adapter<StdAdapter.MyViewHolder>() {

    // inflating recycler item view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_std, parent, false)
        )
    }

    // binding view

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val v = holder.itemView

        //set data to view
        val data = mModel[listPosition]

        if (data != null) {
            v.tvTitle.text = data.standard
            v.ll_main.setSafeOnClickListener {
                // The standard and id values pass through toString(), so a null value arrives as
                // the text "null".
                onStdClick.onStdClick(
                    listPosition,
                    data.standard.toString(),
                    data.id.toString()
                )
            }
            // Only position size - 1 calls gone() on v1. Every other row calls visible(), because
            // a recycled holder keeps the state from its previous bind. With 3 items, only
            // position 2 is the last.
            if (listPosition == (mModel.size - 1)) {
                v.v1.gone()
            } else {
                v.v1.visible()
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
