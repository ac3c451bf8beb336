/*
 * Holds one member's id, name, mobile and profile image, all defaulting to empty.
 */
package com.dradalor.ui.student.member_list

data class MemberModel(
    var id: String = "",
    var name: String = "",
    var mobile: String = "",
    var profile_image: String = ""
)
