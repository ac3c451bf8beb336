/*
 * Builds the SplashViewModel, the one definition here that needs only a repository and no network
 * helper.
 */
package com.zb.smartsaving.di.module

import com.cynenix.ui.splash.viewmodel.SplashViewModel
import com.zb.testerhero.data.repository.SplashRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SplashViewModelDefinition: Function2<Scope, DefinitionParameters, SplashViewModel> {
    /**
     * Only a default, unqualified SplashRepository is looked up in the scope and passed to the
     * constructor.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): SplashViewModel = SplashViewModel(
        scope.get<SplashRepository>(null, null)
    )
}
