/*
 * Shows the student's chat list inside the dashboard and links out to the profile, group creation
 * and login screens. When the view is created, setUi wires the header buttons and asks
 * ChatListViewModel for the list. It then observes chatListResponse, which drives a progress
 * dialog, the RecyclerView or the empty view, a logout on an unauthorized reply, and a retry
 * dialog on network errors. Each onResume reloads the stored user and binds its profile image into
 * the header. The list observer is registered once per view, so retries reuse it.
 */
package com.dradalor.ui.student.buddy

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.ChatListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.buddy.ViewModel.ChatListViewModel
import com.dradalor.ui.student.create_buddy.CreateBuddyActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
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

/**
 * Implements PopupMenu.OnMenuItemClickListener so that showMenu can pass the fragment itself as
 * the popup's click handler.
 */
class BuddyFragment : BaseFragment(R.layout.fragment_buddy), PopupMenu.OnMenuItemClickListener {

    private val chatListViewModel: ChatListViewModel by viewModel()

    var isBuddy: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUi()
    }


    /**
     * Anchors the popup to the tapped view and aligns it to the end edge, then inflates main_menu.
     * Taps come back through onMenuItemClick.
     */
    fun showMenu(v: View) {
        PopupMenu(requireActivity(), v).apply {
            // Set a click listener for menu items
            setOnMenuItemClickListener(this@BuddyFragment)
            gravity = Gravity.END
            menuInflater.inflate(R.menu.main_menu, menu)
            show()
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // The !! throws if a null item is delivered. Every branch returns true, so every click
        // counts as handled, but only create_grp starts an activity.
        return when (item!!.itemId) {
            R.id.create_grp -> {
                requireActivity().run {
                    startActivity(Intent(requireActivity(), CreateBuddyActivity::class.java))
                }
                true
            }

            else -> true
        }
    }

    override fun onResume() {
        super.onResume()
        chatListViewModel.getUserFromPref()

        // onResume runs every time the fragment returns to the foreground. Without this removal,
        // each resume would add another observer, and the image would load once per stacked
        // observer.
        chatListViewModel.user.removeObservers(viewLifecycleOwner)
        chatListViewModel.user.observe(viewLifecycleOwner) { data ->
            Glide.with(this).load(data?.profileImage).into(view?.findViewById<ImageView>(R.id.img_profile_buddy)!!)
        }
    }

    fun setUi() {
        // The dialog must exist before getChatList runs, because the observer's LOADING branch
        // shows it.
        progressDialog = MyCustomProgressDialog(requireActivity())
        view?.findViewById<View>(R.id.img_menu)?.apply {
            /**
             *  on click dashboard toggle
             */
            setSafeOnClickListener {
                // Requires the host activity to be StDashboardActivity, because the cast is
                // unchecked. The keyboard is hidden before the drawer opens.
                requireActivity().run {
                    hideKeyboard()
                    (activity as StDashboardActivity).toggleDrawer()
                }
            }
        }
        view?.findViewById<View>(R.id.img_profile_buddy)?.apply {
            /**
             *  open profile
             */

            setSafeOnClickListener {
                requireActivity().run {
                    startActivity(Intent(requireActivity(), StProfileActivity::class.java))
                }
            }
        }

        view?.findViewById<View>(R.id.img_create_grp)?.apply {
            /**
             *  create group menu
             */

            setSafeOnClickListener {
                showMenu(it)
            }
        }

        // Runs from onViewCreated, so the root view is already available to the lookups above and
        // to the observer.
        getChatList()
    }

    /**
     * Requests the list and only then registers the observer. setUpObserver is reached only
     * through this path, so a view gets one list observer.
     */
    private fun getChatList() {
        chatListViewModel.getChatList()
        setUpObserver()
    }

    fun setUpObserver() {
        chatListViewModel.chatListResponse.observe(viewLifecycleOwner) {
            when (it.status) {

                Status.LOADING -> {
                    requireActivity().hideKeyboard()
                    // Any exception from showing the dialog is swallowed, so the request carries
                    // on without a visible loader.
                    try {
                        progressDialog.show()
                    } catch (ex: Exception) {
                    }
                }

                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    // A null list is skipped here. An empty list is passed through, and setRvChatList
                    // leaves the views as they were.
                    it.data?.data?.run {
                        setRvChatList(this)
                    }

                }

                // On a failed request the empty-state layout replaces the list.
                Status.ERROR -> {
                    progressDialog.dismiss()
                    view?.findViewById<View>(R.id.ll_no_data_buddy)?.apply {
                        visible(this)
                    }
                    view?.findViewById<View>(R.id.rv_buddy)?.apply {
                        gone(this)
                    }
                }


                // Stored preferences are cleared and the view model is logged out before
                // LoginActivity starts. The host activity is then finished, so back navigation
                // cannot return to this screen. The !! requires the error to carry a message.
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(requireActivity())
                    showToasty(
                        requireActivity(),
                        it.message!!,
                        "2"
                    )
                    chatListViewModel.logout()
                    requireActivity().run {
                        startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    }
                    requireActivity().finish()
                }

                // The dialog appears only when a message is present. A null message just dismisses
                // the loader and shows nothing.
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()
                    it.message?.let { message ->
                        requireActivity().showDialogN(R.layout.dialog_common) {
                            findViewById<AppCompatTextView>(R.id.messageLTV)?.apply {
                                text = message
                            }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                // The shared dialog layout's button is relabelled as a retry
                                // action.
                                text = requireActivity().getStr(R.string.retry)
                            }
                            findViewById<AppCompatButton>(R.id.submitLBTN)?.apply {
                                // Retry requests the list again, and the existing observer
                                // handles the result.
                                setSafeOnClickListener {
                                    dismissLoader()
                                    chatListViewModel.getChatList()
                                }
                            }

                        }

                    }
                }
            }

        }
    }

    /**
     * Example: a list with three entries hides ll_no_data_buddy, shows rv_buddy and binds an
     * adapter holding those three entries.
     */
    fun setRvChatList(data: List<ChatListResponse.Data?>) {
        if (data.isNotEmpty()) {
            view?.findViewById<View>(R.id.ll_no_data_buddy)?.apply {
                gone(this)
            }
            view?.findViewById<View>(R.id.rv_buddy)?.apply {
                visible(this)
            }

            val rvChatList =
                view?.findViewById<RecyclerView>(R.id.rv_buddy)

            // A new adapter is created on every successful response, replacing the previous one
            // rather than updating it.
            rvChatList?.adapter =
                ChatListAdapter(requireActivity(), data)
        }
    }
}
