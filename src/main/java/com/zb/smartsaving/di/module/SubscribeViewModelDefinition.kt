/*
 * Builds a SubscribeViewModel for Koin by resolving a SubscribeRepository and a NetworkHelper from
 * the scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.SubscribeRepository
import com.dradalor.ui.student.subscription.ViewModel.SubscribeViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SubscribeViewModelDefinition :
    Function2<Scope, DefinitionParameters, SubscribeViewModel> {
    /**
     * The repository is resolved before the NetworkHelper, matching the constructor's argument
     * order, and a missing default binding for either class makes the call fail.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): SubscribeViewModel =
        SubscribeViewModel(
            p1.get(SubscribeRepository::class, null, null),
            p1.get(NetworkHelper::class, null, null)
        )
}
