/*
 * Callback that UserAdapter invokes with the row's bound position after it has removed that row.
 */
package com.dradalor.ui.tutor.create_classroom

interface OnDeleteClick {
    fun onDeleteClick(listPosition: Int)
}
