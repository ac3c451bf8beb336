/*
 * Lists parent entries from a fixed list, each row showing a name, a coloured letter badge and a
 * collapsible card of four yes/no access choices: calendar, classroom, coin and to-do list.
 * Tapping a row's header sets the adapter-wide selected position and rebinds every row, so at most
 * one card is open at a time. Each bind first detaches old checkbox listeners and ticks boxes from
 * the stored answers. It then locks the boxes once any answer is stored. Finally it either
 * attaches listeners that report each tick through OnCheckClick, or hides the card and clears its
 * boxes.
 */
package com.dradalor.ui.student.tutor_page

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dradalor.R
import com.dradalor.data.models.ShowParentResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import com.google.android.material.card.MaterialCardView
import java.util.Random

/**
 * The list is only read by position here; if it changes elsewhere, the adapter must be notified so
 * that getItemCount and onBindViewHolder stay in step with it.
 */
class ParentAccessAdapter(
    private val mActivity: Context,
    private val mModel: List<ShowParentResponse.Data>,
    val onCheckClick: OnCheckClick
) : RecyclerView.Adapter<ParentAccessAdapter.MyViewHolder>() {

    /**
     * Holds no view references, so every bind looks up each view again by id.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Position of the one expanded row, or -1 when all rows are collapsed; it outlives rebinding
     * and is compared with each bound position.
     */
    var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_tutor, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    /**
     * Steps run in a fixed order: detach listeners, apply stored ticks, set enabled state, then
     * expand with listeners or collapse with cleared boxes. Reordering so listeners attach before
     * the stored ticks would make every bind report answers back through OnCheckClick.
     */
    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val holderView = holder.itemView
        val data = mModel[listPosition]
        // The letter badge below takes the name's first character: a null name shows the text
        // "null", and an empty name shows an empty badge.
        if (data != null) {
            // Listeners from the row this view showed before go first, so the ticks below report
            // nothing.
            listOf(
                R.id.chk_calendar_yes, R.id.chk_calendar_no, R.id.chk_classroom_yes, R.id.chk_classroom_no,
                R.id.chk_coin_yes, R.id.chk_coin_no, R.id.chk_to_do_list_yes, R.id.chk_to_do_list_no
            ).forEach { holderView.findViewById<CheckBox>(it).setOnCheckedChangeListener(null) }
            // The tap captures listPosition from this bind; the full rebind that follows gives
            // every visible row fresh listeners with its current position.
            holderView.findViewById<LinearLayout>(R.id.ll_parents).setSafeOnClickListener {
                // Rebinding every row lets the previously selected row collapse and clear its
                // boxes in the same pass; tapping the selected row again collapses it.
                selected = if (selected == listPosition) -1 else listPosition
                notifyDataSetChanged()
            }
            (holderView.findViewById(R.id.tv_parents_name) as AppCompatTextView).text = data.name
            (holderView.findViewById(R.id.tv_first_letter) as TextView).text =
                data.name?.take(1).toString()
            Log.e("first",data.name?.take(0).toString())

            // An answer of "yes" ticks the yes box and "no" ticks the no box; any other value
            // ticks neither, and the partner box in the pair is not unticked here.
            if (data.toDoList.equals("yes")) {
                holderView.findViewById<CheckBox>(R.id.chk_to_do_list_yes).isChecked = true
            } else if (data.toDoList.equals("no")) {
                holderView.findViewById<CheckBox>(R.id.chk_to_do_list_no).isChecked = true
            }
            if (data.celender.equals("yes")) {
                holderView.findViewById<CheckBox>(R.id.chk_calendar_yes).isChecked = true
            } else if (data.celender.equals("no")) {
                holderView.findViewById<CheckBox>(R.id.chk_calendar_no).isChecked = true
            }
            if (data.coin.equals("yes")) {
                holderView.findViewById<CheckBox>(R.id.chk_coin_yes).isChecked = true
            } else if (data.coin.equals("no")) {
                holderView.findViewById<CheckBox>(R.id.chk_coin_no).isChecked = true
            }
            if (data.classroom.equals("yes")) {
                holderView.findViewById<CheckBox>(R.id.chk_classroom_yes).isChecked = true
            } else if (data.classroom.equals("no")) {
                holderView.findViewById<CheckBox>(R.id.chk_classroom_no).isChecked = true
            }
            // Options stay editable only while no access has been answered yet
            if ((!data.classroom.equals("yes") && !data.classroom.equals("no") && !data.celender.equals("yes")) && !data.celender.equals("no") && !data.coin.equals("yes") && !data.coin.equals(
                    "no"
                ) && !data.toDoList.equals("yes") && !data.toDoList.equals("no")
            ) {
                // Example: a row whose four answers are all empty keeps all eight boxes enabled,
                // while a row with only coin set to "no" disables all eight, including the three
                // unanswered pairs.
                holderView.findViewById<CheckBox>(R.id.chk_calendar_yes).isEnabled = true
                holderView.findViewById<CheckBox>(R.id.chk_calendar_no).isEnabled = true
                holderView.findViewById<CheckBox>(R.id.chk_classroom_yes).isEnabled = true
                holderView.findViewById<CheckBox>(R.id.chk_classroom_no).isEnabled = true
                holderView.findViewById<CheckBox>(R.id.chk_to_do_list_yes).isEnabled = true
                holderView.findViewById<CheckBox>(R.id.chk_to_do_list_no).isEnabled = true
                holderView.findViewById<CheckBox>(R.id.chk_coin_yes).isEnabled = true
                holderView.findViewById<CheckBox>(R.id.chk_coin_no).isEnabled = true
            } else {
                holderView.findViewById<CheckBox>(R.id.chk_calendar_yes).isEnabled = false
                holderView.findViewById<CheckBox>(R.id.chk_calendar_no).isEnabled = false
                holderView.findViewById<CheckBox>(R.id.chk_classroom_yes).isEnabled = false
                holderView.findViewById<CheckBox>(R.id.chk_classroom_no).isEnabled = false
                holderView.findViewById<CheckBox>(R.id.chk_to_do_list_yes).isEnabled = false
                holderView.findViewById<CheckBox>(R.id.chk_to_do_list_no).isEnabled = false
                holderView.findViewById<CheckBox>(R.id.chk_coin_yes).isEnabled = false
                holderView.findViewById<CheckBox>(R.id.chk_coin_no).isEnabled = false


            }
                // Listeners are attached only in the expanded row and only after the stored
                // answers are ticked, so binding itself never reaches OnCheckClick.
                if (selected == listPosition) {
                    holderView.findViewById<MaterialCardView>(R.id.cv_option).visible()
                    (holderView.findViewById(R.id.chk_calendar_yes) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->

                        if (isChecked) {
                            // Unticking the partner fires its listener first when it was ticked:
                            // with "no" ticked, tapping "yes" sends onCalendarClick with "" from
                            // the no box, then "yes" from here. If "no" was already unticked,
                            // setting it false changes nothing, and only "yes" is sent.
                            holderView.findViewById<CheckBox>(R.id.chk_calendar_no).isChecked =
                                false
                            onCheckClick.onCalendarClick(
                                listPosition, "yes",
                                data.id.toString()
                            )
                        } else {
                            // An empty status means this pair now has neither box ticked, whether
                            // the user unticked it directly or the partner box cleared it.
                            onCheckClick.onCalendarClick(
                                listPosition, "",
                                data.id.toString()
                            )
                        }
                    }
                    (holderView.findViewById(R.id.chk_calendar_no) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            holderView.findViewById<CheckBox>(R.id.chk_calendar_yes).isChecked =
                                false
                            onCheckClick.onCalendarClick(
                                listPosition,
                                "no",
                                data.id.toString()
                            )
                        } else {
                            onCheckClick.onCalendarClick(
                                listPosition, "",
                                data.id.toString()
                            )
                        }
                    }
                    (holderView.findViewById(R.id.chk_to_do_list_yes) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->

                        if (isChecked) {
                            // The to-do pair follows the calendar pattern: the partner is cleared
                            // before reporting, so one tap can emit an empty status followed by
                            // "yes" or "no".
                            holderView.findViewById<CheckBox>(R.id.chk_to_do_list_no).isChecked =
                                false
                            onCheckClick.onToDoClick(
                                listPosition,
                                "yes",
                                data.id.toString()
                            )
                        } else {
                            onCheckClick.onToDoClick(listPosition, "", data.id.toString())
                        }
                    }
                    (holderView.findViewById(R.id.chk_to_do_list_no) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            holderView.findViewById<CheckBox>(R.id.chk_to_do_list_yes).isChecked =
                                false
                            onCheckClick.onToDoClick(
                                listPosition,
                                "no",
                                data.id.toString()
                            )
                        } else {
                            onCheckClick.onToDoClick(listPosition, "", data.id.toString())
                        }
                    }
                    (holderView.findViewById(R.id.chk_coin_yes) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->

                        if (isChecked) {
                            // The coin pair works the same way; onCoin receives "", then the new
                            // answer whenever the partner box had been ticked.
                            holderView.findViewById<CheckBox>(R.id.chk_coin_no).isChecked = false
                            onCheckClick.onCoin(
                                listPosition,
                                "yes",
                                data.id.toString()
                            )
                        } else {
                            onCheckClick.onCoin(listPosition, "", data.id.toString())
                        }
                    }
                    (holderView.findViewById(R.id.chk_coin_no) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            holderView.findViewById<CheckBox>(R.id.chk_coin_yes).isChecked = false
                            onCheckClick.onCoin(
                                listPosition,
                                "no",
                                data.id.toString()
                            )
                        } else {
                            onCheckClick.onCoin(listPosition, "", data.id.toString())
                        }
                    }
                    (holderView.findViewById(R.id.chk_classroom_yes) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->

                        if (isChecked) {
                            // The classroom pair repeats the pattern through onClassroom, with
                            // each box clearing the other before its own status is sent.
                            holderView.findViewById<CheckBox>(R.id.chk_classroom_no).isChecked =
                                false
                            onCheckClick.onClassroom(
                                listPosition,
                                "yes",
                                data.id.toString()
                            )
                        } else {
                            onCheckClick.onClassroom(listPosition, "", data.id.toString())
                        }
                    }
                    (holderView.findViewById(R.id.chk_classroom_no) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            holderView.findViewById<CheckBox>(R.id.chk_classroom_yes).isChecked =
                                false
                            onCheckClick.onClassroom(
                                listPosition,
                                "no",
                                data.id.toString()
                            )
                        } else {
                            onCheckClick.onClassroom(listPosition, "", data.id.toString())
                        }

                    }
                } else {
                    // Collapsed rows hide the card and untick all eight boxes, overriding the
                    // ticks just applied from data. Listeners were removed at the top, so this
                    // clearing reports nothing, and expanding the row later ticks the stored
                    // answers again.
                    holderView.findViewById<MaterialCardView>(R.id.cv_option).gone()
                    holderView.findViewById<CheckBox>(R.id.chk_calendar_yes).isChecked=false
                    holderView.findViewById<CheckBox>(R.id.chk_calendar_no).isChecked=false
                    holderView.findViewById<CheckBox>(R.id.chk_classroom_yes).isChecked=false
                    holderView.findViewById<CheckBox>(R.id.chk_classroom_no).isChecked=false
                    holderView.findViewById<CheckBox>(R.id.chk_coin_yes).isChecked=false
                    holderView.findViewById<CheckBox>(R.id.chk_coin_no).isChecked=false
                    holderView.findViewById<CheckBox>(R.id.chk_to_do_list_yes).isChecked=false
                    holderView.findViewById<CheckBox>(R.id.chk_to_do_list_no).isChecked=false
                }
            // A fresh colour is drawn on every bind, so a row's badge colour can change whenever
            // it is rebound, including after any header tap, since that rebinds all rows.
            val r = Random()
            val array= holderView.context.resources.getStringArray(R.array.colors)
            // Every entry of R.array.colors must be a string Color.parseColor accepts, such as
            // "#RRGGBB"; any other entry throws IllegalArgumentException during binding.
            val color = Color.parseColor(array[r.nextInt(array.size)])
            val gd = GradientDrawable()
            gd.setColor(color) // Changes this drawbale to use a single color instead of a gradient
            gd.shape = GradientDrawable.OVAL
            // An oval GradientDrawable fills the bounds of ll_tutor, so the badge is a circle only
            // when that layout is square.
            holderView.findViewById<LinearLayout>(R.id.ll_tutor).background = gd

        }
    }

    /**
     * Each call carries the adapter position from the bind that attached the listener, the new
     * status ("yes", "no", or "" when neither box of the pair is ticked) and the entry id
     * converted to text.
     */
    interface OnCheckClick {
        fun onCalendarClick(listPosition: Int, status: String, id: String)
        fun onToDoClick(listPosition: Int, status: String, id: String)
        fun onClassroom(listPosition: Int, status: String, id: String)
        fun onCoin(listPosition: Int, status: String, id: String)
    }
}
