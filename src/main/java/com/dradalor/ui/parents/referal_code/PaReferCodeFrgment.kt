/*
 * Shows the parent user's referral screen: it loads the referral code with per-role coin figures
 * and the coin history through ReferCodeViewModel, and shares the code via the system share sheet.
 * onViewCreated calls setUi, which creates the progress dialog, wires the menu and copy buttons,
 * then starts both requests. Each request also calls setUpObserver, which attaches both LiveData
 * observers only once. Both handlers map a Resource status to the UI: a loader while loading,
 * filled views on success, a toast on error, logout on unauthorized and a retry dialog on network
 * failure.
 */
package com.dradalor.ui.parents.referal_code

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dradalor.R
import com.dradalor.data.models.CoinHistoryResponse
import com.dradalor.data.models.ReferralCodeResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.student.st_referral_code.StReferAdapter
import com.dradalor.ui.student.st_referral_code.ViewModel.ReferCodeViewModel
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.Resource
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showDialogN
import com.dradalor.utils.showToasty
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseFragment

import org.koin.android.viewmodel.ext.android.viewModel

class PaReferCodeFrgment : BaseFragment(R.layout.activity_st_refer) {

    /**
     * Koin supplies the ViewModel scoped to this fragment, so its LiveData and cached results last
     * across view recreation.
     */
    private val referCodeViewModel: ReferCodeViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }

    /**
     * Not an override of any framework callback, so it runs only when a caller invokes it; it pops
     * the host activity's back stack.
     */
    fun onBackPressed() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * The observers attach after the request starts; LiveData still delivers the latest value once
     * the view lifecycle is started.
     */
    private fun getCoinHistory() {
        referCodeViewModel.getCoinHistory()
        setUpObserver()
    }

    /**
     * An empty list leaves the RecyclerView untouched, so any adapter set earlier keeps showing
     * its items.
     */
    fun setCoinHistoryRv(data: List<CoinHistoryResponse.Data>) {
        if (data.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_coin_history)
                .apply {
                    adapter = StReferAdapter(requireActivity(), data)
                }
        }
    }

    fun setUi() {

        // progressDialog must exist before the first LOADING status reaches a handler, so it is
        // created ahead of the requests below.
        progressDialog = MyCustomProgressDialog(requireActivity())

        // The back-arrow view is reused as a menu button that opens the drawer; the cast requires
        // the host to be ParentsDashboardActivity, otherwise it throws ClassCastException.
        requireView().findViewById<ImageView>(R.id.img_back_refer).setImageResource(R.drawable.ic_menu)
        requireView().findViewById<View>(R.id.img_back_refer).setSafeOnClickListener {
            (activity as ParentsDashboardActivity).toggleDrawer()
        }

        // Shares whatever tv_refer_code currently shows, which is the layout's text until setData
        // has run.
        requireView().findViewById<View>(R.id.tv_copy).setSafeOnClickListener {
            shareCode(requireView().findViewById<TextView>(R.id.tv_refer_code).asString())
        }

        // Both requests share one progress dialog, so the first SUCCESS or ERROR dismisses it even
        // while the other request is still loading.
        getReferCode()
        getCoinHistory()
    }

    fun shareCode(referCode: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody =
            "Hi , I like to refer you the best learning app -  Bright Learn  .. Join with my reference code (" + referCode + ") get credits  . Visit www.brightlearn.example"
        // The same text goes in as both subject and body, with the code placed inside the
        // parentheses.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    fun setUpObserver() {
        // Only referCodeResponse is checked, but both observers are registered together here, so
        // one check stops duplicates from the second request call and from retries.
        if (referCodeViewModel.referCodeResponse.hasObservers()) return
        referCodeViewModel.referCodeResponse.observe(viewLifecycleOwner) {
            handleReferCodeResponse(it)
        }
        referCodeViewModel.coinHistoryResponse.observe(viewLifecycleOwner) {
            handleCoinHistoryResponse(it)
        }
    }

    private fun handleReferCodeResponse(resource: Resource<ReferralCodeResponse>) {
        when (resource.status) {

            Status.LOADING -> {
                hideKeyboard(requireActivity())
                // A failure to show the dialog is swallowed, so loading continues without a
                // visible loader.
                try {
                    progressDialog.show()
                } catch (_: Exception) {
                }
            }

            Status.SUCCESS -> {
                progressDialog.dismiss()
                // The !! throws a NullPointerException if a SUCCESS resource carries no data.
                setData(resource.data?.data!!)
            }

            Status.ERROR -> {
                progressDialog.dismiss()
                showToasty(
                    requireActivity(),
                    resource.message!!,
                    "2"
                )
            }

            // Clears stored prefs, logs out, opens LoginActivity and finishes the host so Back
            // cannot return to this screen.
            Status.UNAUTHORIZED -> {
                progressDialog.dismiss()
                Prefs.clearAllData(requireActivity())
                showToasty(
                    requireActivity(),
                    resource.message!!,
                    "2"
                )
                referCodeViewModel.logout()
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
                // A NETWORK_ERROR with a null message shows no dialog at all.
                resource.message?.let {
                    showDialogN(
                        requireActivity(),
                        R.layout.dialog_common
                    ) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                            it
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                        // Retry re-requests only the referral code; setUpObserver then returns
                        // early because the observers already exist.
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            getReferCode()
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Mirrors handleReferCodeResponse, except that success fills the history list and retry
     * re-requests only the history.
     */
    private fun handleCoinHistoryResponse(resource: Resource<CoinHistoryResponse>) {
        when (resource.status) {

            Status.LOADING -> {
                hideKeyboard(requireActivity())
                try {
                    progressDialog.show()
                } catch (_: Exception) {
                }
            }

            Status.SUCCESS -> {
                progressDialog.dismiss()
                setCoinHistoryRv(resource.data?.data!!)
            }

            Status.ERROR -> {
                progressDialog.dismiss()
                showToasty(
                    requireActivity(),
                    resource.message!!,
                    "2"
                )
            }

            Status.UNAUTHORIZED -> {
                progressDialog.dismiss()
                Prefs.clearAllData(requireActivity())
                showToasty(
                    requireActivity(),
                    resource.message!!,
                    "2"
                )
                referCodeViewModel.logout()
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
                resource.message?.let {
                    showDialogN(
                        requireActivity(),
                        R.layout.dialog_common
                    ) {
                        findViewById<AppCompatTextView>(R.id.messageLTV)?.text =
                            it
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.text = requireActivity().getStr(R.string.retry)
                        findViewById<AppCompatButton>(R.id.submitLBTN)?.setSafeOnClickListener {
                            dismissLoader()
                            getCoinHistory()
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * toString on a nullable value yields "null", so missing data or fields appear as the literal
     * text "null" rather than blank.
     */
    fun setData(data: ReferralCodeResponse.Data?) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_refer_code).text =
            data?.referralCode.toString()
        requireView().findViewById<TextView>(R.id.tv_coins).text = data?.coins.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tv_student_coin).text =
            data?.student.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tv_tutor_coin).text =
            data?.tutor.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tv_parents_coin).text =
            data?.parents.toString()
        // The referral section is revealed only after a successful response has filled its fields.
        visible(requireView().findViewById<View>(R.id.cs_refer_code))
    }

    /**
     * Called from setUi and from the network-error retry; in both cases setUpObserver ensures a
     * single set of observers.
     */
    private fun getReferCode() {
        referCodeViewModel.getReferCode()
        setUpObserver()
    }
}
