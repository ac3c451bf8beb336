package com.dradalor.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FilePath {
    /** A file path for [uri]: the path itself for a file URI, else a copy of the content in the cache. */
    fun getRealPath(uri: Uri?, context: Context): String {
        if (uri == null) return ""
        if (uri.scheme == null || uri.scheme == "file") return uri.path ?: ""
        val name = context.contentResolver.query(uri, null, null, null, null)?.use {
            val column = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (column >= 0 && it.moveToFirst()) it.getString(column) else null
        } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        val file = File(context.cacheDir, File(name).name.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "file")
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.path
    }
}
