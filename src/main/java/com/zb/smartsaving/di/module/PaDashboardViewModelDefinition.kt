/*
 * Builds a PaDashboardViewModel for Koin, backed by the StDashboardRepository binding and the
 * shared NetworkHelper.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.StDashboardRepository
import com.dradalor.ui.parents.parents_dashboard.ViewModel.PaDashboardViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaDashboardViewModelDefinition :
    Function2<Scope, DefinitionParameters, PaDashboardViewModel> {
    /**
     * The repository passed in is whichever StDashboardRepository p1 resolves without a qualifier,
     * followed by the NetworkHelper as the second constructor argument.
     */
    override fun invoke(
        p1: Scope,
        p2: DefinitionParameters
    ): PaDashboardViewModel = PaDashboardViewModel(
        p1.get(StDashboardRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null)
    )
}
