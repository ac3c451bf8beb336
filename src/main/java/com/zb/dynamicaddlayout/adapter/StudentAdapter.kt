/*
 * Shows one editable exam-result row per StudentDetailModel in data and keeps each row's input in
 * step with the model and with the lists shared through ExamResultFragment's companion (marks,
 * grade, remarks, notes, statusList, staticList, idList). onBindViewHolder fills a row from its
 * model and then attaches listeners. Name and grade picking go to the OnSelectClick callback. Text
 * watchers and radio listeners copy edits into the shared lists. The add icon on the last row
 * validates every field, records the row and appends a blank model. The remove icon on other rows
 * asks for confirmation before the model is removed.
 */
package com.zb.dynamicaddlayout.adapter

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.grade
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.idList
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.marks
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.notes
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.remarks
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.staticList
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.statusList
import com.dradalor.ui.tutor.exam_result.ExamResultFragment.Companion.student_name
import com.dradalor.ui.tutor.exam_result.StudentDetailModel
import com.dradalor.utils.asString
import com.dradalor.utils.gone
import com.dradalor.utils.invisible
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.visible

class StudentAdapter(
    var data: MutableList<StudentDetailModel>,
    val onSelectClick: OnSelectClick,
    private val mActivity: Context
) : RecyclerView.Adapter<StudentAdapter.ViewHolder>() {
    /**
     * Set true after a successful add and false when a delete is confirmed; nothing in this class
     * reads it.
     */
    var isAdd = false
    /**
     * Only ever set to false here, when the delete dialog's No is tapped.
     */
    var isDelete = false
    /**
     * Holds "public" or "private" for whichever row was last bound or added, so it reflects the
     * most recent bind rather than any particular row.
     */
    var status = ""
    /**
     * Holds "enable" or "disable" for whichever row was last bound or added, on the same rule as
     * status.
     */
    var static = ""

    /**
     * Companion fields are shared by every adapter instance. The mark, remark, note and radio
     * references are overwritten on every bind. edtStudentName and edtStudentGrade are set only
     * when those views are tapped. This class never assigns edtGrade, imgAdd or imgRemove.
     */
    companion object {
        var rbPrivate: RadioButton? = null
        var rbPublic: RadioButton? = null
        var rbEnable: RadioButton? = null
        var rbDisable: RadioButton? = null
        var edtNotes: AppCompatEditText? = null
        var edtRemarks: AppCompatEditText? = null
        var edtMark: AppCompatEditText? = null
        var edtGrade: AppCompatEditText? = null
        var edtStudentName: AppCompatTextView? = null
        var edtStudentGrade: AppCompatTextView? = null
        var imgAdd: ImageView? = null
        var imgRemove: ImageView? = null
    }

    /**
     * onSelect and onSelectGrade receive the bind-time position and the tapped text view, so the
     * receiver can write the chosen value into it. Text written into edt_grade fires that field's
     * watcher, which stores it. edt_student_name has no watcher here, so its text is read back
     * only by the add validation.
     */
    interface OnSelectClick {

        fun onSelect(listPosition: Int, edtName: AppCompatTextView)
        fun onSelectGrade(listPosition: Int, edtName: AppCompatTextView)
        /**
         * Called with the bind-time position while the model is still in data; removal happens
         * right after.
         */
        fun onDelete(listPosition: Int)
    }

    interface onAdapterMenuItemClick {
        fun onAdaptersItemMenuClick(it: StudentDetailModel, forWhat: String, position: Int)
    }

    /**
     * Keeps no view references, so every bind looks its views up by id through itemView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_exam_result, parent, false)
        return ViewHolder(view)
    }

    /**
     * The order of steps matters. Old watchers are detached, then the icons and fields are set,
     * and only then are new listeners attached. Because of this, the setText calls that populate
     * the row fire no watcher and write nothing into the shared lists. The lambdas capture the
     * bind-time position; several handlers instead read holder.adapterPosition when they run.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // Watchers from this view's earlier bind go first, so refilling its fields below
            // writes nothing into the row it showed before.
            listOf(R.id.edt_marks, R.id.edt_grade, R.id.edt_notes, R.id.edt_parents_notes).forEach {
                findViewById<TextView>(it).removeTextChangedListener(getTag(it) as? TextWatcher)
            }
            // The last-row check further down sets both icons again, so its result is what finally
            // shows.
            setData(position, this)

            // An empty mark marks a blank row. Such a row has every field and all four radio
            // buttons cleared, even if other fields in the model hold text. A freshly appended
            // model of empty strings lands here, so the add validation will ask for every field
            // again.
            if (data[position].edtMark.isEmpty()) {
                findViewById<AppCompatTextView>(R.id.edt_student_name).text = ""
                findViewById<AppCompatEditText>(R.id.edt_marks).setText("")
                findViewById<AppCompatTextView>(R.id.edt_grade).text = ""
                findViewById<AppCompatEditText>(R.id.edt_notes).setText("")
                findViewById<AppCompatEditText>(R.id.edt_parents_notes).setText("")
                findViewById<RadioButton>(R.id.rb_public).isChecked = false
                findViewById<RadioButton>(R.id.rb_private).isChecked = false
                findViewById<RadioButton>(R.id.rb_enable).isChecked = false
                findViewById<RadioButton>(R.id.rb_disable).isChecked = false
            } else {
                findViewById<AppCompatTextView>(R.id.edt_student_name).text =
                    data[position].edtStudent
                findViewById<AppCompatEditText>(R.id.edt_marks).setText(data[position].edtMark)
                findViewById<AppCompatTextView>(R.id.edt_grade).text = data[position].edtGrade
                findViewById<AppCompatEditText>(R.id.edt_notes).setText(data[position].edtRemarks)
                findViewById<AppCompatEditText>(R.id.edt_parents_notes).setText(
                    data[position].edtNotes
                )

                // Any status other than "public", including an empty one, checks Private. So a row
                // with marks but no saved status shows Private.
                if ((data[position].status == "public")) {
                    status = "public"
                    findViewById<RadioButton>(R.id.rb_public).isChecked = true
                } else {
                    status = "private"
                    findViewById<RadioButton>(R.id.rb_private).isChecked = true
                }

                // Any static value other than "enable" checks Disable, on the same rule as status.
                if ((data[position].static == "enable")) {
                    static = "enable"
                    findViewById<RadioButton>(R.id.rb_enable).isChecked = true
                } else {
                    static = "disable"
                    findViewById<RadioButton>(R.id.rb_disable).isChecked = true
                }
            }
            Log.e("Data1", data.size.toString())

            // Only the last row offers add; every other row offers remove. For example, with 3
            // rows, positions 0 and 1 show remove and position 2 shows add.
            if (data.size == position + 1) {
                findViewById<ImageView>(R.id.img_add).visible()
                findViewById<ImageView>(R.id.img_remove).gone()
            } else {
                findViewById<ImageView>(R.id.img_add).gone()
                findViewById<ImageView>(R.id.img_remove).visible()
            }

            // These companion references are reassigned on each bind. After scrolling, they point
            // at the most recently bound row, which need not be the one the user is editing.
            edtMark = findViewById(R.id.edt_marks)
            edtRemarks = findViewById(R.id.edt_notes)
            edtNotes = findViewById(R.id.edt_parents_notes)
            rbPrivate = findViewById(R.id.rb_private)
            rbPublic = findViewById(R.id.rb_public)
            rbEnable = findViewById(R.id.rb_enable)
            rbDisable = findViewById(R.id.rb_disable)
            // The name view is stored in the companion at tap time and handed to the callback with
            // the bind-time position.
            this.findViewById<AppCompatTextView>(R.id.edt_student_name).setSafeOnClickListener {
                edtStudentName = findViewById(R.id.edt_student_name)
                onSelectClick.onSelect(position, edtStudentName!!)
            }
            this.findViewById<AppCompatTextView>(R.id.edt_grade).setSafeOnClickListener {
                edtStudentGrade = findViewById(R.id.edt_grade)
                onSelectClick.onSelectGrade(
                    position,
                    this.findViewById<AppCompatTextView>(R.id.edt_grade)
                )

            }
            // Checks run in this order: name, marks, grade, edt_notes (shown as "remarks"),
            // edt_parents_notes (shown as "notes"), result display, then class statistics. The
            // first empty one shows a toast and stops the add.
            this.findViewById<ImageView>(R.id.img_add).setOnClickListener {
                if (this.findViewById<AppCompatTextView>(R.id.edt_student_name).text.toString().isEmpty()) {
                    Toast.makeText(this.context, "enter student name", Toast.LENGTH_LONG).show()
                } else if (this.findViewById<AppCompatEditText>(R.id.edt_marks).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(this.context, "enter marks", Toast.LENGTH_LONG).show()
                } else if (this.findViewById<AppCompatTextView>(R.id.edt_grade).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(this.context, "enter grade", Toast.LENGTH_LONG).show()
                } else if (this.findViewById<AppCompatEditText>(R.id.edt_notes).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(this.context, "enter remarks", Toast.LENGTH_LONG).show()
                } else if (this.findViewById<AppCompatEditText>(R.id.edt_parents_notes).text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(this.context, "enter notes", Toast.LENGTH_LONG).show()
                } else if (!this.findViewById<RadioButton>(R.id.rb_public).isChecked && !this.findViewById<RadioButton>(
                        R.id.rb_private
                    ).isChecked
                ) {
                    Toast.makeText(this.context, "select result display", Toast.LENGTH_LONG).show()
                } else if (!this.findViewById<RadioButton>(R.id.rb_enable).isChecked && !this.findViewById<RadioButton>(
                        R.id.rb_disable
                    ).isChecked
                ) {
                    Toast.makeText(this.context, "select class statistics", Toast.LENGTH_LONG).show()
                } else {
                    // On success, the row's radio choices are saved to its model and appended to
                    // statusList and staticList. The current field values are appended to marks,
                    // grade, remarks and notes. Example: typing in row 0 created marks[0], and
                    // this append adds marks[1]. Row 1's watcher then overwrites that slot, so
                    // each add pre-creates the next row's entry.
                    isAdd = true
                    if (this.findViewById<RadioButton>(R.id.rb_public).isChecked) {
                        data[position].status = "public"
                        status = "public"
                        statusList.add(status)
                    } else {
                        data[position].status = "private"
                        status = "private"
                        statusList.add(status)
                    }
                    if (this.findViewById<RadioButton>(R.id.rb_enable).isChecked) {
                        data[position].static = "enable"
                        static = "enable"
                        staticList.add(static)
                    } else {
                        data[position].static = "disable"
                        static = "disable"
                        staticList.add(static)
                    }

                    // Appends a model of eight empty strings. Its empty mark makes the new row
                    // bind as blank.
                    data.add(
                        data.size, StudentDetailModel(
                            "", "", "",
                            "", "", "", "", ""
                        )
                    )

                    marks.add(this.findViewById<AppCompatEditText>(R.id.edt_marks).asString())
                    grade.add(this.findViewById<AppCompatTextView>(R.id.edt_grade).asString())
                    remarks.add(this.findViewById<AppCompatEditText>(R.id.edt_notes).asString())
                    notes.add(
                        this.findViewById<AppCompatEditText>(R.id.edt_parents_notes).asString()
                    )
                    // Records the index of the row that was just added, as text.
                    idList.add(position.toString())

                    // Every row's icons depend on data.size, so all rows are rebound. The row just
                    // added loses its add icon, and the new blank row gains it.
                    notifyDataSetChanged()
                    Log.d("Student", "setUi: $student_name")
                    Log.d("Student", "setUi: $marks")
                    Log.d("Student", "setUi: $grade")
                    Log.d("Student", "setUi: $remarks")
                    Log.d("Student", "setUi: $notes")
                    Log.d("Student", "setUi: $statusList")
                    Log.d("Student", "setUi: $staticList")
                }
            }
            // Opens a confirmation dialog; nothing is removed until Yes is tapped.
            this.findViewById<ImageView>(R.id.img_remove).setOnClickListener {
                deleteDialog(position, holder.adapterPosition)

            }
            // Each watcher mirrors the field into the shared result lists and the row model
            this.findViewById<AppCompatEditText>(R.id.edt_marks)
                ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // When marks is empty, the first entry is added and the bind-time model is
                // updated. Otherwise only the slot equal to the current adapterPosition is
                // overwritten, along with that model. If adapterPosition is outside marks (for
                // example, position 3 with 2 entries) or is NO_POSITION, nothing is stored.
                override fun afterTextChanged(s: Editable) {
                    if (marks.size == 0) {
                        marks.add(this@apply.findViewById<AppCompatEditText>(R.id.edt_marks).asString().trim())
                        data[position].edtMark = this@apply.findViewById<AppCompatEditText>(R.id.edt_marks).asString().trim()
                        Log.e("marks", data.toString())
                    } else {
                        for (index in marks.indices) {
                            if (index == holder.adapterPosition) {
                                marks[holder.adapterPosition] =
                                    this@apply.findViewById<AppCompatEditText>(R.id.edt_marks)
                                        ?.asString()?.trim()!!
                                data[holder.adapterPosition].edtMark =
                                    this@apply.findViewById<AppCompatEditText>(R.id.edt_marks).asString().trim()
                                Log.e("marks", data.toString())
                            }
                        }
                    }
                }
            }.also { setTag(R.id.edt_marks, it) })
            this.findViewById<AppCompatTextView>(R.id.edt_grade)
                ?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    // This follows the marks watcher. It fires both when the user edits the field
                    // and when onSelectGrade's receiver sets the text. The list slot follows
                    // adapterPosition, but the model written is always the bind-time position.
                    override fun afterTextChanged(s: Editable) {
                        if (grade.size == 0) {
                            grade.add(this@apply.findViewById<AppCompatTextView>(R.id.edt_grade)
                                .asString().trim())
                            data[position].edtGrade =
                                this@apply.findViewById<AppCompatTextView>(R.id.edt_grade)
                                    .asString().trim()
                        } else {
                            for (index in grade.indices) {

                                if (index == holder.adapterPosition) {
                                    grade[holder.adapterPosition] =
                                        this@apply.findViewById<AppCompatTextView>(R.id.edt_grade)
                                            ?.asString()?.trim()!!
                                    data[position].edtGrade =
                                        this@apply.findViewById<AppCompatTextView>(R.id.edt_grade)
                                            .asString().trim()
                                }
                            }
                        }
                    }
                }.also { setTag(R.id.edt_grade, it) })
            this.findViewById<AppCompatEditText>(R.id.edt_notes)
                ?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    // This handles edt_notes, whose text is kept in remarks and in the model's
                    // edtRemarks. It uses the same empty-list and adapterPosition rules as the
                    // marks watcher.
                    override fun afterTextChanged(s: Editable) {
                        if (remarks.size == 0) {
                            remarks.add(this@apply.findViewById<AppCompatEditText>(R.id.edt_notes)
                                .asString().trim())
                            data[position].edtRemarks =
                                this@apply.findViewById<AppCompatEditText>(R.id.edt_notes)
                                    .asString().trim()
                        } else {
                            for (index in remarks.indices) {
                                if (index == holder.adapterPosition) {
                                    remarks[holder.adapterPosition] =
                                        this@apply.findViewById<AppCompatEditText>(R.id.edt_notes)
                                            ?.asString()?.trim()!!
                                    data[holder.adapterPosition].edtRemarks =
                                        this@apply.findViewById<AppCompatEditText>(R.id.edt_notes)
                                            .asString().trim()
                                }
                            }
                        }

                    }
                }.also { setTag(R.id.edt_notes, it) })
            this.findViewById<AppCompatEditText>(R.id.edt_parents_notes)
                ?.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    // This handles edt_parents_notes, whose text is kept in notes and in the
                    // model's edtNotes. It uses the same empty-list and adapterPosition rules as
                    // the marks watcher.
                    override fun afterTextChanged(s: Editable) {
                        if (notes.size == 0) {
                            notes.add(this@apply.findViewById<AppCompatEditText>(R.id.edt_parents_notes)
                                .asString().trim())
                            data[position].edtNotes =
                                this@apply.findViewById<AppCompatEditText>(R.id.edt_parents_notes)
                                    .asString().trim()
                        } else {
                            for (index in notes.indices) {
                                if (index == holder.adapterPosition) {
                                    notes[holder.adapterPosition] =
                                        this@apply.findViewById<AppCompatEditText>(R.id.edt_parents_notes)
                                            ?.asString()?.trim()!!
                                    data[holder.adapterPosition].edtNotes =
                                        this@apply.findViewById<AppCompatEditText>(R.id.edt_parents_notes)
                                            .asString().trim()
                                }
                            }
                        }
                    }
                }.also { setTag(R.id.edt_parents_notes, it) })
            // The other button of the pair is unchecked here, so the pair stays exclusive. Only
            // statusList is updated, using the same empty-list and adapterPosition rules as the
            // watchers. The model's status is written only when add succeeds.
            this.findViewById<RadioButton>(R.id.rb_private).setOnClickListener {
                val checked = (it as RadioButton).isChecked

                if (checked) {
                    this.findViewById<RadioButton>(R.id.rb_public).isChecked = false
                    if (statusList.size == 0) {
                        statusList.add("private")
                    } else {
                        for (index in statusList.indices) {
                            if (index == holder.adapterPosition)
                                statusList[holder.adapterPosition] = "private"
                        }
                    }
                }
            }
            // This is the mirror of the Private handler: it unchecks Private and stores "public"
            // in statusList at the current adapterPosition.
            this.findViewById<RadioButton>(R.id.rb_public).setOnClickListener {
                val checked = (it as RadioButton).isChecked

                if (checked) {
                    this.findViewById<RadioButton>(R.id.rb_private).isChecked = false
                    if (statusList.size == 0) {
                        statusList.add("public")
                    } else {
                        for (index in statusList.indices) {
                            if (index == holder.adapterPosition)
                                statusList[holder.adapterPosition] = "public"
                        }
                    }
                }
            }

            // This is the mirror of the status handlers for the statistics pair: it unchecks
            // Disable and stores "enable" in staticList. The model's static value is written only
            // on add.
            this.findViewById<RadioButton>(R.id.rb_enable).setOnClickListener {
                val checked = (it as RadioButton).isChecked

                if (checked) {
                    this.findViewById<RadioButton>(R.id.rb_disable).isChecked = false
                    if (staticList.size == 0) {
                        staticList.add("enable")
                    } else {
                        for (index in staticList.indices) {
                            if (index == holder.adapterPosition)
                                staticList[holder.adapterPosition] = "enable"
                        }
                    }
                }
            }

            // This unchecks Enable and stores "disable" in staticList at the current
            // adapterPosition, or adds it as the first entry if the list is empty.
            this.findViewById<RadioButton>(R.id.rb_disable).setOnClickListener {
                val checked = (it as RadioButton).isChecked

                if (checked) {
                    this.findViewById<RadioButton>(R.id.rb_enable).isChecked = false
                    if (staticList.size == 0) {
                        staticList.add("disable")
                    } else {
                        for (index in staticList.indices) {
                            if (index == holder.adapterPosition)
                                staticList[holder.adapterPosition] = "disable"
                        }
                    }
                }
            }
        }
    }

    /**
     * Position 0 and the last position show img_add without touching img_remove. Other positions
     * hide img_add while keeping its space, and show img_remove. onBindViewHolder sets both icons
     * again afterwards.
     */
    private fun setData(position: Int, itemView: View) {
        when {
            position == 0 -> {
                itemView.findViewById<ImageView>(R.id.img_add).visible()
            }
            position == data.size - 1 -> {
                itemView.findViewById<ImageView>(R.id.img_add).visible()
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.img_add).invisible()
                itemView.findViewById<ImageView>(R.id.img_remove).visible()
            }
        }


    }

    /**
     * The row count is the size of data, which grows on add and shrinks on a confirmed delete.
     */
    override fun getItemCount() = data.size

    /**
     * Builds a dialog from dialog_exit that cannot be cancelled, with a transparent window
     * background. It is full width with wrapped height and centred. No only closes the dialog. Yes
     * notifies the callback, removes the model at pos and rebinds every row. Example: deleting
     * position 1 of 3 makes the old last row position 1, and it now shows add. The shared lists
     * are not changed here.
     */
    private fun deleteDialog(pos: Int, listPosition: Int) {
        val dialog = Dialog(mActivity)
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val tvNo = dialog.findViewById<TextView>(R.id.tvNo)
        val tvYes = dialog.findViewById<TextView>(R.id.tvYes)
        // The title text is replaced with the del_desc string, so the layout's own title text is
        // not what shows.
        val tvTittle = dialog.findViewById<TextView>(R.id.tvTittle)
        tvTittle.text = mActivity.getString(R.string.del_desc)
        tvNo.setOnClickListener {
            isDelete = false
            dialog.dismiss()
        }
        // onDelete runs before removeAt, so the receiver still finds the model at pos in data.
        tvYes.setOnClickListener {
            isAdd = false
            this.onSelectClick.onDelete(pos)
            data.removeAt(pos)
            notifyDataSetChanged()
            dialog.dismiss()
        }
        dialog.show()
    }
}
