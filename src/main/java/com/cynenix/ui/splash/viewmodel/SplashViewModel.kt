package com.cynenix.ui.splash.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zb.testerhero.data.repository.SplashRepository

/** The stored session that the splash screen routes on: the role first, then whether one is signed in. */
class SplashViewModel(splashRepository: SplashRepository) : ViewModel() {

    val type: LiveData<String?> = MutableLiveData(splashRepository.getType())

    val isLoggedIn: LiveData<Boolean> = MutableLiveData(splashRepository.getIsLoggedIn())
}
