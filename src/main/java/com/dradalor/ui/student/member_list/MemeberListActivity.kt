/*
 * Lets the user look up one person by mobile number, stage people into a list and submit the
 * staged ids to add them to the group whose id arrives in the launching intent. Search text goes
 * through fetchMemberList to the view model, and the memberResponse observer hands the result to
 * setData. setData shows one result card with a checkbox, and checking it appends that person to
 * the staged list. The send button calls addMember, and a successful add returns to
 * GroupInfoActivity. Both observers handle unauthorized responses by clearing stored data and
 * opening the login screen.
 */
package com.dradalor.ui.student.member_list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.MemberListResponse
import com.dradalor.enums.Status
import com.dradalor.ui.login.LoginActivity
import com.dradalor.ui.student.group_info.GroupInfoActivity
import com.dradalor.ui.student.member_list.ViewModel.MemberViewModel
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_profile.StProfileActivity
import com.dradalor.utils.KeyboardUtils
import com.dradalor.utils.MyCustomProgressDialog
import com.dradalor.utils.Prefs
import com.dradalor.utils.asString
import com.dradalor.utils.getStr
import com.dradalor.utils.gone
import com.dradalor.utils.hideKeyboard
import com.dradalor.utils.showDialogN
import com.dradalor.utils.setSafeOnClickListener
import com.dradalor.utils.showToasty
import com.dradalor.utils.start2
import com.dradalor.utils.visible
import com.cynenix.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_memeber_list.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Implements OnMemberClick so the adapter built in setAdapter can report select and remove clicks
 * back here.
 */
class MemeberListActivity : BaseActivity(), OnMemberClick {

    private val memberViewModel: MemberViewModel by viewModel()
    var grpId = ""
    lateinit var memberAdapter: MemberAdapter
    /**
     * Text sent as the "mobile" value by fetchMemberList; the close button and empty input reset
     * it to "".
     */
    var search = ""
    /**
     * Kept parallel with memberList: the same index refers to the same person, because
     * onMemberRemoveClick removes by position from both lists, so every append must go to both.
     */
    var idList = ArrayList<String>()
    var memberList = ArrayList<MemberModel>()

    companion object {
        const val GRP_ID = "grp_id"

        fun getStartIntent(
            context: Context,
            grpId: String
        ): Intent =
            Intent(context, MemeberListActivity::class.java).putExtra(GRP_ID, grpId)
    }

    /**
     * setUi runs before setUpObserver so the lateinit memberAdapter and the progress dialog exist
     * before any observer callback can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memeber_list)
        setUi()
        setUpObserver()
    }

    fun setAdapter() {
        val rv = findViewById<RecyclerView>(R.id.rvMember)

        // The activity is passed for both constructor arguments and also serves as the
        // OnMemberClick listener.
        memberAdapter = MemberAdapter(this, this)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = memberAdapter
    }

    /**
     * Debounces text changes: each edit cancels the pending timer and starts a new one-second
     * timer, so the callback fires once after a pause. For example, edits at 0 ms and 600 ms give
     * a single call at about 1600 ms, with the text as it is then.
     */
    fun TextView.afterTextChangedDelayed(afterTextChanged: (String) -> Unit) {

        this.addTextChangedListener(object : TextWatcher {
            var timer: CountDownTimer? = null

            override fun afterTextChanged(editable: Editable?) {


                timer?.cancel()
                timer = object : CountDownTimer(1000, 1500) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        afterTextChanged.invoke(editable.toString())
                    }
                }.start()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onResume() {
        super.onResume()

        memberViewModel.getUserFromPref()
        // Removing earlier observers first stops repeated resumes from stacking one more observer,
        // and one more image load, on each visit.
        memberViewModel.user.removeObservers(this)
        memberViewModel.user.observe(this) { it ->
            Glide.with(this).load(it.profileImage).into(img_profile)

        }
    }

    fun setUi() {
        setProgressDialog(MyCustomProgressDialog(this))

        // grpId keeps "" when the activity is started without extras.
        intent.extras?.let {
            grpId = it.getString(GRP_ID).toString()
        }

        setAdapter()

        img_menu.setImageResource(R.drawable.ic_back1)
        img_menu.setSafeOnClickListener {
            hideKeyboard()
            // onBackPressed is overridden below, so this navigates to GroupInfoActivity rather
            // than simply closing.
            onBackPressed()
        }

        img_profile.setSafeOnClickListener {
            startActivity(Intent(this, StProfileActivity::class.java))
        }

        img_notification_toolbar.setSafeOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        btnSend.setSafeOnClickListener {

            // With nothing staged, a toast is shown instead of sending an empty add request.
            if (idList.size == 0) showToasty("Please add member", "2") else addMember()
        }

        ll_close_member.setSafeOnClickListener {
            search = ""
            ll_close_member.gone()
            searchView.gone()
            rvMember.visible()
            ll_no_data.gone()
            // Clearing the text also fires the TextWatcher below, which hides the close button and
            // leaves search empty.
            edt_search_member.text.clear()
        }

        // Typing searches automatically only once the input reaches 10 characters, and each
        // further character sends another request. For example, "98765" does nothing, while the
        // tenth character fetches. Shorter non-empty input leaves the screen unchanged.
        edt_search_member.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (edt_search_member.text.equals("")) {
                    ll_close_member.gone()
                    search = ""
                } else {
                    if (edt_search_member.text.isEmpty()) {
                        ll_close_member.gone()
                        search = ""
                    } else if (edt_search_member.text.length < 10) {

                    } else {
                        ll_close_member.visible()

                        search = edt_search_member.asString()
                        fetchMemberList()
                    }

                }
            }
        })

        // Unlike typing, the keyboard's search action fetches for any non-empty input, including
        // fewer than 10 characters. Returning true consumes the action, and other actions fall
        // through with false.
        edt_search_member.setOnEditorActionListener { _, actionId, _ ->

            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {

                    search = edt_search_member.asString()

                    if (edt_search_member.text.equals("")) {
                        ll_close_member.gone()
                        search = ""
                    }
                    else if (edt_search_member.text.isEmpty()) {
                        ll_close_member.gone()
                        search = ""
                    }
                    else if (edt_search_member.text.length < 10) {
                        ll_close_member.visible()

                        search = edt_search_member.asString()
                        fetchMemberList()
                    }
                    else {
                        ll_close_member.visible()

                        search = edt_search_member.asString()
                        fetchMemberList()
                    }
                    true
                }
                else -> {
                    false

                }
            }

        }

        // Hide the send button while the soft keyboard is shown
        try {
            // When the keyboard hides, the button comes back only if something is staged. If
            // registering the listener throws, the exception is swallowed and the button is no
            // longer toggled.
            KeyboardUtils.addKeyboardToggleListener(
                this
            ) { isVisible ->
                if (isVisible) {
                    btnSend.gone()
                } else {
                    if (memberList.size > 0) {
                        btnSend.visible()
                    }
                }
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * super is not called. The group screen is opened with the same grpId, followed by a slide
     * transition.
     */
    override fun onBackPressed() {
        start2(GroupInfoActivity.getStartIntent(this, grpId), true)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Both streams share the same status handling, except for what SUCCESS, ERROR and the retry
     * button do.
     */
    fun setUpObserver() {
        memberViewModel.memberResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        // show() is wrapped because it may throw while the window cannot display a
                        // dialog, and the failure is ignored.
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()
                    // A SUCCESS status is assumed to carry data, which the !! enforces, but the
                    // inner data passed to setData may still be null.
                    val resp = it.data!!
                    setData(resp.data)

                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    // Stored preferences are cleared before logout and the login screen opens.
                    // finish() removes this screen from the back stack.
                    Prefs.clearAllData(this)
                    showToasty(it.message!!, "2")
                    memberViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    showToasty(it.message!!, "2")
                    // Errors hide the staged list, the result card and the send button together,
                    // leaving only the no-data view.
                    rvMember.gone()
                    ll_no_data.visible()

                    searchView.gone()

                    btnSend.gone()

                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    val errMessage = it.message
                    // The retry dialog appears only when a message is present, and a null message
                    // shows nothing.
                    errMessage?.let { message ->
                        showDialogN(R.layout.dialog_common) {


                            val description = findViewById<AppCompatTextView>(R.id.messageLTV)
                            description?.text = message
                            val ok = findViewById<AppCompatButton>(R.id.submitLBTN)
                            ok?.text = getStr(R.string.retry)

                            // This looks up the same submitLBTN as ok, so the button relabelled
                            // Retry is the one that repeats fetchMemberList with the current grpId
                            // and search.
                            val neutral =
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                            neutral?.setSafeOnClickListener {
                                dismissLoader()

                                fetchMemberList()
                            }
                        }
                    }
                }

            }
        }

        memberViewModel.addMemberResponse.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    hideKeyboard()
                    try {
                        progressDialog.show()
                    } catch (e: Exception) {
                    }
                }
                Status.SUCCESS -> {
                    progressDialog.dismiss()

                    // A successful add leaves for the group screen the same way onBackPressed
                    // does, without an animation.
                    start2(GroupInfoActivity.getStartIntent(this, grpId), true)
                }
                Status.UNAUTHORIZED -> {
                    progressDialog.dismiss()
                    Prefs.clearAllData(this)
                    showToasty(it.message!!, "2")
                    memberViewModel.logout()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
                Status.ERROR -> {
                    progressDialog.dismiss()
                    // Staged members are kept on error, so pressing send again resubmits the same
                    // idList.
                    showToasty(it.message!!, "2")

                }
                Status.NETWORK_ERROR -> {
                    progressDialog.dismiss()

                    val errMessage = it.message
                    errMessage?.let { message ->
                        showDialogN(R.layout.dialog_common) {


                            val description = findViewById<AppCompatTextView>(R.id.messageLTV)
                            description?.text = message
                            val ok = findViewById<AppCompatButton>(R.id.submitLBTN)
                            ok?.text = getStr(R.string.retry)

                            val neutral =
                                findViewById<AppCompatButton>(R.id.submitLBTN)
                            // Retry repeats the add request.
                            neutral?.setSafeOnClickListener {
                                dismissLoader()

                                addMember()
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Shows the single search result as a card and hides the staged list while the card is
     * visible. Each call re-registers the checkbox listener, which captures this call's data, so
     * checking always stages the latest result.
     */
    fun setData(data: MemberListResponse.Data?) {

        searchView.visible()

        rvMember.gone()

        chkMember.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {

                // An id that is already staged is skipped, but the screen still resets below.
                if (!idList.contains(data?.id)) {
                    idList.add("${data?.id}")

                    // The adapter is cleared and refilled from memberList so its order matches
                    // memberList and idList.
                    memberAdapter.clear()
                    memberList.add(
                        MemberModel(
                            "${data?.id}",
                            "${data?.name}",
                            "${data?.mobile}",
                            "${data?.profile_image}"
                        )
                    )
                    memberAdapter.addAll(memberList)
                    Log.e("idListSize", "onMemberRemoveClick: $idList")
                }

                edt_search_member.text.clear()

                // Unchecking lets the next result be checked. The resulting false callback is
                // ignored by the isChecked test.
                chkMember.isChecked = false

                searchView.gone()

                btnSend.visible()

                rvMember.visible()

            }
        }
        txtUserName.text = data?.name
        txtContactNo.text = data?.mobile
        Glide.with(this).load(data?.profile_image).into(imgProfile)
    }

    /**
     * Sends grpId and the current search text, and the response arrives through memberResponse.
     */
    private fun fetchMemberList() {
        val map: Map<String, String> = mapOf(
            "group_id" to grpId,
            "mobile" to search
        )


        memberViewModel.getMemberList(map)
    }

    override fun onMemberSelectClick(
        listPosition: Int,
        id: String,
        name: String,
        mobile: String,
        profileImage: String
    ) {
        // Uses the same duplicate check and adapter rebuild as the checkbox path in setData.
        if (!idList.contains(id)) {
            idList.add(id)
            memberList.add(MemberModel(id, name, mobile, profileImage))
            memberAdapter.clear()
            memberAdapter.addAll(memberList)
        }
    }

    /**
     * The position is removed from the adapter and both lists, which stay aligned. For example,
     * with staged [A, B, C], removing position 1 leaves [A, C] in each. A position outside the
     * lists makes removeAt throw.
     */
    override fun onMemberRemoveClick(listPosition: Int, id: String) {

        memberAdapter.removeItem(listPosition)

        memberList.removeAt(listPosition)
        idList.removeAt(listPosition)

        if (memberList.size == 0) {
            btnSend.gone()
        }
        Log.e("idListSize", "onMemberRemoveClick: ${memberList.size}")
    }

    /**
     * Only the group id goes in the map, and the live idList is passed separately as the ids to
     * add.
     */
    private fun addMember() {
        val map: Map<String, String> = mapOf(
            "group_id" to grpId
        )


        memberViewModel.addMember(map, idList)
    }

}
