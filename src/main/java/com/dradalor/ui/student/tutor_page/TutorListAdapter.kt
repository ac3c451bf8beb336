/*
 * Shows a list of people, one row each, with a name, an initial on a colored circle and a hidden
 * panel of yes/no check boxes for calendar, to-do list, coin and classroom. At most one row is
 * expanded at a time: its index is held in selected, and a row tap toggles it and then refreshes
 * the whole list. While a row is expanded, each box reports changes through OnCheckClick with the
 * row position, a status and the item id as text. Collapsed rows drop their listeners and have
 * their boxes cleared, so a panel opens with nothing checked.
 */
package com.dradalor.ui.student.tutor_page

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.data.models.ParentListResponse
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible
import kotlinx.android.synthetic.main.row_tutor.view.*

import java.util.Random

/**
 * Items are read by position from mModel, and the adapter holds the list it was given without
 * copying it. The hosting Context is stored but not used by the binding code below.
 */
class TutorListAdapter(private val mActivity: Context,private val mModel: List<ParentListResponse.Data>,val onCheckClick: OnCheckClick) :
    RecyclerView.Adapter<TutorListAdapter.MyViewHolder>() {

    /**
     * Position of the expanded row, or -1 when no row is expanded, which is the starting state.
     */
    var selected = -1
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each callback receives the row position, the status "yes" or "no" when a box is checked or
     * an empty string when it is unchecked, and the item id converted with toString.
     */
    interface OnCheckClick {
        fun onCalendarClick(listPosition: Int,status:String,id:String)
        fun onClassroom(listPosition: Int,status:String,id:String)
        fun onCoin(listPosition: Int,status:String,id:String)
        fun onToDoClick(listPosition: Int,status:String,id:String)

    }

    /**
     * Binding runs again for each row after every notifyDataSetChanged, so the expanded or
     * collapsed state and the listeners are rebuilt from selected each time.
     */
    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {
        val model = mModel[listPosition]

        holder.itemView?.let {view->
            if (model != null) {
                view.ll_parents.setSafeOnClickListener {
                    // Example: with selected at 2, tapping row 2 sets it to -1, and tapping row 5
                    // sets it to 5. The full refresh then collapses row 2 through the else branch.
                    selected = if (selected == listPosition) -1 else listPosition
                    notifyDataSetChanged()
                }
                view.tv_parents_name.text = model.name
                // take(1) gives the first character. When name is null, toString on the null
                // result yields the text "null".
                view.tv_first_letter.text = model.name?.take(1).toString()

                Log.e("first",model.name?.take(0).toString())
                if (selected == listPosition) {
                    // Tapping the expanded row again clears selected, which collapses it.
                    view.cv_option.visible()

                    // The yes and no boxes are independent. Checking yes and then no reports "yes"
                    // and then "no", and unchecking either box reports an empty string for that
                    // category.
                    view.chk_calendar_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onCalendarClick(listPosition,"yes",model.id.toString())
                        } else {
                            onCheckClick.onCalendarClick(listPosition,"",model.id.toString())
                        }
                    }
                    view.chk_calendar_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onCalendarClick(listPosition,"no",model.id.toString())
                        } else {
                            onCheckClick.onCalendarClick(listPosition,"",model.id.toString())
                        }
                    }

                    view.chk_to_do_list_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onToDoClick(listPosition,"yes",model.id.toString())
                        } else {
                            onCheckClick.onToDoClick(listPosition,"",model.id.toString())
                        }
                    }
                    view.chk_to_do_list_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onToDoClick(listPosition,"no",model.id.toString())
                        } else {
                            onCheckClick.onToDoClick(listPosition,"",model.id.toString())
                        }
                    }

                    view.chk_coin_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onCoin(listPosition,"yes",model.id.toString())
                        } else {
                            onCheckClick.onCoin(listPosition,"",model.id.toString())
                        }
                    }

                    view.chk_coin_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onCoin(listPosition,"no",model.id.toString())
                        } else {
                            onCheckClick.onCoin(listPosition,"",model.id.toString())
                        }
                    }

                    view.chk_classroom_yes.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onClassroom(listPosition,"yes",model.id.toString())
                        } else {
                            onCheckClick.onClassroom(listPosition,"",model.id.toString())
                        }
                    }
                    view.chk_classroom_no.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            onCheckClick.onClassroom(listPosition,"no",model.id.toString())
                        } else {
                            onCheckClick.onClassroom(listPosition,"",model.id.toString())
                        }
                    }
                } else {
                    // Rows other than the selected one always show a collapsed panel with every
                    // box unchecked. Listeners from an earlier bind are detached first so
                    // unchecking reports nothing.
                    view.cv_option.gone()
                    // The listeners must be cleared before the boxes are unchecked. Otherwise the
                    // isChecked writes below would fire the callbacks with empty statuses for a
                    // row the user did not touch.
                    view.chk_calendar_yes.setOnCheckedChangeListener(null)
                    view.chk_calendar_no.setOnCheckedChangeListener(null)
                    view.chk_classroom_yes.setOnCheckedChangeListener(null)
                    view.chk_classroom_no.setOnCheckedChangeListener(null)
                    view.chk_coin_yes.setOnCheckedChangeListener(null)
                    view.chk_coin_no.setOnCheckedChangeListener(null)
                    view.chk_to_do_list_yes.setOnCheckedChangeListener(null)
                    view.chk_to_do_list_no.setOnCheckedChangeListener(null)
                    view.chk_calendar_yes.isChecked = false
                    view.chk_calendar_no.isChecked = false
                    view.chk_classroom_yes.isChecked = false
                    view.chk_classroom_no.isChecked = false
                    view.chk_coin_yes.isChecked = false
                    view.chk_coin_no.isChecked = false
                    view.chk_to_do_list_yes.isChecked = false
                    view.chk_to_do_list_no.isChecked = false
                }

                // Circular background in a random color from the palette
                val colorArray = view.context.resources.getStringArray(R.array.colors)
                // A new color is picked on every bind, so a row's circle can change color whenever
                // the list refreshes. nextInt excludes its bound, so the index always falls inside
                // the array, and parseColor throws if an entry is not a valid color string.
                val randomColorString: String = colorArray[Random().nextInt(colorArray.size)]
                val randomColor: Int = Color.parseColor(randomColorString)
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(randomColor)
                gradientDrawable.shape = GradientDrawable.OVAL
                view.ll_tutor.background = gradientDrawable
            }
        }
    }

    /**
     * The count comes straight from the list passed in, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return mModel.size
    }

    /**
     * Every row uses the same layout. Inflating with attachToRoot false lets the RecyclerView
     * attach the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_tutor, parent, false))
    }
}
