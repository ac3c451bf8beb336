/*
 * Keeps a growable list of FileModel items shown as row_file rows, each with a title and a close
 * button. addAll appends items and clear empties the list. A close tap first reports the row's
 * position to OnExamClick.onCloseClick and then removes that item and redraws the list.
 */
package com.dradalor.ui.student.st_exam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.row_file.view.*

class FileAdapter(
    private val mActivity: Context,
    val onExamClick: OnExamClick
) : RecyclerView.Adapter<FileAdapter.MyViewHolder>() {

    private var mModel: ArrayList<FileModel> = ArrayList()

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_file, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        with(holder.itemView) {


            val model = mModel[listPosition]

            tv_file_name.text = model.title

            img_close.setSafeOnClickListener {
                // Reads the position at tap time because earlier removals shift rows after
                // binding; NO_POSITION means the row is detached and the tap is ignored.
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setSafeOnClickListener
                // Called before removal, so the index still points at the closed item.
                onExamClick.onCloseClick(pos)
                // The closed row leaves the list.
                mModel.removeAt(pos)
                notifyDataSetChanged()
            }

        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    fun addAll(mData: ArrayList<FileModel>?) {
        // A null argument throws NullPointerException.
        mModel.addAll(mData!!)
        notifyItemInserted(mModel.size - 1)
        notifyDataSetChanged()
    }

    fun clear() {
        mModel.clear()
        notifyDataSetChanged()
    }

}
