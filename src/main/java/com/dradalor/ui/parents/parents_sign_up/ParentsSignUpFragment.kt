/*
 * Registers a parent account against a student found by phone number, or, for a stored user who is
 * already a parent, asks the server which sections the student has opened and switches to the
 * first one. The stored user's type, delivered through signUpViewModel.user, picks the path:
 * "parent" triggers getAccess, and any other type reveals the sign-up form. Adding a student calls
 * checkUser, whose result fills idList, userList and studentId; submitting sends studentId with
 * the push token to signup. All three server calls share setUpObserver, which attaches the three
 * response observers once per view.
 */
package com.dradalor.ui.parents.parents_sign_up

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.pa_calendar.PaCalendarFragment
import com.dradalor.ui.parents.pa_classroom.PaClassFragment
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.parents.referal_code.PaReferCodeFrgment
import com.dradalor.ui.parents.to_do_list.PaToDoFragment
import com.dradalor.ui.tutor.create_classroom.OnDeleteClick
import com.dradalor.ui.tutor.create_classroom.UserAdapter
import com.dradalor.ui.tutor.create_classroom.UserModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.gone
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.google.firebase.messaging.FirebaseMessaging
import com.cynenix.ui.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_parents_sign_up.*

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements OnDeleteClick so UserAdapter can report removal of the chosen student back to
 * onDeleteClick.
 */
class ParentsSignUpFragment : BaseFragment(R.layout.fragment_parents_sign_up), OnDeleteClick {

    private val signUpViewModel by viewModel<PaSignUpViewModel>()
    lateinit var userAdapter: UserAdapter
    /**
     * Id of the student most recently returned by checkUser; it is sent as student_id on sign-up
     * and reset to "" when the student is deleted.
     */
    var studentId = ""
    var userList = ArrayList<UserModel>()
    /**
     * Its size gates the flow: btn_add refuses when it holds one id and validate refuses when it
     * holds none, so it holds at most one id.
     */
    var idList = ArrayList<String>()
    /**
     * Filled asynchronously by the FirebaseMessaging listener in setUi; it stays "" if that task
     * fails or has not finished when sign-up is sent.
     */
    var token = ""
    /**
     * Only the string "true" lets a pending parent see the form instead of the waiting panel, and
     * a granted to-do list forces it to "false".
     */
    var isAdd = ""

    /**
     * Lives in the companion object, so the value is shared by every instance: "true" after setUi,
     * and "false" after a successful sign-up or after switching to a section.
     */
    companion object {
        var isSelect = ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
        // This observer of the same user LiveData is separate from the one in setUi and only loads
        // profileImage into img_profile.
        signUpViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this).load(it.profileImage).into(img_profile)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the stored user on every resume, which re-drives both user observers and so the
        // parent or sign-up branching.
        signUpViewModel.getUserFromPref()
    }

    fun setUi() {
        isSelect = "true"
        try {
            // Without arguments the !! throws and is swallowed, leaving isAdd as ""; a bundle
            // without the key yields "null" through toString, so in both cases isAdd is not
            // "true".
            isAdd = arguments!!.getString("isAdd").toString()
        } catch (e: Exception) {
        }

        Log.i("SEO", isAdd.toString())

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.i("SEO", "Token Failed==>", task.exception)
                return@addOnCompleteListener
            } else {
                token = task.result.toString()
                Log.i("Push", "Push token received")
            }
        }

        progressDialog = MyCustomProgressDialog(requireActivity())
        // Parents skip the form and go straight to the access check; other types see the sign-up
        // screen at once.
        signUpViewModel.user.observe(viewLifecycleOwner) {
            Log.e("type", it.type.toString())
            if (it.type == "parent") {
                getAccess()
            } else {
                cs_sign_up.visible()
                sv_sign_up.visible()
            }
        }
        img_menu.setSafeOnClickListener {
            requireActivity().hideKeyboard()
            (activity as ParentsDashboardActivity).toggleDrawer()
        }
        btn_submit_parents.setSafeOnClickListener {
            requireActivity().hideKeyboard()
            callSignUpApi()
        }
        btn_add.setSafeOnClickListener {
            // Checks run in order: an empty phone field first, then a student already added; only
            // when both pass is the keyboard hidden and the lookup sent.
            if (edt_phone_no.asString() == "") {
                requireActivity().showToasty("Please, enter phone number", "2")
            } else if (idList.size == 1) {
                requireActivity().showToasty("You can add Maximum 1 student", "2")
            } else {
                requireActivity().hideKeyboard()
                checkUser()
            }
        }
        // Builds the adapter up front so userAdapter is initialised before onDeleteClick or the
        // checkUser success path use it.
        setMobileAdapter()
    }

    /**
     * Replaces the whole content of frmContainer with the chosen section; the transaction is not
     * added to the back stack.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frmContainer, fragment)
        transaction.commit()
    }

    /**
     * Checks only the student name field and idList, not the phone field, because a student counts
     * as added only once idList has an entry. Example: a filled name with an empty idList shows
     * error_mobile_no and returns false.
     */
    private fun validate(): Boolean {
        val name = edt_student_name.asString()
        val mobile = edt_phone_no.asString()
        return when {
            name.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_name), "2")
                false
            }
            idList.size == 0 -> {
                requireActivity().showToasty(getString(R.string.error_mobile_no), "2")
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * Once validate passes, the body takes name, mobile and id from the stored user rather than
     * the form fields, plus studentId and token; if the stored user is null nothing is sent but
     * the observers are still attached.
     */
    private fun callSignUpApi() {
        if (validate()) {
            signUpViewModel.user.value?.let { it ->
                val map = mapOf(
                    "name" to it.name.toString(),
                    "type" to "parent",
                    "mobile" to it.mobile.toString(),
                    "user_id" to it.id.toString(),
                    "student_id" to studentId,
                    "eDeviceType" to "android",
                    "vPushToken" to token
                )

                signUpViewModel.signup(map)
            }
            // Registering after the call still receives the result, since LiveData delivers its
            // latest value to a newly active observer.
            setUpObserver()
        }
    }

    /**
     * Sends only the stored user's id as parent_id; the reply, handled by the accessResponse
     * observer, decides whether the waiting panel, the form or a section is shown.
     */
    private fun getAccess() {
        signUpViewModel.user.value?.let { it ->
            val map = mapOf(
                "parent_id" to it.id.toString()
            )
            signUpViewModel.getAccess(map)
        }
        setUpObserver()
    }


    /**
     * Each call builds a fresh UserAdapter, so rows held by a previous adapter are dropped;
     * callers refill it from userList.
     */
    fun setMobileAdapter() {
        userAdapter = UserAdapter(requireActivity(), this)
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        rv_student_mobile?.layoutManager = layoutManager
        rv_student_mobile?.adapter = userAdapter
    }

    fun setUpObserver() {
        // Keeps observers from stacking: checkUserResponse is attached in the same call as the
        // other two, so once it has any observer all three are taken as attached. Observers bound
        // to viewLifecycleOwner are removed with the view, which lets a new view register again.
        if (signUpViewModel.checkUserResponse.hasObservers()) return
        signUpViewModel.signUpResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        // Any exception from showing the progress dialog is ignored, so the
                        // request continues without it.
                        progressDialog.show()
                    } catch (ex: Exception) {

                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // After sign-up the parent waits for the student to accept: the waiting panel
                    // is shown, the form hidden, and the returned type saved as user_type.
                    isSelect = "false"
                    ll_waiting.visible()
                    Prefs.setValue(requireActivity(), "user_type", it.data?.data?.type.toString())
                    sv_sign_up.gone()
                    requireActivity().showToasty(it.data?.message.toString(), "1")
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Clears all stored preferences, logs out through the view model and replaces
                    // the activity with LoginActivity.
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    signUpViewModel.logout()
                    val intent = Intent(requireActivity(), LoginActivity::class.java)
                    requireActivity().startActivity(intent)
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    if (message != null) {
                        // A network error with a message opens a retry dialog that reruns the same
                        // call; a null message only dismisses the progress dialog.
                        requireActivity().showDialogN(R.layout.dialog_common, {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                callSignUpApi()
                            }
                        })
                    }
                    Unit
                }
            }
        }

        signUpViewModel.checkUserResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    try {
                        progressDialog.show()
                    } catch (ex: Exception) {

                    }
                }
                Status.SUCCESS -> {
                    // The server returned a user for the entered number: the field is cleared, the
                    // adapter rebuilt, and the student recorded in idList, userList and studentId
                    // before the phone input is hidden.
                    edt_phone_no.text?.clear()
                    progressDialog.dismiss()
                    setMobileAdapter()
                    idList.add(it.data?.data?.userId.toString())

                    userList.add(
                        UserModel(
                            it.data?.data?.userId.toString(),
                            it.data?.data?.name.toString(),
                            it.data?.data?.mobile.toString(),
                            it.data?.data?.profileImage.toString()
                        )
                    )
                    // Clearing before addAll makes the adapter mirror userList exactly instead of
                    // appending to old rows.
                    userAdapter.clear()
                    userAdapter.addAll(userList)
                    studentId = it.data?.data?.userId.toString()
                    Log.e("idList", idList.toString())
                    Log.e("idList", userList.size.toString())
                    // Hiding the phone row stops a second student from being entered until
                    // onDeleteClick shows it again.
                    ll_phone_no_sign_up.gone()
                    tv_student_phone_no.gone()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    signUpViewModel.logout()
                    val intent = Intent(requireActivity(), LoginActivity::class.java)
                    requireActivity().startActivity(intent)
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    if (message != null) {
                        requireActivity().showDialogN(R.layout.dialog_common, {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                checkUser()
                            }
                        })
                    }
                    Unit
                }
            }
        }

        // Handles the getAccess reply, which chooses between the waiting panel, the form and the
        // first granted section.
        signUpViewModel.accessResponse.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (ex: Exception) {

                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A granted to-do list sets isAdd to "false" before the acceptance check, so a
                    // pending parent with to-do access gets the waiting panel even when opened
                    // with isAdd "true".
                    if (it.data?.data?.access?.toDoList == "yes") {
                        isAdd = "false"
                    }
                    if (it.data?.data?.isAccepted == "0") {
                        if (isAdd == "true") {
                            ll_waiting.gone()
                            sv_sign_up.visible()
                        } else {
                            ll_waiting.visible()
                            sv_sign_up.gone()
                        }
                    } else {
                        ll_waiting.gone()
                        sv_sign_up.visible()
                        // Open the first section the student has granted access to
                        if (it.data?.data?.access?.toDoList == "yes") {
                            // On API 21 and above the status bar is drawn opaque; the coin branch
                            // colours it app_color, the other branches white.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                requireActivity().window.apply {
                                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                    statusBarColor = resources.getColor(R.color.white)
                                }
                            }
                            replaceFragment(PaToDoFragment())
                            isSelect = "false"
                        } else if (it.data?.data?.access?.celender == "yes") {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                requireActivity().window.apply {
                                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                    statusBarColor = resources.getColor(R.color.white)
                                }
                            }
                            replaceFragment(PaCalendarFragment())
                            isSelect = "false"
                        } else if (it.data?.data?.access?.coin == "yes") {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                requireActivity().window.apply {
                                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                    statusBarColor = resources.getColor(R.color.app_color)
                                }
                            }
                            replaceFragment(PaReferCodeFrgment())
                            isSelect = "false"
                        } else if (it.data?.data?.access?.classroom == "yes") {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                requireActivity().window.apply {
                                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                    statusBarColor = resources.getColor(R.color.white)
                                }
                            }
                            isSelect = "false"
                            replaceFragment(PaClassFragment())
                        } else {
                            // With no section granted the form is hidden and the waiting panel
                            // asks the parent to get access from the student.
                            sv_sign_up.gone()
                            ll_waiting.visible()
                            tv_wait.text = "Please ask to your student to provide access."
                        }
                    }
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    sv_sign_up.visible()
                    requireActivity().showToasty(it.message!!, "2")
                }
                // Unlike the other two observers, this branch logs out without clearing Prefs
                // first.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                    signUpViewModel.logout()
                    val intent = Intent(requireActivity(), LoginActivity::class.java)
                    requireActivity().startActivity(intent)
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    val message = it.message
                    if (message != null) {
                        requireActivity().showDialogN(R.layout.dialog_common, {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text = message
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                getAccess()
                            }
                        })
                    }
                    Unit
                }
            }
        }
    }

    /**
     * Sends the phone field as typed; the empty case is stopped earlier by btn_add, but the retry
     * button calls this again without that check.
     */
    private fun checkUser(){
        val map = mapOf(
            "mobile" to edt_phone_no.asString()
        )
        signUpViewModel.checkUser(map)
        setUpObserver()
    }
    /**
     * listPosition indexes idList, which holds at most one id, so it is 0 in practice; userList is
     * cleared as a whole rather than by position.
     */
    override fun onDeleteClick(listPosition: Int) {
        idList.removeAt(listPosition)
        try {
            userList.clear()
        } catch (e: Exception) {
        }
        // With studentId and idList both emptied, validate rejects sign-up until another student
        // is looked up, and the phone row is shown again for that lookup.
        studentId = ""
        userAdapter.clear()
        userAdapter.notifyDataSetChanged()
        Log.e("idList", idList.toString())
        ll_phone_no_sign_up.visible()
        tv_student_phone_no.visible()
    }
}
