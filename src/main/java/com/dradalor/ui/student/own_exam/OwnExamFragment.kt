/*
 * Shows the signed-in student's own exam marks, lets them delete an entry after a confirmation
 * dialog, and opens the add-marks and profile screens. Each resume calls getExamMarks, which
 * starts the request on OwnExamViewModel and then registers the observers once. The observers turn
 * each Status into UI: the progress dialog, the list or empty state, a retry dialog, or logout. A
 * delete flows from onDelClick through marksId to deleteExamMarks, and a successful delete reloads
 * the list.
 */
package com.dradalor.ui.student.own_exam

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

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
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_own_exam.*

import org.koin.android.viewmodel.ext.android.viewModel

class OwnExamFragment : BaseFragment(R.layout.fragment_own_exam), ExamMarkAdapter.OnDelClick {

    private val ownExamViewModel by viewModel<OwnExamViewModel>()
    /**
     * Id of the mark the user last chose to delete. onDelClick sets it, and deleteExamMarks reads
     * it, including when the retry button repeats a failed delete. It stays empty until a row is
     * chosen.
     */
    var marksId: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume makes marks added in OwnExamActivity show up when the user
        // returns here.
        getExamMarks()
        ownExamViewModel.getUserFromPref()
        // onResume runs on every return, and each call passes a new lambda. Removing the old
        // observers first keeps profile-image loads from piling up.
        ownExamViewModel.user.removeObservers(viewLifecycleOwner)
        ownExamViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage).into(img_profile)
        }
    }

    fun setUi() {
        // The progress dialog must exist before onResume's fetch, because every LOADING branch
        // shows it and every other branch dismisses it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        btn_add.setSafeOnClickListener {
            requireActivity().let { it.startActivity(Intent(it, OwnExamActivity::class.java)) }
        }

        // The drawer belongs to the host activity, so this casts activity to StDashboardActivity
        // to toggle it.
        img_menu.setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as StDashboardActivity).toggleDrawer()
        }
        img_profile.setSafeOnClickListener {
            requireActivity().let { it.startActivity(Intent(it, StProfileActivity::class.java)) }
        }
    }

    fun setAdapter(data: List<ExamMarksResponse.Data>) {
        // An empty list changes no visibility. The empty-state layout is shown only from the ERROR
        // branch.
        if (data.isNotEmpty()) {
            rv_exam_mark.visible()
            tv_mark_details.visible()
            ll_no_data_own_exam.gone()
            // A fresh adapter is built on each successful load. It receives this fragment as its
            // OnDelClick, so row delete taps come back to onDelClick.
            rv_exam_mark.adapter = ExamMarkAdapter(requireActivity(), data, this)
            ns_scroll.visible()
        }
    }

    fun setUpObserver() {
        // Both getExamMarks and deleteExamMarks call this method. The guard checks only the marks
        // LiveData, but both observers are added in the same call. So after the first fetch, later
        // calls return here and neither observer is ever added twice.
        if (ownExamViewModel.ownExamMarksResponse.hasObservers()) return
        ownExamViewModel.ownExamMarksResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        // Any exception from show() is ignored, and loading continues without the
                        // dialog.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The success path requires a non-null inner data list, which the !! enforces.
                    setAdapter(it.data?.data!!)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    // A failed load hides the list and its header and shows the no-data layout
                    // instead.
                    rv_exam_mark.gone()
                    tv_mark_details.gone()
                    ll_no_data_own_exam.visible()
                    ns_scroll.visible()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when a message is present. Its button runs the
                    // same marks fetch again.
                    it.message?.let { it1 ->
                        requireActivity().showDialogN(
                            R.layout.dialog_common
                        ) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                getStr(requireActivity(), R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    dismissLoader()
                                    getExamMarks()
                                }
                        }
                    }
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Logout order: clear stored prefs, show the server message, log out through
                    // the view model, open login, then finish the host activity so Back cannot
                    // return to it.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    ownExamViewModel.logout()
                    requireActivity().let {
                        it.startActivity(Intent(it, LoginActivity::class.java))
                        it.finish()
                    }
                }
            }
        }

        ownExamViewModel.deleteExamMarksResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // After a delete succeeds, the list is fetched again. The marks observer then
                    // rebuilds the adapter without the deleted row.
                    getExamMarks()
                }

                Status.ERROR -> {
                    // A failed delete only closes the progress dialog, and the list stays as it
                    // was.
                    progressDialog.dismiss()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { it1 ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                getStr(requireActivity(), R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)
                                ?.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry sends the delete again using the current marksId.
                                    deleteExamMarks()
                                }
                        }
                    }
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    ownExamViewModel.logout()
                    requireActivity().let {
                        it.startActivity(Intent(it, LoginActivity::class.java))
                        it.finish()
                    }
                }
                else -> {}
            }
        }
    }

    private fun getExamMarks() {
        // The request starts before the observers are attached. Because LiveData hands its latest
        // value to a new observer, the first result still reaches the UI.
        ownExamViewModel.getOwnExamMarks()
        setUpObserver()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun deleteExamMarks() {
        // The mark id is sent under the "mark_id" key.
        val param = mapOf(
            "mark_id" to marksId
        )
        ownExamViewModel.deleteExamMarks(param)
        setUpObserver()
    }

    override fun onDelClick(listPosition: Int, id: String) {
        // Only the id is kept, and the list position is not used.
        marksId = id
        deleteMarksDialog()

    }

    private fun deleteMarksDialog() {
        val dialog = Dialog(requireActivity())
        // The generic confirm layout is reused, with its title text replaced by the delete-marks
        // message.
        dialog.setContentView(R.layout.dialog_exit)

        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog cannot be cancelled, so the user must tap either Yes or No.
        dialog.setCancelable(false)
        val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        // The window's current attributes are copied first, and only width, height and gravity are
        // overridden, giving a full-width, centered dialog.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams

        val tvNo = dialog.findViewById<View>(R.id.tvNo) as TextView
        val tvYes = dialog.findViewById<View>(R.id.tvYes) as TextView
        val tvTitle = dialog.findViewById<View>(R.id.tvTitle) as TextView
        tvTitle.text = getString(R.string.delete_marks_desc)

        tvNo.setOnClickListener {
            dialog.dismiss()
        }
        tvYes.setOnClickListener {
            // Yes closes the dialog and then deletes the mark whose id onDelClick stored.
            dialog.dismiss()
            deleteExamMarks()
        }
        dialog.show()
    }

}
