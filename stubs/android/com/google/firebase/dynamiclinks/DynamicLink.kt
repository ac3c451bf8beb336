// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (not served here): no link
// service; buildShortDynamicLink() answers at once with the deep link as the "link" query
// parameter on the domain prefix the app gives (https://<prefix>/?link=<link>), which the
// FirebaseDynamicLinks stand-in reads back from a received intent. The Android, iOS and social
// parameters are kept and not put in the link.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DynamicLink private constructor() {

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var androidParameters: AndroidParameters? = null
        private var iosParameters: IosParameters? = null
        private var socialMetaTagParameters: SocialMetaTagParameters? = null

        fun setLink(link: Uri): Builder = apply { this.link = link }

        fun setDomainUriPrefix(prefix: String): Builder = apply { domainUriPrefix = prefix }

        fun setAndroidParameters(parameters: AndroidParameters): Builder = apply { androidParameters = parameters }

        fun setIosParameters(parameters: IosParameters): Builder = apply { iosParameters = parameters }

        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters): Builder =
            apply { socialMetaTagParameters = parameters }

        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val prefix = domainUriPrefix
            val deepLink = link
            if (prefix == null || deepLink == null) {
                return Tasks.forException(IllegalArgumentException("The link and the domain URI prefix are required"))
            }
            // path("/") drops any path the prefix has, so a prefix with a path segment loses it in
            // the built link. Firebase keeps such a path in a custom domain prefix.
            val shortLink = Uri.parse(prefix).buildUpon()
                .path("/")
                .appendQueryParameter("link", deepLink.toString())
                .build()
            return Tasks.forResult(ShortDynamicLink(shortLink))
        }
    }

    class AndroidParameters private constructor(val packageName: String, val fallbackUrl: Uri?) {
        class Builder(private val packageName: String) {
            private var fallbackUrl: Uri? = null

            fun setFallbackUrl(url: Uri): Builder = apply { fallbackUrl = url }

            fun build(): AndroidParameters = AndroidParameters(packageName, fallbackUrl)
        }
    }

    class IosParameters private constructor(val bundleId: String, val fallbackUrl: Uri?) {
        class Builder(private val bundleId: String) {
            private var fallbackUrl: Uri? = null

            fun setFallbackUrl(url: Uri): Builder = apply { fallbackUrl = url }

            fun build(): IosParameters = IosParameters(bundleId, fallbackUrl)
        }
    }

    class SocialMetaTagParameters private constructor(val title: String?, val description: String?) {
        class Builder {
            private var title: String? = null
            private var description: String? = null

            fun setTitle(title: String): Builder = apply { this.title = title }

            fun setDescription(description: String): Builder = apply { this.description = description }

            fun build(): SocialMetaTagParameters = SocialMetaTagParameters(title, description)
        }
    }
}
