/*
 * Delegates straight to PreferencesHelper for the stored type and logged-in flag, without caching,
 * and returns a null type unchanged.
 */
package com.zb.testerhero.data.repository

import com.cynenix.pref.PreferencesHelper

class SplashRepository(private val preferencesHelper: PreferencesHelper) {
	fun getType(): String? {
		return  preferencesHelper.getType()
	}
	fun getIsLoggedIn(): Boolean {
		return preferencesHelper.isLoggedIn()
	}
}
