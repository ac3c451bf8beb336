/*
 * Shows to-do rows with the type, description, date, time, status and priority, and reports taps
 * and long presses through OnToDoClick. Each holder records the layout's own background and
 * colours when it is created, before any bind. onBindViewHolder applies the item's priorityColor
 * to the side bar, both labels and their icons. If any step fails, it puts back the recorded
 * state, so a recycled row never keeps the previous item's colours. Known priority codes are then
 * replaced with readable labels.
 */
package com.dradalor.ui.student.st_to_do_list

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.ToDoListResponse
import com.dradalor.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.row_st_to_do_list.view.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class StToDoAdapter(
    private val mActivity: Context,
    private val mModel: List<ToDoListResponse.Data>,
    val onToDoClick: OnToDoClick
) :
    RecyclerView.Adapter<StToDoAdapter.MyViewHolder>() {

    /**
     * These are read when the holder is created, because later binds overwrite the same views and
     * would hand back a previous item's colours.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Keeps the constant state rather than the drawable itself, because setBackgroundColor
         * replaces the background and newDrawable builds a fresh copy. A layout with no background
         * leaves this null, and the reset then clears the bar background.
         */
        val defaultBarState = itemView.view_to_do.background?.constantState
        val defaultStatusTint = itemView.tv_status.backgroundTintList
        val defaultTaskTint = itemView.tv_task_status.backgroundTintList
        val defaultStatusColors = itemView.tv_status.textColors
        val defaultTaskColors = itemView.tv_task_status.textColors
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_st_to_do_list, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Rewrites text that starts with yyyy-MM-dd as day-month-year digits joined by dashes, using
     * the device zone and locale. Text that does not parse gives an empty string.
     */
    fun setDate(date2: String):String {
        try {
            val inputFormatter = SimpleDateFormat("yyyy-MM-dd")
            val date = inputFormatter.parse(date2)
            val outputFormatter = SimpleDateFormat("dd-MM-yyyy")
            val output = outputFormatter.format(date)
            println("Date is: $date")
            return output
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return ""
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val itemView = holder.itemView

        val data = mModel[listPosition]

        if (data != null) {

            itemView.tv_task_status.text = data.priority
            itemView.tv_title.text = data.taskType
            itemView.tv_desc.text = data.description
            // A null date becomes the text "null" through toString and is shown empty.
            itemView.tv_date.text= setDate(data.date.toString())
            itemView.tv_status.text= data.status
            itemView.tv_time.text= data.time


            // A null or malformed priorityColor throws inside this block and is swallowed. The row
            // falls back to its layout colours, and the remaining steps are skipped.
            try{

            // Builds a faint version of the same colour by adding alpha 1A, which is 26 of 255, so
            // "#FF5722" gives "#1AFF5722". A colour that already has eight hex digits ends up with
            // ten here. parseColor then fails on the tint after the bar below has already been
            // coloured.
            var bg = "#1A"+data.priorityColor?.replace("#","")

            itemView.view_to_do.setBackgroundColor(Color.parseColor(data.priorityColor))
            itemView.tv_status.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bg)));
            itemView.tv_task_status.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bg)));
            itemView.tv_status.setTextColor(Color.parseColor(data.priorityColor));
            itemView.tv_task_status.setTextColor(Color.parseColor(data.priorityColor));


            setTextViewDrawableColor(itemView.tv_status,Color.parseColor(data.priorityColor!!))
            setTextViewDrawableColor(itemView.tv_task_status,Color.parseColor(data.priorityColor))

            } catch (e : Exception){
                // Every property the try block can change is set back, because the failure may
                // come after some steps ran, or the holder may still show an earlier item's
                // colours.
                itemView.view_to_do.background = holder.defaultBarState?.newDrawable()
                itemView.tv_status.backgroundTintList = holder.defaultStatusTint
                itemView.tv_task_status.backgroundTintList = holder.defaultTaskTint
                itemView.tv_status.setTextColor(holder.defaultStatusColors)
                itemView.tv_task_status.setTextColor(holder.defaultTaskColors)
                itemView.tv_status.compoundDrawablesRelative.forEach { it?.clearColorFilter() }
                itemView.tv_task_status.compoundDrawablesRelative.forEach { it?.clearColorFilter() }
            }


            // Overwrites the label set from priority above only for these five exact,
            // case-sensitive codes. Any other value stays shown as received.
            if (data.priority.equals("none")) {

                itemView.tv_task_status.text ="None"

            } else if (data.priority.equals("imp_urgent")) {

                itemView.tv_task_status.text ="Important, Urgent"


            } else if (data.priority.equals("notimp_urgent")) {

                itemView.tv_task_status.text ="Not Important, Urgent"

            } else if (data.priority.equals("imp_noturgent")) {

                itemView.tv_task_status.text ="Important, Not Urgent"


            } else if (data.priority.equals("notimp_noturgent")) {

                itemView.tv_task_status.text ="Not Important, Not Urgent"

            }


        itemView.cv_to_do.setSafeOnClickListener {
            onToDoClick.onToDoClick(listPosition, mModel[listPosition]!!)
        }


            itemView.cv_to_do.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // Returning true consumes the long press, so the tap callback above does not
                    // also fire for it.
                    onToDoClick.onToDoItemClick(listPosition, data.id.toString())
                    return true
                }
            })
        }
    }

    /***
     * Tints every compound drawable of the text view with the given color.
     *
     * @param textView
     * @param color
     */
    private fun setTextViewDrawableColor(textView: TextView, color: Int) {
        // Calls mutate first so the filter changes only this view's icon and not others that share
        // its state. SRC_IN keeps each icon's shape and replaces its colour.
        for (drawable in textView.compoundDrawablesRelative) {
            drawable?.mutate()
            drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
    /**
     * Here color is a colour resource id resolved through mActivity, not a colour value. The tint
     * goes onto a wrapped, mutated copy of the text view's background.
     */
    private  fun setTintColor(textView: TextView,color: Int){

        var wrappedDrawable = DrawableCompat.wrap(textView.background);
        wrappedDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(mActivity, color));
    }

    /**
     * Reads "HH:mm" as UTC on the epoch day and prints it in the device zone as a 12-hour time with
     * AM/PM, e.g. "14:30" at UTC+0 gives "02:30 PM".
     */
    fun getUTCTOLOCALFromServer(originalString : String?): String {
        try {
            val inputFormatter = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            inputFormatter .timeZone = TimeZone.getTimeZone("UTC")
            val date = inputFormatter.parse(originalString)

            val outputFormatter = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            val output = outputFormatter.format(date)
            println(
                """
                
                $output
                
                """.trimIndent()
            )
            return output
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return ""
    }


    /**
     * Repeats getUTCTOLOCALFromServer step for step, so both give the same result for the same
     * input. That includes an empty string when the text is not in HH:mm form.
     */
    fun getUTCTOLOCALFromServer1(originalString : String?): String {
        try {
            val inputFormatter = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            inputFormatter .timeZone = TimeZone.getTimeZone("UTC")
            val date = inputFormatter.parse(originalString)

            val outputFormatter = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
            val output = outputFormatter.format(date)
            println(
                """
                
                $output
                
                """.trimIndent()
            )
            return output

        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return ""
    }

}
