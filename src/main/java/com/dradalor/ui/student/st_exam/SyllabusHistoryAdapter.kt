/*
 * Lists syllabus files in rows that show only the last path segment of each stored syllabus value.
 * Tapping a row's card opens ViewUploadFileActivity through start2 with the full syllabus value,
 * passing false as the second argument.
 */
package com.dradalor.ui.student.st_exam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.SyllabusHistoryResponse
import com.dradalor.ui.student.ViewUploadFileActivity
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.start2
import kotlinx.android.synthetic.main.row_file.view.*

class SyllabusHistoryAdapter(
    private val mActivity: Context,
    private val mModel: List<SyllabusHistoryResponse.Data>

) : RecyclerView.Adapter<SyllabusHistoryAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_file, parent, false)
        return MyViewHolder(view)

    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val itemView = holder.itemView
        // Rows index straight into the list given at construction; nothing in this adapter
        // replaces or changes that list.
        val item = mModel[listPosition]
        item?.let {
            // Shows the part after the last "/". With no slash, lastIndexOf returns -1 and the
            // whole string is shown. A null syllabus throws here, and the name text is
            // cleared.
            try {
                val url: String = it.syllabus!!
                val i = url.lastIndexOf("/")
                val str = url.substring(i + 1)

                itemView.tv_file_name.text =str

            } catch (e: Exception) {
                itemView.tv_file_name.text = ""
            }

            // The string template turns a null syllabus into the text "null", so the activity
            // still starts even when the file name was cleared above.
            itemView.cv_file.setSafeOnClickListener {
                mActivity.start2(
                    ViewUploadFileActivity.getStartIntent(
                        mActivity,
                        "${item.syllabus}"
                    ),
                    false
                )
            }
        }
    }

    override fun getItemCount(): Int = mModel.size
}
