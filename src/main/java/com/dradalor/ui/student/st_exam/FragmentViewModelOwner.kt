package com.dradalor.ui.student.st_exam

import androidx.fragment.app.Fragment
import org.koin.android.viewmodel.ViewModelOwner

/**
 * Makes the fragment itself the view model owner, so the view model lives as long as the
 * fragment's scope.
 */
class FragmentViewModelOwner(private val fragment: Fragment) : () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(fragment)
    }
}
