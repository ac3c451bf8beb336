/*
 * Builds the tutor dashboard view model for Koin, taking its repository and network helper from
 * the scope that asks for it.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.TuDashboardRepository
import com.dradalor.ui.tutor.tutor_dashboard.ViewModel.TuDashboardViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Tutor dashboard view model definition
 *
 */
internal object TuDashboardViewModelDefinition : Function2<Scope, DefinitionParameters, TuDashboardViewModel> {
    /**
     * Both arguments are resolved on every invocation; a missing binding for either type stops the
     * view model from being created.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): TuDashboardViewModel = TuDashboardViewModel(
        scope.get<TuDashboardRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
