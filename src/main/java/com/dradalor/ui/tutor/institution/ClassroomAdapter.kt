/*
 * Shows each classroom entry's name in a row of row_classroom and forwards taps on its edit, view
 * and delete icons to the OnEditClick callback. Each callback gets the row position and the
 * entry's id as a string. The edit callback also gets the class name. The list is read at bind
 * time and again when an icon is tapped, using the position captured when the row was bound.
 */
package com.dradalor.ui.tutor.institution

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.MyClassListResponse
import com.dradalor.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.row_classroom.view.*

class ClassroomAdapter(private val mActivity: Context, private val mModel: List<MyClassListResponse.Data?>,val onEditClick: OnEditClick) : RecyclerView.Adapter<ClassroomAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_classroom, parent, false)
        return MyViewHolder(view)
    }

      @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        with(holder.itemView){

            // A null entry or class name sets null text, which a TextView shows as empty.
            tv_class_name.text=mModel.get(listPosition)?.className

            img_edit.setSafeOnClickListener {
                // `toString()` on a null id or name gives the text "null", not an empty string.
                onEditClick.onEditClick(listPosition,mModel[listPosition]?.id.toString(),mModel[listPosition]?.className.toString())
            }
            img_view.setSafeOnClickListener {
                onEditClick.onViewClick(listPosition,mModel[listPosition]?.id.toString())
            }
            img_delete.setSafeOnClickListener {
                onEditClick.onDeleteClick(listPosition,mModel[listPosition]?.id.toString())
            }
        }
    }

    override fun getItemCount(): Int {
        // Null entries count as rows too.
        return mModel.size
    }

}
