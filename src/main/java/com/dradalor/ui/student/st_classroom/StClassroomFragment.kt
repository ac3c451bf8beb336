/*
 * Shows the student's classroom screen. It loads the class, study-buddy and exam-mark lists from
 * ClassroomViewModel and lets the student join a class by typing a token. Each request method
 * starts a ViewModel call and then calls setUpObserver. That method registers the three response
 * observers only once per view, and they drive the progress dialog, toasts, retry dialogs and
 * forced logout. Tapping a class or an exam mark replaces this fragment in the activity's
 * frmContainer with a detail fragment that receives its ids through arguments.
 */
package com.dradalor.ui.student.st_classroom

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_classroom.ViewModel.ClassroomViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_exam_marks.StExamMarksFragment
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.KeyboardUtils
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_st_classroom.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Acts as the click listener for both the class and exam-mark adapters, so their row taps come
 * back to onClassLink and onExamMarkLink.
 */
class StClassroomFragment : BaseFragment(R.layout.fragment_st_classroom), ClassListAdapter.OnClassClick, ExamMarksAdapter.OnExamMarkClick {
    private val classRoomViewModel: ClassroomViewModel by viewModel()
    /**
     * Keeps the LiveData observers from being attached more than once per view, because
     * setUpObserver runs after every request.
     */
    private var observersRegistered = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view has a new viewLifecycleOwner, and the old observers died with the
        // previous view, so the guard is reset to let them be registered again.
        observersRegistered = false
        setUi()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored user on every resume so that a profile image changed on another
        // screen is shown on return.
        classRoomViewModel.getUserFromPref()
        // Clears the previous observer first; without this, each resume would stack another
        // observer and load the image once more per extra observer.
        classRoomViewModel.user.removeObservers(viewLifecycleOwner)
        classRoomViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this)
                .load(it.profileImage)
                .into(img_profile)
        }
    }

    fun setUi() {
        // Must be created before getStudentClassList, because its LOADING state calls
        // progressDialog.show().
        progressDialog = MyCustomProgressDialog(requireActivity())
        getStudentClassList()

        img_menu.setSafeOnClickListener {
            hideKeyboard(requireActivity())
            (activity as StDashboardActivity).toggleDrawer()
        }

        img_profile.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), StProfileActivity::class.java))
        }

        btn_submit.setSafeOnClickListener {
            enterClass()
        }

        img_notification_toolbar.setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }

        // Any exception from registering the listener is swallowed, so the screen still opens
        // without the show/hide behaviour.
        try {
            // Hide the bottom navigation while the soft keyboard is open
            KeyboardUtils.addKeyboardToggleListener(
                requireActivity(),
                object : KeyboardUtils.SoftKeyboardToggleListener {
                    override fun onToggleSoftKeyboard(isVisible: Boolean) {
                        if (isVisible) {
                            StDashboardActivity.bottomNavigationView.gone()
                        } else {
                            StDashboardActivity.bottomNavigationView.visible()
                        }
                    }
                })
        } catch (e: Exception) {
        }
    }

    /**
     * Only called from the retry button of the token network-error dialog.
     */
    private fun getToken() {
        classRoomViewModel.getToken()
        setUpObserver()
    }

    private fun validate(): Boolean {
        // A blank field stops the request, shows the token error and moves focus to the field;
        // there is no other format check.
        if (edt_token.asString().isEmpty()) {
            showToasty(
                requireActivity(), this.getString(R.string.error_token), "2"
            )
            edt_token.requestFocus()
            return false
        }
        return true
    }

    private fun enterClass() {
        if (validate()) {
            // Every '#' is removed before sending, so an entry of "#AB12" is sent as "AB12".
            val map = mapOf(
                "token" to edt_token.asString().replace("#","")
            )
            classRoomViewModel.enterClass(map)
            setUpObserver()
        }
    }

    private fun getStudentClassList() {
        // Sends a single class_id entry, always with the same fixed value.
        val map = mapOf(
            "class_id" to ""
        )
        classRoomViewModel.getStudentClassList(map)
        setUpObserver()
    }

    fun setUpObserver() {
        // After the first call, later calls return at once; the observers already registered also
        // receive the results of the new requests.
        if (observersRegistered) return
        observersRegistered = true

        // Handles the token result. Its success reloads the class list and its retry calls
        // getToken.
        classRoomViewModel.tokenResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    // show() can throw if the window is no longer valid, so failures are ignored
                    // and only the loader is skipped.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Reloads the lists before placing the returned token in the input; a null
                    // token clears the field's text.
                    getStudentClassList()
                    edt_token.setText(it.data?.data?.token)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(
                        requireActivity(), it.message!!, "2"
                    )
                }

                // The same forced-logout sequence appears in all three observers: clear prefs,
                // tell the ViewModel to log out, open LoginActivity and finish this activity so
                // the user cannot go back into it.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(), it.message!!, "2"
                    )
                    classRoomViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when the network error carries a message;
                    // otherwise the error only dismisses the loader.
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message

                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                text = getStr(requireActivity(), R.string.retry)
                                setSafeOnClickListener {
                                    // Closes the dialog before repeating the request, so a second
                                    // failure opens a fresh dialog.
                                    dismissLoader()
                                    getToken()
                                }
                            }
                        }
                    }
                }

                else -> {}
            }
        }

        // Handles joining a class with the typed token.
        classRoomViewModel.enterClassResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The field is cleared only on success, so after an error the user can correct
                    // the token and submit again.
                    edt_token.text?.clear()
                    showToasty(
                       requireActivity() , it.data?.message!!, "1"
                    )

                    // Opens the waiting dialog; the class list is not reloaded here.
                    showDialog()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(
                        requireActivity(), it.message!!, "2"
                    )
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(), it.message!!, "2"
                    )
                    classRoomViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message

                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                text = getStr(requireActivity(), R.string.retry)
                                setSafeOnClickListener {
                                    dismissLoader()
                                    // enterClass reads edt_token again, so the retry resends
                                    // whatever is in the field at that moment.
                                    enterClass()
                                }
                            }
                        }
                    }
                }

                else -> {}
            }
        }

        // Handles the combined class, buddy and exam-mark list.
        classRoomViewModel.studentClassListResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // The !! requires a data object on success; setAdapter then decides which
                    // sections to show.
                    setAdapter(it.data?.data!!)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(
                        requireActivity(), it.message!!, "2"
                    )
                    // On an error all three lists and their headings are hidden, so none of the
                    // previously loaded rows stay on screen.
                    rv_class_list.gone()
                    tv_my_classroom.gone()
                    rv_buddy_list.gone()
                    tv_study_buddy.gone()
                    rv_exam_marks.gone()
                    tv_exam_marks.gone()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(), it.message!!, "2"
                    )
                    classRoomViewModel.logout()
                    requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message

                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                text = getStr(requireActivity(), R.string.retry)
                                setSafeOnClickListener {
                                    dismissLoader()
                                    getStudentClassList()
                                }
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Each of the three sections is shown only when its list is non-empty and hidden otherwise,
     * with a fresh adapter set each time. All three lists must be non-null because of the !!.
     */
    fun setAdapter(data: ClassListResponse.Data) {
        if(data.classes!!.size >0){
            // The size check runs before the nulls are filtered out. For example, a list [null, A]
            // has size 2, so the section is shown and the adapter gets just [A].
            rv_class_list.adapter= ClassListAdapter(requireActivity(), data.classes.filterNotNull() ,this)
            rv_class_list.visible()
            tv_my_classroom.visible()
        }
        else{
            rv_class_list.gone()
            tv_my_classroom.gone()
        }
        if(data.groups!!.size >0){
            // BuddyListAdapter gets no click listener, so buddy rows send nothing back to this
            // fragment.
            rv_buddy_list.adapter= BuddyListAdapter(requireActivity(), data.groups.filterNotNull())
            rv_buddy_list.visible()
            tv_study_buddy.visible()
        }
        else{
            rv_buddy_list.gone()
            tv_study_buddy.gone()
        }
        if(data.examMarks!!.size >0){
            rv_exam_marks.adapter= ExamMarksAdapter(requireActivity(), data.examMarks.filterNotNull() , this)
            rv_exam_marks.visible()
            tv_exam_marks.visible()
        }
        else{
            rv_exam_marks.gone()
            tv_exam_marks.gone()
        }
    }

    /**
     * The transaction is not added to the back stack, so this fragment's view is destroyed and the
     * new one takes its place in frmContainer.
     */
    private fun replaceFragment(targetFragment: Fragment) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.frmContainer,
                targetFragment
            )
            .commit()
    }

    override fun onClassLink(listPosition: Int, id: String) {
        val newFragment = StClassroomFragment1()
        val bundle = Bundle()
        // The argument key is "classId" here, while onExamMarkLink uses "class_id" for the same
        // kind of id.
        bundle.putString("classId", id)
        newFragment.arguments = bundle
        replaceFragment(newFragment)
    }
    private fun showDialog() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_waiting)
        // The transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog cannot be cancelled, so btn_ok is the only way to close it.
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        // Starts from the window's current attributes so only the width, height and gravity set
        // below change.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams

        // The cast throws if dialog_waiting has no btn_ok view.
        val btn: AppCompatButton = dialog.findViewById(R.id.btn_ok) as AppCompatButton
        btn.setOnClickListener {
            dialog.dismiss();
        }
        dialog.show()
    }

    fun onBackPressed(){
        // Pops the activity's back stack; replaceFragment never adds to it, so transactions made
        // there are not undone by this call.
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onExamMarkLink(listPosition: Int, id: String, examId: String) {
        val newFragment = StExamMarksFragment()
        val bundle = Bundle()
        // The target fragment receives both the class id and the exam id under the keys "class_id"
        // and "exam_id".
        bundle.putString("class_id", id)
        bundle.putString("exam_id", examId)
        newFragment.arguments = bundle
        replaceFragment(newFragment)
    }
}
