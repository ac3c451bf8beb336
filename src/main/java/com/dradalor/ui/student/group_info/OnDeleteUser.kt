/*
 * Lets a row report a long-pressed member's position, id and name.
 */
package com.dradalor.ui.student.group_info

interface OnDeleteUser {
    fun onDeleteUser(listPosition: Int, userId: String, userName: String)
}
