/*
 * Collects a tutor's institution name, institution description and expertise, checks that none is
 * empty, and submits them with the stored user's name, mobile and id plus a push token through
 * TuSignUpViewModel. setUi runs once the view exists: it requests the messaging token, creates the
 * progress dialog, loads the stored user and shows its profile image, and wires the submit and
 * menu buttons. Submitting goes through callSignUpApi, which sends the request and then attaches
 * one observer that handles the loading, success, error, unauthorized and network-error states.
 * The shared isLogout flag is set to "true" during setup and to "false" only on success.
 */
package com.dradalor.ui.tutor.tutor_sign_up

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_sign_up.ViewModel.TuSignUpViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.google.firebase.messaging.FirebaseMessaging
import com.cynenix.ui.base.BaseFragment

import org.koin.android.viewmodel.ext.android.viewModel

class TutorSignUpFragment : BaseFragment(R.layout.fragment_tutor_sign_up) {

    /**
     * Holds its initial value until the token task succeeds, so a submit made before then, or
     * after a failed task, sends that initial value as vPushToken.
     */
    var token: String = ""

    private val signUpViewModel by viewModel<TuSignUpViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }


    fun setUi() {

        // The token arrives asynchronously and may land after the user has already pressed submit.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (!it.isSuccessful) {
                Log.i("SEO", "Token Failed==>", it.exception)
                return@addOnCompleteListener
            }
            token = it.result.toString()

            Log.i("Push", "Push token received")
        }
        progressDialog = MyCustomProgressDialog(requireActivity())
        isLogout = "true"
        // Fills the user LiveData from stored preferences; the observer below loads profileImage
        // whenever it changes, and callSignUpApi reads the same value.
        signUpViewModel.getUserFromPref()
        signUpViewModel.user.observe(viewLifecycleOwner) {
            Glide.with(this@TutorSignUpFragment).load(it.profileImage).into(
                requireView().findViewById<ImageView>(R.id.img_profile)
            )
        }
        requireView().findViewById<View>(R.id.btn_submit).setSafeOnClickListener {

            callSignUpApi()
        }

        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
            // The next step casts the host to TutorDashboardActivity, so this fragment must be
            // hosted by that activity to open the drawer.
            requireActivity().hideKeyboard()
            (activity as TutorDashboardActivity).toggleDrawer()
        }

    }

    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frmContainer, fragment).commit()
    }

    fun setUpObserver() {
        // Repeated submits call this method each time; without the guard every extra observer
        // would rerun the toasts and navigation for each emission.
        if (signUpViewModel.signUpResponse.hasObservers()) return
        signUpViewModel.signUpResponse.observe(viewLifecycleOwner) {
            when (it?.status) {
                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // An exception thrown while showing the dialog is swallowed so the request
                    // state handling carries on.
                    try {
                        progressDialog?.show()
                    } catch (e: Exception) {

                    }

                }

                Status.SUCCESS -> {
                    progressDialog?.dismiss()
                    // Stores the returned account type under "user_type"; when data or its nested
                    // data is null, toString stores the text "null".
                    Prefs.setValue(
                        requireActivity(), "user_type", it.data?.data?.type.toString()
                    )
                    requireActivity().showToasty(
                        it.data?.message.toString(), "1"
                    )
                    isLogout = "false"
                    // Opens the dashboard with the "true" argument after the flag is cleared, so
                    // the dashboard sees isLogout as "false".
                    requireActivity().start2(
                        TutorDashboardActivity.getStartIntent(requireActivity(),
                            "true"), true
                    )

                }
                Status.ERROR -> {
                    progressDialog?.dismiss()
                    requireActivity().showToasty(it.message!!, "2")
                }
                // Clears every stored preference and logs out before opening LoginActivity, then
                // finishes the current activity so the back button cannot return to it.
                Status.UNAUTHORIZED -> {
                    progressDialog?.dismiss()
                    Prefs.clearAllData(requireActivity())
                    requireActivity().showToasty(it.message!!, "2")
                    signUpViewModel.logout()
                    requireActivity().startActivity(
                        Intent(requireActivity(), LoginActivity::class.java)
                    )
                    requireActivity().finish()
                }
                Status.NETWORK_ERROR -> {
                    progressDialog?.dismiss()
                    // The retry dialog appears only when a message is present; its button
                    // dismisses the loader and reruns callSignUpApi, which validates the form
                    // again.
                    it.message?.let {
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                                it
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                requireActivity().getStr(R.string.retry)

                            findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                dismissLoader()
                                callSignUpApi()
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Checks run in order and stop at the first empty field, so with the name filled and both
     * other fields empty only the description error is shown.
     */
    private fun validate(): Boolean {
        val institution_name =
            asString((requireView().findViewById(R.id.edt_institution_name)))

        val institution_desc =
            asString((requireView().findViewById(R.id.edt_institute_desc)))

        val expertise =
            asString((requireView().findViewById(R.id.edt_expertise)))

        return when {
            institution_name.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_institute_name), "2")
                false
            }
            institution_desc.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_institute_desc), "2")
                false
            }

            expertise.isEmpty() -> {
                requireActivity().showToasty(getString(R.string.error_expertise), "2")
                false
            }

            else -> true
        }
    }

    fun callSignUpApi() {

        if (validate()) {

            // The request is built from the stored user, so it is sent only when the stored user
            // has a value. Name, mobile and user_id come from that user, while the form fields
            // are read from the views.
            signUpViewModel.user.value?.let {

                // The form fields are read from the views a second time here rather than reusing
                // the values read during validation.
                val parmam = mapOf(
                    Pair("name", it.name.toString()),
                    Pair("type", "tutor"),
                    Pair("mobile", it.mobile.toString()),
                    Pair(
                        "institution_name",
                        asString((requireView().findViewById(R.id.edt_institution_name)))
                    ),
                    Pair(
                        "institution_description",
                        asString((requireView().findViewById(R.id.edt_institute_desc)))
                    ),
                    Pair(
                        "expertise",
                        asString((requireView().findViewById(R.id.edt_expertise)))
                    ),
                    Pair("user_id", it.id.toString()),
                    Pair("eDeviceType", "android"),
                    Pair("vPushToken", token),
                )

                signUpViewModel.signup(parmam)
            }
            // Runs even when the stored user is null and nothing was sent; the guard inside keeps
            // it to a single observer.
            setUpObserver()

        }
    }


    companion object {

        /**
         * A companion property, so one value is shared by every instance of this fragment class.
         */
        var isLogout = ""
    }
}
