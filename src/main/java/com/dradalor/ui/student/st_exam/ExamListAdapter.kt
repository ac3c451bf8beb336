/*
 * Binds a fixed list of syllabus entries to row_purchase_exam rows, each showing a title and a
 * type label. Rows whose type is "paid" are tinted red and show either a coin price or a download
 * icon, depending on isDownloaded. All other types are tinted blue and always show the download
 * icon. The card, the icon and the coin area each forward the same row data to
 * OnExamClick.onDownloadClick, and the host decides whether to download or charge.
 */
package com.dradalor.ui.student.st_exam

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.SyllabusResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_purchase_exam.view.*

class ExamListAdapter(
    private val mActivity: Context,
    private val mModel: List<SyllabusResponse.Data?>,
    val onExamClick: OnExamClick
) :
    RecyclerView.Adapter<ExamListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_purchase_exam, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        with(holder.itemView) {


        val model = mModel[listPosition]
        // A null entry skips all text, styling and click wiring for that row.
        model?.let {
            tv_free.text = model.type

                tv_file_name1.text = model.title

                // Exact, case-sensitive match, so a null or differently cased type gets the free
                // styling.
                if (model.type.equals("paid")) {
                    tv_free.setTextColor(Color.parseColor("#EE4242"))
                    tv_free.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFDCDC")))
                    // Only the string "1" counts as downloaded and hides the coin price.
                    if (model.isDownloaded.equals("1")) {
                        gone(ll_coin)
                        visible(img_download)
                    } else {
                        gone(img_download)
                       tv_coins.text = model.coin
                        visible(ll_coin)
                    }
                } else {
                    tv_free.setTextColor(Color.parseColor("#7792D8"))
                    tv_free.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#DCE6FF")))
                    gone(ll_coin)
                    visible(img_download)
                }



            // Each listener captures the position and the fields at bind time, and null fields
            // reach the callback as the text "null".
            cv_exam.setSafeOnClickListener {
                onExamClick.onDownloadClick(listPosition, model.id.toString(),model.file.toString(),model.type.toString(),model.isDownloaded.toString(),model.coin.toString())
            }

            img_download.setSafeOnClickListener {
                onExamClick.onDownloadClick(listPosition, model.id.toString(),model.file.toString(),model.type.toString(),model.isDownloaded.toString(),model.coin.toString())
            }
            ll_coin.setSafeOnClickListener {
                onExamClick.onDownloadClick(listPosition, model.id.toString(),model.file.toString(),model.type.toString(),model.isDownloaded.toString(),model.coin.toString())
            }
        }
    }
}

    // Null entries are counted, so they still take up rows.
    override fun getItemCount(): Int {
        return mModel.size
    }
}
