/*
 * Shows the student's own exam marks and lets them delete one after confirming. Each time the
 * screen resumes it asks OwnExamViewModel for the marks. Two LiveData observers, attached only
 * once, then show the progress dialog, switch between the list and the empty state, and handle
 * session loss or network failure. A delete goes from onDelClick, which stores the id in marksId,
 * to the confirmation dialog and then to deleteExamMarks; a successful delete reloads the whole
 * list.
 */
package com.dradalor.ui.student.own_exam

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ExamMarksResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.own_exam.ViewModel.OwnExamViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_own_exam_list.OwnExamActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cynenix.ui.base.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import org.koin.android.viewmodel.ext.android.viewModel

class OwnExamListActivity : BaseActivity(), ExamMarkAdapter.OnDelClick {

    private val ownExamViewModel by viewModel<OwnExamViewModel>()
    /**
     * Id of the row last picked for deletion. deleteExamMarks and its network retry both read it,
     * so onDelClick must set it first. It starts empty.
     */
    var marksId:String=""
    /**
     * Lets setUpObserver attach its observers only once per activity instance, even though every
     * fetch or delete calls it. Without this flag each call would add another pair of observers,
     * and each status would be handled several times.
     */
    private var observersSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_own_exam)
        setUi()

    }
    override fun onResume() {
        super.onResume()
        // The marks are fetched again on every resume, so entries added in OwnExamActivity show up
        // when the user comes back here.
        getExamMarks()
        // view model
        ownExamViewModel.getUserFromPref()
        // onResume runs many times, so the old observer is removed before a new one is added; this
        // keeps one profile-image observer.
        ownExamViewModel.user.removeObservers(this@OwnExamListActivity)
        ownExamViewModel.user.observe(this@OwnExamListActivity) {
            Glide.with(this@OwnExamListActivity).load(it.profileImage)
                .into(findViewById<CircleImageView>(R.id.img_profile))
        }
    }
    fun setUi() {
        // The progress dialog is built here, before onResume runs the first fetch whose observers
        // show and dismiss it.
        progressDialog = MyCustomProgressDialog(this)

        findViewById<FloatingActionButton>(R.id.btn_add).setSafeOnClickListener {
            startActivity(
                Intent(
                    this@OwnExamListActivity,
                    OwnExamActivity::class.java
                )
            )
        }

        findViewById<ImageView>(R.id.img_menu).setImageResource(R.drawable.ic_back1)
        findViewById<ImageView>(R.id.img_menu).setSafeOnClickListener {
            // The back icon calls BaseActivity's back handling rather than this class's override.
            // It then opens StDashboardActivity with the is_show extra set to the string "true"
            // and finishes this screen.
            super.onBackPressed()
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            startActivity(
                Intent(
                    this@OwnExamListActivity,
                    StDashboardActivity::class.java
                ).putExtra("is_show", "true")
            )
            finish()
        }
        findViewById<CircleImageView>(R.id.img_profile).setSafeOnClickListener {
            startActivity(
                Intent(
                    this@OwnExamListActivity,
                    StProfileActivity::class.java
                )
            )
        }
    }
    /**
     * The system back button only finishes this screen; it does not open the dashboard as the back
     * icon does.
     */
    override fun onBackPressed() {
        finish()
    }
    fun setAdapter(data: List<ExamMarksResponse.Data>) {
        // When the list is empty nothing changes here, so the views keep the visibility they had
        // before.
        if (data.size > 0) {
            findViewById<RecyclerView>(R.id.rv_exam_mark).visible()
            findViewById<AppCompatTextView>(R.id.tv_mark_details).visible()
            findViewById<LinearLayout>(R.id.ll_no_data_own_exam).gone()
            // Each successful load builds a new adapter, with this activity as its OnDelClick
            // listener.
            findViewById<RecyclerView>(R.id.rv_exam_mark).adapter =
                ExamMarkAdapter(this@OwnExamListActivity, data, this@OwnExamListActivity)
            findViewById<NestedScrollView>(R.id.ns_scroll).visible()
        }
    }
    fun setUpObserver() {
        if (observersSet) return
        observersSet = true
        ownExamViewModel.ownExamMarksResponse.observe(this@OwnExamListActivity) { it ->
            when (it.status) {
                // Any exception thrown while showing the progress dialog is swallowed, so a
                // LOADING update cannot crash the screen.
                Status.LOADING -> try {
                    progressDialog.show()
                } catch (ignored: Exception) {
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A successful response must carry a non-null data list; a null list throws at
                    // this line.
                    setAdapter(it.data?.data!!)
                }

                // On error the list and its heading are hidden, and the no-data layout is shown
                // inside the scroll view.
                Status.ERROR -> {
                    progressDialog.dismiss()
                    findViewById<RecyclerView>(R.id.rv_exam_mark).gone()
                    findViewById<AppCompatTextView>(R.id.tv_mark_details).gone()
                    findViewById<LinearLayout>(R.id.ll_no_data_own_exam).visible()
                    findViewById<NestedScrollView>(R.id.ns_scroll).visible()
                }

                // On session loss the stored prefs are cleared and the server message is shown.
                // The user is then logged out, sent to LoginActivity, and this screen finishes.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this@OwnExamListActivity)
                    showToasty(
                        this@OwnExamListActivity,
                        it.message!!,
                        "2"
                    )
                    ownExamViewModel.logout()
                    startActivity(
                        Intent(
                            this@OwnExamListActivity,
                            LoginActivity::class.java
                        )
                    )
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when there is a message. With a null message
                    // the progress dialog is dismissed and nothing else is shown. Retry fetches
                    // the marks again.
                    it.message?.let { it1 ->
                        showDialogN(this@OwnExamListActivity, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(this@OwnExamListActivity, R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getExamMarks()
                            }
                        }
                    }
                }
            }
        }

        ownExamViewModel.deleteExamMarksResponse.observe(this@OwnExamListActivity) { it ->
            when (it.status) {
                Status.LOADING -> try {
                    progressDialog.show()
                } catch (ignored: Exception) {
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // After a successful delete the full list is fetched again rather than
                    // removing the row locally, so the screen matches the server.
                    getExamMarks()
                }

                Status.ERROR -> {
                    // A failed delete only hides the progress dialog; the list stays as it was.
                    progressDialog.dismiss()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this@OwnExamListActivity)
                    showToasty(
                        this@OwnExamListActivity,
                        it.message!!,
                        "2"
                    )
                    ownExamViewModel.logout()
                    startActivity(
                        Intent(
                            this@OwnExamListActivity,
                            LoginActivity::class.java
                        )
                    )
                    finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { it1 ->
                        showDialogN(this@OwnExamListActivity, R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(this@OwnExamListActivity, R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                // Retry repeats the delete with the current marksId, which still
                                // holds the id chosen before the failure.
                                deleteExamMarks()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the request, then makes sure the observers exist. After the first call setUpObserver
     * returns at once.
     */
    fun getExamMarks() {
        ownExamViewModel.getOwnExamMarks()
        setUpObserver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun deleteExamMarks() {
        // The delete request sends a single "mark_id" entry.
        val hMap = mapOf(
            "mark_id" to marksId
        )
        ownExamViewModel.deleteExamMarks(hMap)
        setUpObserver()
    }

    /**
     * Only the id is kept; listPosition is not used, because the list is reloaded after the
     * delete.
     */
    override fun onDelClick(listPosition: Int, id: String) {
        this.marksId = id
        deleteMarksDialog()
    }

    private fun deleteMarksDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_exit)
        // The transparent window background lets the dialog_exit layout draw its own shape instead
        // of the default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog is not cancelable, so it closes only through tvNo or tvYes.
        dialog.setCancelable(false)
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        // The current window attributes are copied first so that other settings are kept. Then
        // full width, wrapped height and centering are applied.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val tvNo: TextView = dialog.findViewById(R.id.tvNo) as TextView
        val tvYes: TextView = dialog.findViewById(R.id.tvYes) as TextView
        (dialog.findViewById(R.id.msg) as TextView).text = getString(R.string.delete_marks_desc)
        tvNo.setOnClickListener {
            dialog.dismiss()
        }

        tvYes.setOnClickListener {
            // The dialog is closed before the delete starts, so the progress dialog from the
            // LOADING update is not hidden behind it.
            dialog.dismiss()
            deleteExamMarks()
        }
        dialog.show()
    }

}
