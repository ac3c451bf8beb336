/*
 * Shows each string of mModel as a row_std row titled with that string, and passes a tap on the
 * row's ll_main to onStdClick with the row position, the string and an empty third argument. The
 * divider v1 is hidden on the last row and shown on the others.
 */
package com.dradalor.ui.student.st_calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.ui.sign_up.OnStdClick
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import java.util.ArrayList

class TypeAdapter(
    private val mActivity: Context,
    private val mModel: ArrayList<String>,
    private val onStdClick: OnStdClick,
) : RecyclerView.Adapter<TypeAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        /**
         * attachToRoot is false because the RecyclerView adds the row itself; parent is still
         * passed so the row's layout params apply.
         */
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_std, parent, false)
        return MyViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        
        val itemView = holder.itemView
        val s = mModel[listPosition]
        
        itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = s
        itemView.findViewById<LinearLayout>(R.id.ll_main).setSafeOnClickListener {
            onStdClick.onStdClick(listPosition, s, "")
        }
        // Hide the divider below the last row
        if (listPosition == mModel.size - 1) {
            itemView.findViewById<View>(R.id.v1).gone()
        } else {
            // Rows are recycled, so a row that was last earlier must get its divider back here.
            itemView.findViewById<View>(R.id.v1).visible()
        }
    }
    
    override fun getItemCount(): Int {
        return mModel.size
    }
}
