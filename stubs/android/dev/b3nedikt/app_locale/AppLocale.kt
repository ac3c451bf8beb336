// Stand-in for AppLocale (dev.b3nedikt.app_locale, not served here): wrap() returns the given
// context configured with desiredLocale, which is the device's default locale unless set.
package dev.b3nedikt.app_locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object AppLocale {
    var desiredLocale: Locale = Locale.getDefault()

    fun wrap(baseContext: Context): Context {
        val config = Configuration(baseContext.resources.configuration)
        config.setLocale(desiredLocale)
        return baseContext.createConfigurationContext(config)
    }
}
