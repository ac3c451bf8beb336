/*
 * Builds an AdvPlanViewModel for Koin from two dependencies resolved in the requesting scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AdvPlanRepository
import com.dradalor.ui.tutor.buy_plan.ViewModel.AdvPlanViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AdvPlanViewModelDefinition :
    Function2<Scope, DefinitionParameters, AdvPlanViewModel> {
    /**
     * Both get calls use no qualifier and no parameters, so each resolves the default binding, and
     * construction fails if either type is unbound.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): AdvPlanViewModel =
        AdvPlanViewModel(
            p1.get(AdvPlanRepository::class, null, null),
            p1.get(NetworkHelper::class, null, null)
        )
}
