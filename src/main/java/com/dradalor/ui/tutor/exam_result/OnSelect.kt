/*
 * Callback contract that passes a list position and a name string to its implementer.
 */
package com.dradalor.ui.tutor.exam_result

interface OnSelect {
    fun onSelect(listPosition: Int, name: String)
}
