package com.dradalor.ui.student.st_dashboard

import androidx.appcompat.app.AppCompatActivity
import org.koin.android.viewmodel.ViewModelOwner

private class ActivityViewModelOwnerProvider(
    private val activity: AppCompatActivity
) : () -> ViewModelOwner {
    /**
     * Ties the view model to this activity's lifecycle and store.
     */
    override fun invoke() = ViewModelOwner.from(activity)
}
