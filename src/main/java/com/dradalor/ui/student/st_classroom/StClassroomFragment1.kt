/*
 * Shows one class to a student and lets them open its link, view their exam marks or leave the
 * class. When the view is created, setUi reads the class id and wires the toolbar and buttons. It
 * then starts a chain of requests: exam marks first, then class info, whose result fills the text
 * views and the join link. The three ClassroomViewModel results (class info, exit, exam marks) are
 * observed once per view and handled alike: a loader, an error toast, a logout on UNAUTHORIZED,
 * and a retry dialog on NETWORK_ERROR. Leaving goes through a confirmation dialog; on success the
 * container is replaced with StClassroomFragment.
 */
package com.dradalor.ui.student.st_classroom

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_classroom.ViewModel.ClassroomViewModel
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.student.st_exam_marks.StExamMarksFragment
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
import org.koin.android.viewmodel.ext.android.viewModel

class StClassroomFragment1 : BaseFragment(R.layout.fragment_st_classroom1) {
    /**
     * Sent as class_id by every request and passed to the marks screen.
     */
    var classId = ""
    /**
     * Empty until setData runs, so tapping join before class info arrives parses an empty string.
     */
    var classLink = ""
    /**
     * Holds the view lifecycle owner the three observers were last attached to. setUpObserver runs
     * after every request, and this field makes it attach the observers only once per view. A
     * recreated view has a new owner, so the observers attach again.
     */
    private var observedOwner: LifecycleOwner? = null
    /**
     * Koin supplies this ViewModel lazily, tied to this fragment.
     */
    private val classRoomViewModel by viewModel<ClassroomViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUi must run here, not earlier, because it calls requireView for every lookup.
        setUi()
    }

    override fun onResume() {
        super.onResume()
        classRoomViewModel.getUserFromPref()
        // onResume runs on every return to the screen. Removing observers first keeps repeated
        // resumes from stacking extra observers on the same view owner. Note that this removes
        // only observers of user, not the three response observers.
        classRoomViewModel.user.removeObservers(viewLifecycleOwner)
        classRoomViewModel.user.observe(viewLifecycleOwner) {
            // Reloads the profile image each time the stored user is emitted.
            Glide.with(this).load(it.profileImage)
                .into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    /**
     * Starts the request chain. Its result, success or error, leads on to getClassData.
     */
    private fun getExamMarks() {
        // The empty exam_id asks for marks without naming a particular exam.
        val map = mapOf("class_id" to classId, "exam_id" to "")
        classRoomViewModel.getExamMark(map)
        setUpObserver()
    }

    fun setUi() {
        // If the arguments or the key are missing, toString() on null gives the text "null", and
        // that becomes the class id.
        classId = arguments?.getString("classId").toString()
        // Created before getExamMarks runs below, because the LOADING branches call
        // progressDialog.show().
        progressDialog = MyCustomProgressDialog(requireActivity())
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            // Hides the keyboard before opening the drawer. The cast requires the host to be
            // StDashboardActivity.
            requireActivity().hideKeyboard()
            (activity as StDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    StProfileActivity::class.java
                )
            )
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    NotificationActivity::class.java
                )
            )
        }
        // Opens the marks screen for this class with an empty exam id, using the same empty-id
        // convention as getExamMarks.
        requireView().findViewById<View>(R.id.btn_marks_save).setSafeOnClickListener {
            val bundle = Bundle()
            bundle.putString("class_id", classId)
            bundle.putString("exam_id", "")
            val fragment = StExamMarksFragment()
            fragment.arguments = bundle
            // Swaps the shared container; see replaceFragment for back behaviour.
            replaceFragment(fragment)
        }
        requireView().findViewById<View>(R.id.btn_join).setSafeOnClickListener {
            // classLink already has a scheme prefix from setData. The system picks the app that
            // handles the VIEW intent.
            val uri: Uri = Uri.parse(classLink)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        // The first request is sent here, and setUpObserver is attached inside getExamMarks.
        getExamMarks()
        requireView().findViewById<View>(R.id.btn_exit).setSafeOnClickListener {
            exitClassDialog()
        }
    }

    fun onBackPressed() {
        // Pops the host activity's back stack rather than this fragment's child stack.
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * The transaction is committed without addToBackStack, so back does not return to this
     * fragment.
     */
    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment).commit()
    }

    /**
     * Called after the exam-marks result and from the class-info retry dialog.
     */
    private fun getClassData() {
        val map = mapOf("class_id" to classId)
        classRoomViewModel.getClassInfo(map)
        setUpObserver()
    }

    /**
     * Runs only after the user confirms with Yes in exitClassDialog, or from the exit retry
     * dialog.
     */
    private fun exitClass() {
        val map = mapOf("class_id" to classId)
        classRoomViewModel.exitClass(map)
        setUpObserver()
    }

    fun setUpObserver() {
        // Compares by identity, so it returns early only for the same view instance.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        classRoomViewModel.classInfoResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    // Any exception thrown while showing the loader is swallowed, so the observer
                    // keeps working.
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Both data levels are asserted non-null, so a SUCCESS with no payload throws.
                    setData(it.data?.data!!)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    // The message is asserted non-null. "2" is passed through to showToasty as is.
                    showToasty(requireActivity(), it.message!!, "2")
                }

                // Clears stored prefs, logs out through the ViewModel, opens LoginActivity and
                // finishes the host activity. The same steps repeat in the other two observers.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message!!, "2")
                    classRoomViewModel.logout()
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // The retry dialog appears only when a message is present; a null message
                    // leaves just the dismissed loader.
                    it.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            this.findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                this@StClassroomFragment1.dismissLoader()
                                // Retrying sends only the class-info request again, not the
                                // exam-marks request.
                                getClassData()
                            }
                        }

                    }
                }
            }
        }

        // Reacts to the result of exitClass.
        classRoomViewModel.exitClassResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // After a successful exit the container shows StClassroomFragment, a different
                    // class from this one.
                    replaceFragment(StClassroomFragment())
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(requireActivity(), it.message!!, "2")
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message!!, "2")
                    classRoomViewModel.logout()
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            this.findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                this@StClassroomFragment1.dismissLoader()
                                exitClass()
                            }
                        }
                    }
                }
            }
        }

        // Both SUCCESS and ERROR go on to getClassData, so class info loads even when marks fail.
        // Only the visibility of the marks button differs between them.
        classRoomViewModel.examMarkResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // Shown only when the marks request succeeds. For example, a marks error hides
                    // the button but the class details still appear.
                    visible(requireView().findViewById(R.id.btn_marks_save))
                    getClassData()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    gone(requireView().findViewById(R.id.btn_marks_save))
                    getClassData()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(requireActivity(), it.message!!, "2")
                    classRoomViewModel.logout()
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            this.findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            this.findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                this@StClassroomFragment1.dismissLoader()
                                // Retrying restarts the whole chain from exam marks.
                                getExamMarks()
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Fills the header texts, builds classLink and shows the page. tv_link receives className, not
     * the link itself.
     */
    fun setData(data: ClassInfoResponse.Data) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_subject).text = data.subject
        requireView().findViewById<AppCompatTextView>(R.id.tv_class_desc).text = data.description
        requireView().findViewById<AppCompatTextView>(R.id.tv_link).text = data.className
        requireView().findViewById<AppCompatTextView>(R.id.tv_institution_name).text =
            data.institutionName

        if (!data.link!!.contains("http://") && !data.link!!.contains("https://")) {
            classLink = "http://" + data.link
        } else {
            classLink = data.link!!
        }
        if (data.link == "") {
            gone(requireView().findViewById(R.id.tv_class_link))
            gone(requireView().findViewById(R.id.cv_link))
        } else {
            visible(requireView().findViewById(R.id.tv_class_link))
            visible(requireView().findViewById(R.id.cv_link))
        }
        // The scroll view is revealed only once class info has been applied.
        visible(requireView().findViewById(R.id.sv_my_classroom))
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled, so only No or Yes closes it.
     */
    private fun exitClassDialog() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        // Starts from the window's current attributes, then overrides only width, height and
        // gravity, making the dialog full width and centred.
        layoutParams.copyFrom(dialog.window!!.attributes);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.window!!.attributes = layoutParams;
        val tvNo = dialog.findViewById<TextView>(R.id.tvNo)
        val tvYes = dialog.findViewById<TextView>(R.id.tvYes)
        val tvExitDesc = dialog.findViewById<TextView>(R.id.tvExitDesc)
        tvExitDesc.text = getString(R.string.exit_class_desc)
        tvNo.setOnClickListener {
            dialog.dismiss()
        }
        tvYes.setOnClickListener {
            // Closes the dialog before the exit request, so the loader appears on its own.
            dialog.dismiss()
            exitClass()
        }
        dialog.show()
    }
}
