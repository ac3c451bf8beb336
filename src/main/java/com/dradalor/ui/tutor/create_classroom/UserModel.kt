/*
 * One UserAdapter row: title and number are shown as text, and img is loaded by Glide.
 */
package com.dradalor.ui.tutor.create_classroom

class UserModel(
    var id: String,
    var title: String,
    var number: String,
    var img: String
)
