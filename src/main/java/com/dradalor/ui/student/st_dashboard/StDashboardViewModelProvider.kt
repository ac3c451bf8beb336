package com.dradalor.ui.student.st_dashboard

import androidx.appcompat.app.AppCompatActivity
import com.dradalor.ui.student.st_dashboard.ViewModel.StDashboardViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.android.viewmodel.ViewModelOwner

private class StDashboardViewModelProvider(
    private val activity: AppCompatActivity,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?
) : () -> StDashboardViewModel {
    /**
     * Resolves through Koin on each call; the owner picks the store holding the instance, so
     * repeated calls share one.
     */
    override fun invoke() =
        activity.getViewModel<StDashboardViewModel>(qualifier, owner, parameters)
}
