/*
 * Callbacks from MemberAdapter's checkbox: select passes the member's display details, while
 * remove passes only the position and id.
 */
package com.dradalor.ui.student.member_list

interface OnMemberClick {
    fun onMemberRemoveClick(listPosition: Int, id: String)

    fun onMemberSelectClick(
        listPosition: Int,
        id: String,
        name: String,
        mobile: String,
        profileImage: String
    )
}
