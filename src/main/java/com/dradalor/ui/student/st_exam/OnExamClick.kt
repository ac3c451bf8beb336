/*
 * Callbacks that the exam adapters use to report row taps and removals by position.
 */
package com.dradalor.ui.student.st_exam

interface OnExamClick {
    fun onExamClick(listPosition: Int,id:String)
    fun onDownloadClick(listPosition: Int,id:String,filePath:String,type: String,download_status: String,coin: String)
    fun onCloseClick(listPosition: Int)
}
