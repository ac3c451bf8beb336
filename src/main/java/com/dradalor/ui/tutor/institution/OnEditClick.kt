/*
 * Contract the classroom adapter calls for edit, delete and view taps on a row.
 */
package com.dradalor.ui.tutor.institution

interface OnEditClick {

     fun onEditClick(listPosition: Int,id: String,name:String)
     fun onDeleteClick(listPosition: Int,id: String)
     fun onViewClick(listPosition: Int,id: String)
}
