/*
 * Binds a list of ShowParentResponse.Data into row_tutor rows, each with a name, a first-letter
 * badge on a randomly coloured oval, and a hidden options card of four yes/no checkbox pairs. At
 * most one row is expanded at a time, tracked by selected. A row tap toggles that selection,
 * copies the row's checkboxes into the companion holders, rebinds every row and reports
 * onItemClick. Ticks made in the expanded row reach OnCheckClick as "yes", "no" or "" per
 * category. isClick, together with each holder's boundPosition, decides when a rebind reloads
 * saved states from the model over the boxes.
 */
package com.dradalor.ui.student.edit_add_paremt

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.data.models.ShowParentResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_tutor.view.*

import java.util.Random

/**
 * mModel is read by index on each bind and is never changed here; onCheckClick receives every row
 * tap and every tick.
 */
class ParentsAdapter(
        private val mActivity: Context,
        private val mModel: List<ShowParentResponse.Data>,
        val onCheckClick: OnCheckClick,
) : RecyclerView.Adapter<ParentsAdapter.MyViewHolder>() {

    /**
     * Static holders for the checkboxes of the last clicked row, so they can be reached without an
     * adapter instance. EditAddParentActivity clears them when it is destroyed.
     */
    companion object{
        var chkToDoYes: CheckBox?=null
        var chkToDoNo: CheckBox?=null
        var chkCalYes: CheckBox?=null
        var chkCalNo: CheckBox?=null
        var chkCoinYes: CheckBox?=null
        var chkCoinNo: CheckBox?=null
        var chkClassYes: CheckBox?=null
        var chkClassNo: CheckBox?=null

    }
    /**
     * -1 means no row is expanded; any other value is the list position whose options card is
     * shown. Because all rows share this one field, selecting a row also collapses the one
     * selected before.
     */
    var selected = -1
    /**
     * Host callbacks: id is the row's id as text, and status is "yes" or "no" when that box
     * becomes ticked, and "" when a box of the pair is unticked.
     */
    interface OnCheckClick{
        fun onItemClick(listPosition: Int,id:String)
        fun onToDoClick(listPosition: Int,status:String,id: String)
        fun onCalendarClick(listPosition: Int,status:String,id: String)
        fun onCoin(listPosition: Int,status:String,id: String)
        fun onClassroom(listPosition: Int,status:String,id: String)
    }
    /**
     * Set by the first row tap and never reset here. While false, every bind reloads the saved
     * states; afterwards only binds that move a holder to a different position do.
     */
    var isClick = false
    override fun getItemCount(): Int {
        return mModel.size
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** The list position this holder was last bound to, or -1 before its first bind. */
        var boundPosition = -1
    }

    /**
     * Inflates row_tutor with attachToRoot false, since RecyclerView adds the view to the parent
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_tutor, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        with(holder) {
            mModel[listPosition]?.run {
                itemView.ll_parents.setSafeOnClickListener {
                    // These views are looked up at tap time, so the companion holds the checkboxes
                    // of whichever row was tapped last, even when that tap collapsed it.
                    chkToDoYes = itemView.findViewById(R.id.chk_to_do_list_yes)
                    chkToDoNo = itemView.findViewById(R.id.chk_to_do_list_no)
                    chkCalYes = itemView.findViewById(R.id.chk_calendar_yes)
                    chkCalNo = itemView.findViewById(R.id.chk_calendar_no)
                    chkCoinYes = itemView.findViewById(R.id.chk_coin_yes)
                    chkCoinNo = itemView.findViewById(R.id.chk_coin_no)
                    chkClassYes = itemView.findViewById(R.id.chk_classroom_yes)
                    chkClassNo = itemView.findViewById(R.id.chk_classroom_no)
                    isClick = true
                    // Example: with row 2 expanded, tapping row 2 sets -1 and collapses it, while
                    // tapping row 5 sets 5 and moves the expansion there.
                    selected = if (selected == listPosition) -1 else listPosition
                    // Rebinding every row makes each one re-check selected, so the clicked row
                    // shows its options unless it was already expanded, and all other rows hide theirs.
                    notifyDataSetChanged()
                    // id.toString() sends the id as text, so a null id would arrive as "null".
                    onCheckClick.onItemClick(listPosition, id.toString())
                }

                itemView.tv_parents_name.text = name
                // A null name shows the text "null"; an empty name shows nothing.
                itemView.tv_first_letter.text = name?.take(1).toString()
                // take(0) always gives an empty string, so this logs an empty message, or "null"
                // when name is null.
                Log.e("first", name?.take(0).toString())
                // Saved access states are applied until a row has been clicked, and after that
                // only when this holder last showed another row: a row keeps the ticks made in it,
                // and no row shows another row's ticks. Old listeners are detached first, so the
                // reset reports nothing.
                if (!isClick || boundPosition != listPosition){
                    // Recording the position here is what lets a later rebind of the same row skip
                    // the reload and keep the user's ticks.
                    boundPosition = listPosition
                    listOf(itemView.chk_to_do_list_yes, itemView.chk_to_do_list_no, itemView.chk_calendar_yes, itemView.chk_calendar_no,
                        itemView.chk_coin_yes, itemView.chk_coin_no, itemView.chk_classroom_yes, itemView.chk_classroom_no)
                        .forEach { it.setOnCheckedChangeListener(null) }
                    // All eight are cleared before reloading, so a recycled holder cannot carry
                    // ticks from its previous row into a pair whose saved value matches neither
                    // branch below.
                    itemView.chk_to_do_list_yes.isChecked = false
                    itemView.chk_to_do_list_no.isChecked = false
                    itemView.chk_calendar_yes.isChecked = false
                    itemView.chk_calendar_no.isChecked = false
                    itemView.chk_coin_yes.isChecked = false
                    itemView.chk_coin_no.isChecked = false
                    itemView.chk_classroom_yes.isChecked = false
                    itemView.chk_classroom_no.isChecked = false
                    // Any value other than "yes" or "no", including null, leaves both boxes of
                    // that pair unchecked.
                    if (toDoList.equals("yes")){
                        itemView.chk_to_do_list_yes.isChecked =true
                    }else if (toDoList.equals("no")) {
                        itemView.chk_to_do_list_no.isChecked = true
                    }
                    if (celender.equals("yes")){
                        itemView.chk_calendar_yes.isChecked =true
                    }else if (celender.equals("no")) {
                        itemView.chk_calendar_no.isChecked = true
                    }
                    if (coin.equals("yes")){
                        itemView.chk_coin_yes.isChecked =true
                    }else if (coin.equals("no")) {
                        itemView.chk_coin_no.isChecked = true
                    }
                    if (classroom.equals("yes")){
                        itemView.chk_classroom_yes.isChecked =true
                    }else if (classroom.equals("no")) {
                        itemView.chk_classroom_no.isChecked = true
                    }
                }
                if (selected == listPosition) {
                    // Tapping the expanded row again clears selected, which collapses it.
                    itemView.cv_option.visible()

                    // Listeners are attached only in the expanded row, and only after the state
                    // load above, so loading saved states never calls the host. Each pair stays
                    // mutually exclusive: ticking yes first unticks no, whose own listener then
                    // reports "", and only then is "yes" reported. Example: with calendar showing
                    // no, the user ticks yes, and onCalendarClick gets "" and then "yes", so yes
                    // is the final status.
                    itemView.chk_calendar_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_calendar_no.isChecked = false
                            onCheckClick.onCalendarClick(listPosition,"yes",id.toString())
                        }else{
                            onCheckClick.onCalendarClick(listPosition,"",id.toString())
                        }
                    }
                    itemView.chk_calendar_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_calendar_yes.isChecked = false
                            onCheckClick.onCalendarClick(listPosition,"no",id.toString())
                        }else{
                            onCheckClick.onCalendarClick(listPosition,"",id.toString())
                        }
                    }
                    // The to-do pair uses the same exclusive scheme as calendar and reports
                    // through onToDoClick.
                    itemView.chk_to_do_list_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_to_do_list_no.isChecked = false
                            onCheckClick.onToDoClick(listPosition,"yes",id.toString())
                        }else{
                            onCheckClick.onToDoClick(listPosition,"",id.toString())
                        }
                    }
                    itemView.chk_to_do_list_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_to_do_list_yes.isChecked = false
                            onCheckClick.onToDoClick(listPosition,"no",id.toString())

                        }else{
                            onCheckClick.onToDoClick(listPosition,"",id.toString())

                        }
                    }
                    // The coin pair uses the same scheme and reports through onCoin.
                    itemView.chk_coin_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_coin_no.isChecked = false
                            onCheckClick.onCoin(listPosition,"yes",id.toString())
                        }else{
                            onCheckClick.onCoin(listPosition,"",id.toString())

                        }
                    }
                    itemView.chk_coin_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_coin_yes.isChecked = false
                            onCheckClick.onCoin(listPosition,"no",id.toString())

                        }else{
                            onCheckClick.onCoin(listPosition,"",id.toString())

                        }
                    }

                    // The classroom pair uses the same scheme and reports through onClassroom.
                    itemView.chk_classroom_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_classroom_no.isChecked = false
                            onCheckClick.onClassroom(listPosition,"yes",id.toString())
                        }else{
                            onCheckClick.onClassroom(listPosition,"",id.toString())

                        }
                    }
                    itemView.chk_classroom_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked){
                            itemView.chk_classroom_yes.isChecked = false
                            onCheckClick.onClassroom(listPosition,"no",id.toString())

                        }else{
                            onCheckClick.onClassroom(listPosition,"",id.toString())

                        }
                    }

                } else {
                    // Collapsed rows only hide the card; listeners from an earlier expanded bind
                    // are neither added nor removed here.
                    itemView.cv_option.gone()
                }

                // A colour is drawn anew on every bind, so a row's badge colour changes whenever
                // it rebinds, including after any row tap, since a tap rebinds all rows.
                // Color.parseColor throws IllegalArgumentException for an entry it cannot parse.
                val colors = itemView.context.resources.getStringArray(R.array.colors)
                // nextInt(colors.size) gives an index from 0 to size-1; an empty array would make
                // it throw.
                val rnd = Random()
                val color = Color.parseColor(colors[rnd.nextInt(colors.size)])
                // The chosen colour fills an oval GradientDrawable, which becomes ll_tutor's
                // background.
                val shape = GradientDrawable()
                shape.setColor(color)
                shape.shape = GradientDrawable.OVAL
                itemView.ll_tutor.background = shape




            }
        }
    }
}
