// Stand-in for Dhaval2404 ImagePicker (com.github.dhaval2404, not served here): with(activity or
// fragment)...start() starts the system image pick (ACTION_GET_CONTENT, image/*) for result, so
// the caller's onActivityResult receives the picked Uri as data.data; getFile(data) copies that
// content into a cache file and returns it. crop() and compress() are accepted and not applied.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import java.io.File

class ImagePicker {

    class Builder internal constructor(private val activity: Activity?, private val fragment: Fragment?) {
        private var crop = false
        private var maxSizeKb = 0

        fun crop(): Builder = apply { crop = true }

        fun compress(maxSize: Int): Builder = apply { maxSizeKb = maxSize }

        fun start() {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE)
            } else {
                activity!!.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }

    companion object {
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER
        private const val REQUEST_CODE = 2404

        /** Kept from with() so that getFile(data) can read the picked content. */
        private var appContext: Context? = null

        @JvmStatic
        fun with(activity: Activity): Builder {
            appContext = activity.applicationContext
            return Builder(activity, null)
        }

        @JvmStatic
        fun with(fragment: Fragment): Builder {
            appContext = fragment.requireContext().applicationContext
            return Builder(null, fragment)
        }

        /** The picked image as a file of its own in the cache folder, or null without a pick. */
        @JvmStatic
        fun getFile(data: Intent?): File? {
            val uri = data?.data ?: return null
            if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let { File(it) }
            val context = appContext ?: return null
            val resolver = context.contentResolver
            val extension = resolver.getType(uri)
                ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"
            val dir = File(context.cacheDir, "image_picker").apply { mkdirs() }
            val file = File(dir, "IMG_${System.currentTimeMillis()}.$extension")
            val input = resolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            return file
        }

        @JvmStatic
        fun getError(data: Intent?): String = "Image could not be picked"
    }
}
