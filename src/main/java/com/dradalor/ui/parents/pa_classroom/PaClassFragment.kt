/*
 * Shows a parent's classroom screen: it requests the class list through ClassroomViewModel,
 * observes the result's status, and fills or hides the class and exam-marks lists of a shared
 * classroom layout. onViewCreated runs setUi, which creates the progress dialog, issues the
 * request, attaches the observer, hides the token entry widgets and wires the toolbar buttons.
 * Each user emission from the view model reloads the profile image with Glide, and onResume asks
 * the view model to read the user from preferences again. Taps on a class or an exam mark replace
 * the content of frmContainer with a detail fragment carrying the chosen ids.
 */
package com.dradalor.ui.parents.pa_classroom

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_notification.PaNotificationFragment
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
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
import com.cynenix.ui.base.BaseFragment
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Acts as the listener for both adapters it creates, so their item taps come back to onClassLink
 * and onExamMarkLink.
 */
class PaClassFragment : BaseFragment(R.layout.fragment_st_classroom),
    ClassListAdapter.OnClassClick, ExamMarksAdapter.OnExamMarkClick {

    private val classRoomViewModel: ClassroomViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title stays hidden until setAdapter finds at least one class or exam mark.
        requireView().findViewById<View>(R.id.tv_title).gone()

        setUi()
        // Each user emission, including those that follow getUserFromPref in onResume, loads the
        // profile image again.
        classRoomViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this@PaClassFragment).load(it.profileImage)
                .into((requireView().findViewById<ImageView>(R.id.img_profile)))
        }
    }

    override fun onResume() {
        super.onResume()
        classRoomViewModel.getUserFromPref()
    }

    fun setUi() {
        // The dialog is created before the request and the observer because the LOADING branch of
        // setUpObserver shows it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        getStudentClassList()
        setUpObserver()

        // The token label, token field and submit button in this layout are hidden on the parent
        // screen.
        requireView().findViewById<View>(R.id.tv_token).gone()
        requireView().findViewById<View>(R.id.edt_token).gone()
        requireView().findViewById<View>(R.id.btn_submit).gone()
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            // The cast requires the host activity to be ParentsDashboardActivity; any other host
            // throws ClassCastException on this tap.
            requireActivity().hideKeyboard()
            (activity as ParentsDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(),ParentsProfileActivity::class.java))
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar)
            .setSafeOnClickListener {
                replaceFragment(PaNotificationFragment())
            }
    }

    fun getStudentClassList() {
        // The same map is sent on the first load and on each retry from the network-error dialog.
        val map = mapOf("class_id" to "")
        classRoomViewModel.getStudentClassList(map)
    }

    fun setUpObserver() {
        classRoomViewModel.studentClassListResponse.observe(viewLifecycleOwner) {
            val data = it.data
            when (it.status) {
                Status.LOADING -> {
                    // Any exception from showing the dialog is swallowed, so loading goes on
                    // without the loader.
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    // A missing payload at either level throws here through the not-null
                    // assertion.
                    setAdapter(data?.data!!)

                }

                Status.ERROR -> {
                    progressDialog.dismiss()


                    // The message is asserted non-null; after the toast, every list and header is
                    // hidden and only the empty-state layout is shown.
                    showToasty(requireActivity(), it.message!!, "2")

                    requireView().findViewById<View>(R.id.rv_class_list).gone()
                    requireView().findViewById<View>(R.id.tv_my_classroom).gone()
                    requireView().findViewById<View>(R.id.rv_buddy_list).gone()
                    requireView().findViewById<View>(R.id.tv_study_buddy).gone()
                    requireView().findViewById<View>(R.id.rv_exam_marks).gone()
                    requireView().findViewById<View>(R.id.tv_exam_marks).gone()

                    requireView().findViewById<View>(R.id.ll_no_data_classroom).visible()

                    requireView().findViewById<View>(R.id.tv_title).gone()
                }


                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored preferences are cleared before logout and before LoginActivity
                    // starts; finishing the activity keeps Back from returning to this screen.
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
                    // With no message, no dialog is shown and the observer returns after the
                    // loader is dismissed.
                    val errorMessage = it.message ?: return@observe
                    showDialogN(requireActivity(), R.layout.dialog_common) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text = errorMessage
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text = getStr(requireActivity(), R.string.retry)
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            // A retry sends the request again; the existing observer receives
                            // the result.
                            getStudentClassList()
                        }
                    }
                }
            }

        }

    }

    fun setAdapter(data: ClassListResponse.Data) {
        // classes and examMarks are asserted non-null, and null entries are dropped before the
        // adapters receive them; each list and its header show only when that list has items.
        if (data.classes!!.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_class_list).adapter =
                ClassListAdapter(requireActivity(), data.classes.filterNotNull(), this@PaClassFragment)
            requireView().findViewById<View>(R.id.rv_class_list).visible()
            requireView().findViewById<View>(R.id.tv_my_classroom).visible()

        } else {
            requireView().findViewById<View>(R.id.rv_class_list).gone()
            requireView().findViewById<View>(R.id.tv_my_classroom).gone()

        }


        if (data.examMarks!!.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_exam_marks).adapter =
                ExamMarksAdapter(requireActivity(), data.examMarks.filterNotNull(), this@PaClassFragment)
            requireView().findViewById<View>(R.id.rv_exam_marks).visible()
            requireView().findViewById<View>(R.id.tv_exam_marks).visible()

        } else {
            requireView().findViewById<View>(R.id.rv_exam_marks).gone()
            requireView().findViewById<View>(R.id.tv_exam_marks).gone()

        }


        // This block runs after the two per-list blocks. If either list has items, only the lists
        // that have items and their headers are made visible. The
        // buddy list and its header are hidden in both branches.
        if (data.classes.size == 0 && data.examMarks.size == 0) {

            // Example: 0 classes and 0 exam marks reach this branch, so every list and header is
            // hidden, the empty-state layout shows and the title is hidden.
            requireView().findViewById<View>(R.id.rv_class_list).gone()
            requireView().findViewById<View>(R.id.tv_my_classroom).gone()
            requireView().findViewById<View>(R.id.rv_buddy_list).gone()
            requireView().findViewById<View>(R.id.tv_study_buddy).gone()
            requireView().findViewById<View>(R.id.rv_exam_marks).gone()
            requireView().findViewById<View>(R.id.tv_exam_marks).gone()
            requireView().findViewById<View>(R.id.ll_no_data_classroom).visible()

            requireView().findViewById<View>(R.id.tv_title).gone()

        } else {
            // Example: 2 classes and 0 exam marks show the class list and its header here, leave
            // the exam list hidden from the block above, hide the empty state and show the title.
            if (data.classes.size > 0) {
                requireView().findViewById<View>(R.id.rv_class_list).visible()
                requireView().findViewById<View>(R.id.tv_my_classroom).visible()
            }
            requireView().findViewById<View>(R.id.rv_buddy_list).gone()
            requireView().findViewById<View>(R.id.tv_study_buddy).gone()
            if (data.examMarks.size > 0) {
                requireView().findViewById<View>(R.id.rv_exam_marks).visible()
                requireView().findViewById<View>(R.id.tv_exam_marks).visible()
            }
            requireView().findViewById<View>(R.id.ll_no_data_classroom).gone()

            requireView().findViewById<View>(R.id.tv_title).visible()


        }


    }

    override fun onClassLink(listPosition: Int, id: String) {
        val bundle = Bundle()
        // The key here is classId, while onExamMarkLink uses class_id; each detail fragment must
        // read the key it is given.
        bundle.putString("classId", id)
            val classRoomFragment: Fragment = PaClassRoomFragment()
            classRoomFragment.arguments = bundle
            replaceFragment(classRoomFragment)

    }


    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // No back-stack entry is added, so the fragment manager does not restore this fragment on
        // Back.
        fragmentTransaction.replace(R.id.frmContainer, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Passes the class id and exam id to PaExamFragment, which replaces this fragment in the same
     * container.
     */
    override fun onExamMarkLink(listPosition: Int, id: String, examId: String) {
        val bundle = Bundle()
        bundle.putString("class_id", id)
        bundle.putString("exam_id", examId)
            val examFragment: Fragment = PaExamFragment()
            examFragment.arguments = bundle
            replaceFragment(examFragment)

    }
}
