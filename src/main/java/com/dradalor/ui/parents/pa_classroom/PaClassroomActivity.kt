/*
 * Shows a parent's classroom screen using the student classroom layout and view model. setUi
 * creates the progress dialog, requests the class list and wires the back, profile and
 * notification buttons. The view model's studentClassListResponse LiveData then drives the screen:
 * each status shows or dismisses the dialog, and a success hands the payload to setAdapter, which
 * fills or hides the class, study-group and exam-mark sections. onResume separately reloads the
 * user from preferences to refresh the profile image.
 */
package com.dradalor.ui.parents.pa_classroom

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_classroom.BuddyListAdapter
import com.dradalor.ui.student.st_classroom.ClassListAdapter
import com.dradalor.ui.student.st_classroom.ExamMarksAdapter
import com.dradalor.ui.student.st_classroom.ViewModel.ClassroomViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.dialog_common.*
import kotlinx.android.synthetic.main.fragment_st_classroom.*
import org.koin.android.viewmodel.ext.android.viewModel

class PaClassroomActivity : BaseActivity(), ClassListAdapter.OnClassClick, ExamMarksAdapter.OnExamMarkClick {
    private val classRoomViewModel by viewModel<ClassroomViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_st_classroom)
        setUi()
    }


    override fun onResume() {
        super.onResume()
        classRoomViewModel.getUserFromPref()
        // Clearing earlier observers first keeps repeated onResume calls from stacking several
        // observers that would each load the image again.
        classRoomViewModel.user.removeObservers(this)
        classRoomViewModel.user.observe(this) {
            Glide.with(this).load(it.profileImage).into(img_profile)
        }

    }

    fun setUi() {
        // Must be assigned before the request is made, because the observer calls show and dismiss
        // on this dialog.
        progressDialog = MyCustomProgressDialog(this)
        getStudentClassList()
        img_menu.setImageResource(R.drawable.ic_back1)
        img_menu.setSafeOnClickListener {
            hideKeyboard(this)
            finish()
        }
        img_profile.setSafeOnClickListener {
            startActivity(
                Intent(
                    this,
                    ParentsProfileActivity::class.java
                )
            )
        }
        img_notification_toolbar.setSafeOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

    }

    private fun getStudentClassList() {
        // The class_id is sent empty; the retry button sends the same map.
        val params = mapOf("class_id" to "")
        classRoomViewModel.getStudentClassList(params)
        // Registering after the request still works because LiveData gives a newly active observer
        // its latest value, so a status posted before this line is still delivered.
        setUpObserver()
    }

    fun setUpObserver() {
        classRoomViewModel.studentClassListResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    // Any exception from showing the dialog is swallowed, so a loading update
                    // cannot crash the screen.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val data = it.data
                    val result = data?.data
                    // A success must carry non-null data, because a null payload throws here.
                    setAdapter(result!!)

                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(this, it.message!!, "2")
                    // On error every section and its heading is hidden, including any lists filled
                    // by an earlier success.
                    gone(rv_class_list)
                    gone(tv_my_classroom)
                    gone(rv_buddy_list)
                    gone(tv_study_buddy)
                    gone(rv_exam_marks)
                    gone(tv_exam_marks)
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored preferences are cleared before logging out, and finish removes this
                    // screen so Back does not return to it after login.
                    Prefs.clearAllData(this)
                    showToasty(this, it.message!!, "2")
                    classRoomViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        showDialogN(this@PaClassroomActivity, R.layout.dialog_common) {
                            messageLTV?.text = message
                            submitLBTN?.text = getStr(this@PaClassroomActivity, R.string.retry)
                            // Retry requests the list again; the existing observer handles the result.
                            submitLBTN?.setSafeOnClickListener {
                                dismissLoader()
                                classRoomViewModel.getStudentClassList(mapOf("class_id" to ""))
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }


    /**
     * Each section follows one rule: a non-empty list gets a fresh adapter and is shown with its
     * heading, while an empty one is hidden with its heading. The size check counts null entries,
     * so a classes list of [null] has size 1 and the section shows with an adapter over zero
     * items. A null list throws at its !! check.
     */
    fun setAdapter(data: ClassListResponse.Data) {
        if (data.classes!!.size > 0) {
            // This activity is passed as the click listener, so taps arrive at onClassLink.
            rv_class_list.adapter = ClassListAdapter(this, data.classes.filterNotNull(), this)
            visible(rv_class_list)
            visible(tv_my_classroom)
        } else {
            gone(rv_class_list)
            gone(tv_my_classroom)

        }
        if (data.groups!!.size > 0) {
            rv_buddy_list.adapter = BuddyListAdapter(this, data.groups.filterNotNull())
            visible(rv_buddy_list)
            visible(tv_study_buddy)
        } else {
            gone(rv_buddy_list)
            gone(tv_study_buddy)

        }
        if (data.examMarks!!.size > 0) {
            rv_exam_marks.adapter = ExamMarksAdapter(this, data.examMarks.filterNotNull(), this)
            visible(rv_exam_marks)
            visible(tv_exam_marks)
        } else {
            gone(rv_exam_marks)
            gone(tv_exam_marks)

        }


    }


    /**
     * Both click callbacks are empty, so tapping a class or an exam mark has no effect on this
     * screen.
     */
    override fun onClassLink(listPosition: Int, id: String) {
    }

    override fun onExamMarkLink(listPosition: Int, id: String, examId: String) {
    }
}
