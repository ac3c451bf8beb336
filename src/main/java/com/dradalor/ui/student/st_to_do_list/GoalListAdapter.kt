/*
 * Shows goals as rows with the reward, the dream text and a reformatted achieve date, and reports
 * taps back to the caller. onCreateViewHolder inflates a row, and onBindViewHolder fills it and
 * attaches a tap listener and a long-press listener to its cs_goal view. Both listeners forward to
 * the OnGoalClick given to the constructor. A tap passes the whole item, and a long press passes
 * only its id as a string.
 */
package com.dradalor.ui.student.st_to_do_list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.row_goal.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class GoalListAdapter(
    private val mActivity: Context,
    private val mModel: List<SmartGoalListResponse.Data>,
    val onGoalClick: OnGoalClick
) :
    RecyclerView.Adapter<GoalListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return mModel.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_goal, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val itemView = holder.itemView

        val data = mModel[listPosition]

        if (data != null) {
            itemView.tv_reward.text = data.reward
            itemView.tv_title.text = data.dream
            // achieveDate goes through toString, so a null value arrives as the text "null". That
            // text fails to parse and leaves the field empty.
            itemView.tv_achieve_date.text= setDate(data.achieveDate.toString())

            itemView.cs_goal.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {

                    onGoalClick.onGoalClick(listPosition, data.id.toString())
                    // Returning true consumes the long press, so releasing the finger does not
                    // also run the tap listener below.
                    return true
                }
            })

           itemView.cs_goal.setSafeOnClickListener {
               onGoalClick.onItemClick(listPosition,data)
           }

        }
    }


    interface OnGoalClick {
        fun onItemClick(listposition: Int, data: SmartGoalListResponse.Data)
        fun onGoalClick(listPosition: Int, id: String)
    }

    /**
     * Turns text that starts with a yyyy-MM-dd date into the day, the short month name and the
     * four-digit year. Both steps use the device locale and zone, so the day does not shift. Text
     * that does not start with that pattern gives an empty string.
     */
    fun setDate(date2: String):String {
        try {
            val inputFormatter = SimpleDateFormat("yyyy-MM-dd")
            val date = inputFormatter.parse(date2)
            val outputFormatter = SimpleDateFormat("dd MMM yyyy")
            val output = outputFormatter.format(date)
            println("Date is: $date")
            return output
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return ""
    }

    /**
     * Produces the same layout as setDate but with English month names, and reads the input as
     * midnight UTC. The result is printed in the device zone, so west of UTC the day shown is one
     * earlier.
     */
    fun getUTCTOLOCALFromServer(originalString : String?): String {
        try {
            val utcTimeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            utcTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
            val gpsUTCDate = utcTimeFormat.parse(originalString)
            val gpsLocalDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
            val gpsLocalDate = gpsLocalDateFormat.format(gpsUTCDate)
            println(
                """
                
                ${gpsLocalDate}
                
                """.trimIndent()
            )
            return gpsLocalDate
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return ""
    }
}
