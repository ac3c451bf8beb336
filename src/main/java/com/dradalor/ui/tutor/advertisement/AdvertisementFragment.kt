/*
 * Collects an advertisement's heading, description, notes and link plus one picked image,
 * validates them, and uploads them as a multipart request through AdvViewModel. The upload button
 * and file-name field start a permission check. Its allGranted callback opens the image picker,
 * and onActivityResult stores the chosen path in media. Submitting runs validate, then postAd
 * builds the parts and setUpObserver reacts to each status of postAdResponse. The media path is
 * shared state: preview, validation, upload, the error redirect and the post-success reset all
 * read or clear it. Razorpay result callbacks fill paymentId and pass it, with amount and orderId,
 * to verifyPayment.
 */
package com.dradalor.ui.tutor.advertisement

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.enums.Status
import com.dradalor.permission.PermissionChecker
import com.dradalor.permission.PermissionStatus
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.ad_control_panel.AdControlActivity
import com.dradalor.ui.tutor.advertisement.ViewModel.AdvViewModel
import com.dradalor.ui.tutor.buy_plan.PlanActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.ui.tutor.tutor_profile.TutorProfileActivity
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.SnackBar
import com.dradalor.utils.asString
import com.dradalor.utils.createPartFromString
import com.dradalor.utils.getStr
import com.dradalor.utils.getStr1
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.dradalor.utils.ShowToast
import com.github.dhaval2404.imagepicker.ImagePicker
import com.cynenix.ui.base.BaseFragment
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements PermissionStatus so PermissionChecker can report its outcome back through allGranted,
 * foreverDenied or onDenied, and PaymentResultListener so Razorpay checkout reports through
 * onPaymentSuccess or onPaymentError.
 */
class AdvertisementFragment :  BaseFragment(R.layout.fragment_advertisemen),PermissionStatus,
    PaymentResultListener {
    private val advViewModel: AdvViewModel by viewModel()
    /**
     * Absolute path of the picked image as a string; empty means no image, which validate rejects,
     * and it is reset to empty after a successful upload.
     */
    var media:String=""
    /**
     * Razorpay payment id sent as payment_id by verifyPayment; onPaymentSuccess sets it and
     * onPaymentError blanks it.
     */
    var paymentId: String = ""
    var orderId: String = ""
    /**
     * The only request code onRequestPermissionsResult acts on.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Sent as the amount field by verifyPayment.
     */
    var amount:String=""
    var advAmount:String=""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads Razorpay checkout resources ahead of time so a later checkout opens faster.
        Checkout.preload(requireActivity())
        setUi()
    }
    override fun onResume() {
        super.onResume()
        advViewModel.getUserFromPref()
        // Removing earlier observers first keeps repeated resumes from stacking several observers
        // that would each reload the profile image.
        advViewModel.user.removeObservers(viewLifecycleOwner)
        advViewModel.user.observe(viewLifecycleOwner){data->
            Glide.with(this).load(data.profileImage)
                .into(requireView().findViewById<ImageView>(R.id.img_profile))
        }
    }

    /**
     * Not an override; it pops the host activity's fragment back stack only when some caller
     * invokes it.
     */
    fun onBackPressed() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    fun setUi() {
        // setUpObserver shows and dismisses this dialog, so it must be created here before any
        // submission starts.
        progressDialog=MyCustomProgressDialog(requireActivity())
        requireView().findViewById<View>(R.id.img_menu).setSafeOnClickListener {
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
        requireView().findViewById<View>(R.id.btn_submit_adv).setSafeOnClickListener {
            requireActivity().hideKeyboard()
            postAd()
        }
        requireView().findViewById<View>(R.id.ll_upload).setSafeOnClickListener {
            // Requests storage and camera permissions together; the outcome comes back through
            // this fragment's PermissionStatus callbacks.
            PermissionChecker(requireActivity(), this, arrayOf(
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE,
                CAMERA)
            )
        }
        requireView().findViewById<View>(R.id.edt_file_names).setSafeOnClickListener {
            // Tapping the file-name field starts the same permission and picker flow as the upload
            // area.
            PermissionChecker(requireActivity(), this, arrayOf(
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE,
                CAMERA)
            )
        }
        requireView().findViewById<View>(R.id.tv_preview).setSafeOnClickListener {
            // Preview opens only after full validation, so AdControlActivity always receives a
            // non-empty heading, description and image path.
            if (validate()) {
                requireActivity().start2(
                    AdControlActivity.getStartIntent(
                        requireActivity(),
                        requireView().findViewById<View>(R.id.edt_heading).asString(),
                        requireView().findViewById<View>(R.id.edt_desc).asString(),
                        media
                    )
                )
            }
        }
    }
    //for send multipart image
    private fun prepareFilePart(filePath: String,fileName: String): MultipartBody.Part {
        // The file is not read here; OkHttp streams it when the request body is written, so the
        // path must still exist at send time.
        val file = File(filePath)
        val requestFile = file.asRequestBody("*/*".toMediaTypeOrNull())
        // Form field name is fileName and the sent filename is the file's base name, e.g. media
        // "/cache/IMG_1.jpg" with "image" gives a part named image with filename IMG_1.jpg.
        return file.name.let { MultipartBody.Part.createFormData(fileName, it, requestFile) }
    }
    fun postAd() {
        Log.d("adImage",media.toString())
            // Nothing is sent unless validate passes, which also guarantees media points at a
            // picked file.
            if (validate()) {
                    // Text fields go as separate parts keyed title, link, description and note,
                    // each turned into a request body by createPartFromString.
                    val params = mapOf(
                        "title" to requireView().findViewById<View>(R.id.edt_heading).asString()
                            .createPartFromString(),
                        "link" to requireView().findViewById<View>(R.id.edt_link).asString()
                            .createPartFromString(),
                        "description" to requireView().findViewById<View>(R.id.edt_desc).asString()
                            .createPartFromString(),
                        "note" to requireView().findViewById<View>(R.id.edt_notes).asString()
                            .createPartFromString()
                    )
                    val part = prepareFilePart(media, "image")
                    advViewModel.postAd(params, part)
                    // The observer is registered after the request starts and reads the same
                    // postAdResponse LiveData the ViewModel updates.
                    setUpObserver()
            }
    }

    fun setUpObserver() {
        // Clears earlier observers so each submission or retry leaves one observer and one
        // reaction per status.
        advViewModel.postAdResponse.removeObservers(viewLifecycleOwner)
        advViewModel.postAdResponse.observe(viewLifecycleOwner){
                when(it.status){
                    Status.LOADING->{
                        try {
                            // Any exception while showing the dialog is ignored, so loading
                            // continues without it.
                            progressDialog.show()
                        }catch (e:Exception){
                        }
                    }
                    Status.SUCCESS->{
                        progressDialog.dismiss()
                        // The non-null assertion means a success response without a message throws
                        // here.
                        requireActivity().showToasty(it.data?.message!!, "1")
                        requireView().findViewById<AppCompatEditText>(R.id.edt_heading).text?.clear()
                        requireView().findViewById<AppCompatEditText>(R.id.edt_notes).text?.clear()
                        requireView().findViewById<AppCompatEditText>(R.id.edt_desc).text?.clear()
                        requireView().findViewById<AppCompatEditText>(R.id.edt_file_names).text?.clear()
                        // Clearing media with the fields forces a new image pick before the next
                        // submission passes validate.
                        media = ""
                        requireView().findViewById<AppCompatEditText>(R.id.edt_link).text?.clear()
                    }
                    Status.ERROR->{
                        progressDialog.dismiss()
                        // Every error opens PlanActivity carrying all current field values and the
                        // image path, so the ad can be rebuilt there.
                        requireActivity().start2(
                            PlanActivity.getStartIntent(
                                requireActivity(),
                                requireView().findViewById<View>(R.id.edt_heading).asString(),
                                requireView().findViewById<View>(R.id.edt_link).asString(),
                                requireView().findViewById<View>(R.id.edt_desc).asString(),
                                requireView().findViewById<View>(R.id.edt_notes).asString(),
                                media
                            ), true
                        )
                        requireActivity().showToasty(it.message!!, "2")
                    }
                    Status.UNAUTHORIZED->{
                        progressDialog.dismiss()
                        // Saved data is cleared and the ViewModel logs out before login opens, and
                        // this activity is finished so back does not return to it.
                        Prefs.clearAllData(requireActivity())
                        requireActivity().showToasty(it.message!!, "2")
                        advViewModel.logout()
                        requireActivity().startActivity(Intent(requireActivity(), LoginActivity::class.java))
                        requireActivity().finish()
                    }
                    Status.NETWORK_ERROR->{
                        progressDialog.dismiss()
                        val msg = it.message
                        // The retry dialog appears only when the network error carries a message;
                        // without one only the progress dialog is dismissed.
                        msg?.let {
                            requireActivity().showDialogN(R.layout.dialog_common) {
                                // Inside this block it is the error message string, not the
                                // resource.
                                findViewById<AppCompatTextView>(R.id.messageLTV)?.text = it
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.text =
                                    requireActivity().getStr(R.string.retry)
                                findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                                    dismissLoader()
                                    // Retry re-validates and resends using whatever the fields
                                    // hold at the moment of the tap.
                                    postAd()
                                }
                            }
                        }
                    }
                    else ->{

                    }
                }
        }
    }
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any successful result is treated as coming from ImagePicker; a null file there makes the
        // assertion throw.
        if (resultCode == Activity.RESULT_OK) {
            val file: File = ImagePicker.getFile(data)!!
            media = file.toString()
            try{
                val imageName = File(media).name
                // Only the base file name is shown to the user, while media keeps the full path
                // used for upload.
                requireView().findViewById<AppCompatEditText>(R.id.edt_file_names).setText(imageName)
            }catch (e:Exception){
                Log.i("", "onActivityResult: "+e.message)
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            // Other result codes, such as a cancelled picker, leave media unchanged.
            Toast.makeText(requireActivity(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
        }
    }
    override fun allGranted() {
        // Opens the picker with cropping and a 500 KB size cap; the chosen file returns through
        // onActivityResult.
        ImagePicker.with(this)
            .crop()
            .compress(500)
            .start()
    }

    override fun foreverDenied() {
        // Shown when the permissions are permanently refused; it shows the allow-storage message
        // with an enable action.
        SnackBar.show(requireActivity(),false,getStr1(requireActivity(),R.string.str_allow_storage),true,
            getStr1(requireActivity(),R.string.enable)
        ) {
        }
    }
    private fun validate(): Boolean {
        // Reads every field up front; the checks below stop at the first empty one.
        val heading = requireView().findViewById<View>(R.id.edt_heading).asString()
        val desc = requireView().findViewById<View>(R.id.edt_desc).asString()
        val notes= requireView().findViewById<View>(R.id.edt_notes).asString()
        val impression= requireView().findViewById<View>(R.id.edt_impression).asString()
        val link= requireView().findViewById<View>(R.id.edt_link).asString()
       // Order of checks is heading, notes, description, link, image; e.g. heading "Math" with
       // empty notes shows error_note, focuses notes and never checks description.
       if (heading.isEmpty()) {
            requireActivity().showToasty(getString(R.string.error_heading), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_heading).requestFocus()
            return false
        }
       else if (notes.isEmpty()) {
            requireActivity().showToasty(getString(R.string.error_note), "2")
            requireView().findViewById<AppCompatEditText>(R.id.edt_notes).requestFocus()
            return false
        }
        else if (desc.isEmpty()) {
           requireActivity().showToasty(getString(R.string.error_desc), "2")
           requireView().findViewById<AppCompatEditText>(R.id.edt_desc).requestFocus()
           return false
       }
       else if (link.isEmpty()) {
           requireActivity().showToasty(getString(R.string.error_link), "2")
           requireView().findViewById<AppCompatEditText>(R.id.edt_link).requestFocus()
           return false
       }
        else if(media.isEmpty()) {
            // No field is focused here because the image has no text input.
            requireActivity().showToasty(getString(R.string.error_img), "2")
            return false
        }
        else {
            return true
        }
    }
    fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(requireActivity(), READ_EXTERNAL_STORAGE)
        val result1 = ContextCompat.checkSelfPermission(requireActivity(), WRITE_EXTERNAL_STORAGE)
        val result3 = ContextCompat.checkSelfPermission(requireActivity(), CAMERA)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only acts when results exist; the first three entries must all be granted before the
            // PermissionChecker flow starts again.
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty()) {
                val locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                val readStorageAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED
                if (locationAccepted && cameraAccepted && readStorageAccepted) {
                    PermissionChecker(requireActivity(), this, arrayOf(
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE,
                        CAMERA)
                    )
                }
            }
        }
    }
    override fun onPaymentError(errorCode: Int, response: String?) {
        try {
            // The failure toast shows Razorpay's error code and response text, and exceptions here
            // are swallowed.
            ShowToast("Payment failed $errorCode \n $response", requireActivity(), true)
            paymentId = ""
            // Verification still runs after a failure, sending an empty payment_id with the
            // current amount and order id.
            verifyPayment()
        } catch (e: Exception) {

        }
    }
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        try {
            ShowToast("Payment Successful !$razorpayPaymentId", requireActivity(), false)
            Log.d("paymentId",razorpayPaymentId.toString())
            Log.d("paymentId",amount)
            // A null id becomes the text "null" through toString before it is sent.
            paymentId=razorpayPaymentId.toString()
            verifyPayment()
        } catch (e: Exception) {

        }
    }
    private fun applyForRazorPayPayment(amount: String?) {
        val checkout = Checkout()
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")
        checkout.setFullScreenDisable(false)
        checkout.setImage(R.mipmap.ic_launcher)
        try {
            val options = JSONObject()
            options.put("name", "DradaLor")
            options.put("description", "Syllabus Buy")
            options.put("currency", "INR")
            options.put("amount", amount)
            val preFill = JSONObject()
            preFill.put("email", "")
            preFill.put("contact", "")
            options.put("prefill", preFill)
            checkout.open(requireActivity(), options)
        } catch (e: Exception) {
            ShowToast("Error in payment: " + e.message, requireActivity(), true)
            e.printStackTrace()
        }
    }
    private fun verifyPayment() {
        // Plain strings are sent here, not multipart parts, and type is fixed to "ads".
        val params = mapOf(
            "payment_id" to paymentId,
            "amount" to amount,
            "order_id" to orderId,
            "type" to "ads"
        )
        advViewModel.verifyPayment(params)
        // Registers the same postAdResponse observer used by ad submission.
        setUpObserver()
    }
    private fun createOrder() {
        val params = mapOf(
            "amount" to amount,
            "type" to "ads"
        )
        advViewModel.createOrder(params)
        setUpObserver()
    }

    override fun onDenied() {
    }
}
