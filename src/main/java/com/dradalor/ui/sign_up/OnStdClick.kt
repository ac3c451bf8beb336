/*
 * Declares a callback that receives a list position together with a title and an id.
 */
package com.dradalor.ui.sign_up

interface OnStdClick {
    fun onStdClick(listposition: Int, title: String, id: String)
}
