/*
 * Creates the student dashboard view model for Koin, resolving its repository and network helper
 * from the scope that requests the view model.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.StDashboardRepository
import com.dradalor.ui.student.st_dashboard.ViewModel.StDashboardViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Student dashboard view model definition
 *
 */
internal object StDashboardViewModelDefinition : Function2<Scope, DefinitionParameters, StDashboardViewModel> {
    /**
     * The scope must already hold unqualified bindings for StDashboardRepository and
     * NetworkHelper, since both lookups use null qualifier and null parameters.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): StDashboardViewModel = StDashboardViewModel(
        scope.get<StDashboardRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
