/*
 * Shows a parent the details of one classroom, loaded from the server through a
 * ClassroomViewModel. setUi reads the class id from the fragment arguments, hides the marks, exit
 * and join buttons, and wires the toolbar to the drawer, the profile screen and notifications. It
 * then registers observers on two status-tagged streams: class info and exit class. Only after
 * that does it request the class info. Both observers handle LOADING, SUCCESS, ERROR, UNAUTHORIZED
 * and NETWORK_ERROR in the same way, and differ only in what a success does and which request a
 * retry repeats.
 */
package com.dradalor.ui.parents.pa_classroom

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
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_notification.PaNotificationFragment
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.parents_profile.ParentsProfileActivity
import com.dradalor.ui.student.st_classroom.StClassroomFragment
import com.dradalor.ui.student.st_classroom.ViewModel.ClassroomViewModel
import com.dradalor.ui.student.st_exam_marks.StExamMarksFragment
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

class PaClassRoomFragment: BaseFragment(R.layout.fragment_st_classroom1) {
    private val classRoomViewModel:
            ClassroomViewModel by viewModel()
    var classId: String = ""
    /**
     * Filled only by setData, always with a scheme prefix, and opened by the join button as an
     * ACTION_VIEW intent.
     */
    var classLink: String = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    override fun onResume() {
        super.onResume()

        classRoomViewModel.getUserFromPref()
        // onResume runs on every return to this fragment. Removing old observers first keeps one
        // profile-image observer, so Glide does not load the image once per resume.
        classRoomViewModel.user.removeObservers(viewLifecycleOwner)
        classRoomViewModel.user.observe(viewLifecycleOwner) {
            // The non-null assertion throws if the fragment has no view or the layout lacks
            // img_profile.
            Glide.with(this@PaClassRoomFragment).load(it.profileImage).into(view?.findViewById<ImageView>(R.id.img_profile)!!)
        }
    }

    fun setUi()
    {
        // If the argument is absent, the safe call gives null and toString turns it into the text
        // "null", which is then sent as class_id.
        classId = arguments?.getString("classId").toString()
        // Created before setUpObserver runs, because every status branch below shows or dismisses
        // this dialog.
        progressDialog = MyCustomProgressDialog(requireActivity())
        requireView().findViewById<View>(R.id.btn_marks_save).gone()
        requireView().findViewById<View>(R.id.btn_exit).gone()
        requireView().findViewById<View>(R.id.btn_join).gone()


        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as ParentsDashboardActivity).toggleDrawer()
        }
        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), ParentsProfileActivity::class.java))
        }
        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            replaceFragment(PaNotificationFragment())

        }

        requireView().findViewById<View>(R.id.btn_marks_save).setSafeOnClickListener {
            val bundle: Bundle = Bundle()
            // StExamMarksFragment reads its class from the "class_id" key, not from "classId" as
            // this fragment does.
            bundle.putString("class_id", classId)
            val fragment = StExamMarksFragment()
            fragment.arguments = bundle
            replaceFragment(fragment)
        }
        requireView().findViewById<View>(R.id.btn_join).setSafeOnClickListener {
            val uri = Uri.parse(classLink)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        // Observers are registered before getClassData so they are in place when the class-info
        // results arrive.
        setUpObserver()
        getClassData()

        requireView().findViewById<View>(R.id.btn_exit).setSafeOnClickListener {
            exitClassDialog()
        }


    }
    /**
     * Pops the activity's back stack. replaceFragment never adds to the back stack, so screens it
     * swapped in are not undone by this pop.
     */
    fun onBackPressed() {
        requireActivity().supportFragmentManager.popBackStack()
    }


    private fun replaceFragment(fragment: Fragment) {

        // Swaps the whole frmContainer content without addToBackStack, so this fragment is
        // discarded rather than kept behind the new one.
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.frmContainer, fragment).commit()

    }


    private fun getClassData() {

        val map = mapOf(
            "class_id" to classId,
        )
        // Results arrive through classInfoResponse, which the first observer in setUpObserver
        // handles.
        classRoomViewModel.getClassInfo(map)

    }


    private fun exitClass() {

        val map = mapOf(
            "class_id" to classId,
        )
        // Results arrive through exitClassResponse. The second observer replaces this screen on
        // success.
        classRoomViewModel.exitClass(map)

    }


    fun setUpObserver() {
        classRoomViewModel.classInfoResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        // show() can throw when the activity window is no longer valid. The
                        // exception is ignored, so only the spinner is lost.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A SUCCESS whose payload has no data throws NullPointerException here.
                    setData(it.data?.data!!)
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // The "2" argument selects the toast style used for every error message in
                    // this fragment.
                    requireActivity().showToasty(it.message!!, "2")

                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored preferences are cleared before LoginActivity starts. finish() then
                    // removes the dashboard, so back does not return to it.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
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
                    // The retry dialog appears only when the error carries a message. A
                    // NETWORK_ERROR with a null message only dismisses the spinner.
                    it.message?.let { it1 ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                // Retrying calls getClassData again, which runs this observer
                                // again from LOADING.
                                getClassData()
                            }
                        }
                    }
                }
            }
        }


        classRoomViewModel.exitClassResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // After a successful exit, the screen is replaced with StClassroomFragment and
                    // this fragment is dropped.
                    replaceFragment(StClassroomFragment())
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")

                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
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
                    it.message?.let { it1 ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it1
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                // This retry repeats the exit request, not the class-info request.
                                exitClass()
                            }
                        }
                    }
                }
            }
        }


    }


    fun setData(data: ClassInfoResponse.Data)
    {
        requireView().findViewById<AppCompatTextView>(R.id.tv_subject).text = data.subject
        requireView().findViewById<AppCompatTextView>(R.id.tv_class_desc).text = data.description
        requireView().findViewById<AppCompatTextView>(R.id.tv_link).text = data.className
        requireView().findViewById<AppCompatTextView>(R.id.tv_institution_name).text = data.institutionName

        if(!data.link!!.contains("http://") && !data.link!!.contains("https://"))
        {
            classLink = "http://"+data.link
        }
        else
        {
            classLink = data.link!!
        }
        // The classroom content stays hidden until a successful load has filled these fields.
        requireView().findViewById<View>(R.id.sv_my_classroom).visible()
    }



    private fun exitClassDialog() {

        // Builds a confirmation dialog each time exit is pressed. It cannot be cancelled, so the
        // user must choose Yes or No.
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_exit)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        // Full width and wrap-content height, centred, over the transparent background set above.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val tvNo: TextView = dialog.findViewById(R.id.tvNo)
        val tvYes: TextView = dialog.findViewById(R.id.tvYes)
        val tvHeader = dialog.findViewById(R.id.tvHeader) as TextView
        tvHeader.text = getString(R.string.exit_class_desc)

        tvNo.setOnClickListener {
            dialog.dismiss()
        }
        tvYes.setOnClickListener {
            dialog.dismiss()
            // Dismisses the dialog first, then sends the exit request, whose LOADING state shows
            // the progress dialog.
            exitClass()
        }
        dialog.show()
    }



}
