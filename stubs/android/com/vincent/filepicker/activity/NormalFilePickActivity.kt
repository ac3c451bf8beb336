// Stand-in for MultiType-FilePicker's NormalFilePickActivity (com.vincent.filepicker, not served
// here): a plain ListView, built in code, of the files under external storage and the app's files
// folders whose suffix is one of the "Suffix" extra (all files without it). Tapping one finishes
// with RESULT_OK and that file as an ArrayList<NormalFile> under "ResultPickFILE" (one file per
// pick, which is what the app's "MaxNumber" 1 asks for). The app's manifest must declare it.
package com.vincent.filepicker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.vincent.filepicker.filter.entity.NormalFile
import java.io.File

class NormalFilePickActivity : Activity() {

    companion object {
        const val SUFFIX = "Suffix"
        private const val RESULT_PICK_FILE = "ResultPickFILE"
        private const val MAX_DEPTH = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val suffixes = (intent.getStringArrayExtra(SUFFIX) ?: emptyArray()).map { it.lowercase() }
        val list = ListView(this)
        val empty = TextView(this).apply { text = "Searching files…"; gravity = Gravity.CENTER }
        list.emptyView = empty
        setContentView(FrameLayout(this).apply { addView(empty); addView(list) })
        title = "Choose a file"

        val roots = listOfNotNull(Environment.getExternalStorageDirectory(), getExternalFilesDir(null), filesDir)
        Thread {
            val files = roots.asSequence()
                .flatMap { root -> root.walkTopDown().maxDepth(MAX_DEPTH).onEnter { !it.isHidden } }
                .filter { it.isFile && (suffixes.isEmpty() || it.extension.lowercase() in suffixes) }
                .distinctBy { it.absolutePath }
                .sortedBy { it.name.lowercase() }
                .toList()
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                empty.text = "No files found"
                list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })
                list.setOnItemClickListener { _, _, position, _ -> pick(files[position]) }
            }
        }.start()
    }

    private fun pick(file: File) {
        val picked = arrayListOf(NormalFile(file.absolutePath))
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(RESULT_PICK_FILE, picked))
        finish()
    }
}
