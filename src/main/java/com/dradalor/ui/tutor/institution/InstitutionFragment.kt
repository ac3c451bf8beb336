/*
 * Shows the tutor's classrooms from the view model and sends list actions to the create, edit,
 * preview and delete screens. setUi builds the progress dialog, registers the observers and only
 * then asks for the list, so the fetch's states reach a live observer. Two LiveData streams are
 * handled alike: list results fill the RecyclerView or show the empty view, and delete results
 * trigger a fresh list fetch on success. A delete passes through the classId field, which
 * onDeleteClick sets and deleteClass reads, both from the confirm dialog and from a network retry.
 * An UNAUTHORIZED result on either stream clears prefs, logs out, opens login and finishes the
 * host activity.
 */
package com.dradalor.ui.tutor.institution

import android.content.Intent
import android.os.Bundle
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.MyClassListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.create_classroom.CreateClassFragment
import com.dradalor.ui.tutor.edit_classroom.EditClassFragment
import com.dradalor.ui.tutor.institution.ViewModel.MyClassListViewModel
import com.dradalor.ui.tutor.preview_classroom.PreviewClassFragment
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The fragment passes itself to ClassroomAdapter, which reports edit, preview and delete taps back
 * through the overridden click methods below.
 */
class InstitutionFragment : BaseFragment(R.layout.fragment_institution), OnEditClick {
    private val myClassListViewModel: MyClassListViewModel by viewModel()
    /**
     * Holds the id of the class pending deletion, empty until a delete tap. deleteClass sends
     * whatever it holds at call time, so a retry resends the same id unless a newer delete tap
     * replaced it.
     */
    var classId = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    /**
     * The progress dialog is assigned first because both observers call show and dismiss on it.
     */
    fun setUi() {
        progressDialog = MyCustomProgressDialog(requireActivity())
        setUpObserver()
        getMyClassList()

        //Handle click listeners
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            // The host must be TutorDashboardActivity; the cast throws under any other activity.
            requireActivity().hideKeyboard()
            (activity as TutorDashboardActivity).toggleDrawer()
        }

        requireView().findViewById<View>(R.id.img_profile).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    TutorProfileActivity::class.java
                )
            )
        }

        requireView().findViewById<View>(R.id.img_notification_toolbar).setSafeOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    TuNotificationActivity::class.java
                )
            )
        }

        requireView().findViewById<View>(R.id.img_add).setSafeOnClickListener {
            // The transaction goes on the back stack, so Back recreates this view and
            // onViewCreated fetches the list again.
            replaceFragment(CreateClassFragment())
        }
    }

    //Edit click
    override fun onEditClick(listPosition: Int, id: String, name: String) {
        // The edit screen gets the class id and name as arguments under the keys class_id and
        // class_name.
        val bundle = Bundle()
        bundle.putString("class_id", id)
        bundle.putString("class_name", name)

        val fragment = EditClassFragment()
        fragment.arguments = bundle
        replaceFragment(fragment)
    }

    override fun onResume() {
        super.onResume()

        // The user is reloaded from prefs on every resume. Old observers are removed first because
        // each resume adds a new lambda, and without removal the title and image would be set once
        // per past resume.
        myClassListViewModel.getUserFromPref()
        myClassListViewModel.user.removeObservers(viewLifecycleOwner)
        myClassListViewModel.user.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title_institute).text =
                it.institutionName

            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide
                .with(this)
                .load(it.profileImage)
                .into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    //Preview click
    override fun onViewClick(listPosition: Int, id: String) {
        val bundle = Bundle()
        bundle.putString("class_id", id)

        val fragment = PreviewClassFragment()
        fragment.arguments = bundle
        replaceFragment(
            fragment
        )
    }

    //Delete click
    override fun onDeleteClick(listPosition: Int, id: String) {
        // The id is stored before the dialog opens, because the dialog's Yes button calls
        // deleteClass, which takes no arguments.
        classId = id
        deleteClassDialog()
    }

    private fun replaceFragment(fragment: Fragment) {
        // The fragment is replaced inside the activity's frmContainer with an unnamed back stack
        // entry.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment)
            .addToBackStack(null).commit()
    }

    fun setUpObserver() {
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not get duplicate callbacks.
        myClassListViewModel.myClassListResponse.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // Any exception from showing the dialog is swallowed, so a failed show cannot
                    // crash the observer.
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val response = result.data
                    // A null at either level, the wrapper or its data list, reaches setData as
                    // null and shows the empty state.
                    setData(response?.data)
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    // A list error shows the empty state without a message, unlike a delete error,
                    // which shows a toast.
                    requireView().findViewById<View>(R.id.ll_no_data_institute).visible()
                    requireView().findViewById<View>(R.id.rv_classroom).gone()
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // An UNAUTHORIZED result is expected to carry a message; the !! throws if it
                    // is null.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(
                        result.message!!, "2"
                    )

                    myClassListViewModel.logout()
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            LoginActivity::class.java
                        )
                    )
                    // Finishing the dashboard keeps Back from returning to it after the login
                    // screen opens.
                    requireActivity().finish()
                }

                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    // With no message, only the loader is dismissed and no retry dialog appears.
                    result.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.let { button ->
                                button.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry asks for the whole list again through the same
                                    // observer.
                                    getMyClassList()
                                }
                            }
                        }
                    }
                }
            }
        }

        myClassListViewModel.deleteClassResponse.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (_: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // After a successful delete the list is fetched again instead of the row being
                    // removed locally, so the screen matches the server.
                    getMyClassList()
                }

                Status.ERROR -> {
                    progressDialog.dismiss()
                    // A failed delete keeps the list as it is and shows the message.
                    result.message?.let { requireActivity().showToasty(it, "2") }
                }

                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(
                        result.message!!, "2"
                    )

                    myClassListViewModel.logout()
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
                    result.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.let { button ->
                                button.setSafeOnClickListener {
                                    // Retry sends the delete again.
                                    dismissLoader()
                                    // deleteClass reads classId when the button is tapped, not
                                    // when the dialog was built.
                                    deleteClass()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new ClassroomAdapter, replacing the old one. For example, null becomes an
     * empty list, which shows ll_no_data_institute, hides rv_classroom and sets an adapter with
     * zero items.
     */
    fun setData(data: List<MyClassListResponse.Data>?) {
        // An empty or missing list shows the empty-state view; otherwise the list is shown.
        val list = data.orEmpty()
        requireView().findViewById<View>(R.id.ll_no_data_institute).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.rv_classroom).visibility =
            if (list.isEmpty()) View.GONE else View.VISIBLE
        // Setup classroom adapter
        requireView().findViewById<RecyclerView>(R.id.rv_classroom).adapter =
            ClassroomAdapter(requireActivity(), list, this)

    }

    //Delete my class
    private fun deleteClass() {
        // The request body has the single key class_id with the stored id.
        val body = mapOf("class_id" to classId)

        myClassListViewModel.deleteClass(body)
    }

    //Get all class List
    private fun getMyClassList() {
        // The result arrives through the myClassListResponse observer, not as a return value.
        myClassListViewModel.getMyClassList()
    }

    //delete classroom
    private fun deleteClassDialog() {
        val dialog = Dialog(requireActivity())
        // The dialog_exit layout is reused, and its text is swapped to the delete message below.
        dialog.setContentView(R.layout.dialog_exit)
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog cannot be cancelled, so the user must choose Yes or No.
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        // The window's existing attributes are copied, then only width, height and gravity are
        // overridden to give a full-width, centred dialog.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        val btnNo = dialog.findViewById<TextView>(R.id.tvNo)
        val btnYes = dialog.findViewById<TextView>(R.id.tvYes)
        val tvExitText = dialog.findViewById<TextView>(R.id.tvExitText)
        tvExitText.text = getString(R.string.delete_class_desc)

        btnNo.setOnClickListener { dialog.dismiss() }
        btnYes.setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before the request, so the progress dialog from the LOADING
            // state is not covered by it.
            deleteClass()
        }
        dialog.show()
    }
}
