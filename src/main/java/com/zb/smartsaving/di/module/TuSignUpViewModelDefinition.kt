/*
 * Gives Koin the recipe for TuSignUpViewModel: fetch the tutor sign-up repository and network
 * helper from the calling scope and pass them in.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.TuSignUpRepository
import com.dradalor.ui.tutor.tutor_sign_up.ViewModel.TuSignUpViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Tutor sign-up view model definition
 *
 */
internal object TuSignUpViewModelDefinition : Function2<Scope, DefinitionParameters, TuSignUpViewModel> {
    /**
     * Lookups use no qualifier and no parameters, so each returns the scope's single default
     * binding for that type.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): TuSignUpViewModel = TuSignUpViewModel(
        scope.get<TuSignUpRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
