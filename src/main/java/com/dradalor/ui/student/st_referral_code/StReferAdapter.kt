/*
 * Binds each coin-history entry to a row_coin_history row, showing the coin amount plus a title
 * and colour chosen from the entry's type. The list is fixed when the adapter is built, and the
 * item count always equals its size.
 */
package com.dradalor.ui.student.st_referral_code

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.CoinHistoryResponse
import kotlinx.android.synthetic.main.row_coin_history.view.*

class StReferAdapter(
    private val mActivity: Context,
    private val mModel: List<CoinHistoryResponse.Data>
) : RecyclerView.Adapter<StReferAdapter.MyViewHolder>() {
    // Holds no view references; onBindViewHolder reaches the row's views through synthetic lookups
    // on itemView.
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        /**
         * Inflated with attachToRoot false because RecyclerView attaches the row itself.
         */
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_coin_history, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        with(holder.itemView) {
            val item = mModel[listPosition]
            item?.let {
                // The coin text is set for every entry, before the type decides the title and
                // colour.
                tv_coins.text = it.coin
                // Matching is case-sensitive because ignoreCase is false, so "Purchase" matches no
                // branch. purchase and student both show green amounts with fixed titles, while
                // spend shows red with the entry's own title. Any other type sets neither, so the
                // row keeps whatever the view already shows.
                when {
                    it.type.equals("purchase", false) -> {
                        tv_coins.setTextColor(Color.parseColor("#87d288"))
                        tv_coin_refer.setTextColor(Color.parseColor("#87d288"))
                        tv_file_name1.text = "Buy Coins"
                    }
                    it.type.equals("student", false) -> {
                        tv_file_name1.text = "Earn Coins"
                        tv_coins.setTextColor(Color.parseColor("#87d288"))
                        tv_coin_refer.setTextColor(Color.parseColor("#87d288"))
                    }

                    it.type.equals("spend", false) -> {
                        tv_file_name1.text = it.title
                        tv_coins.setTextColor(Color.parseColor("#ff0000"))
                        tv_coin_refer.setTextColor(Color.parseColor("#ff0000"))
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }
}
