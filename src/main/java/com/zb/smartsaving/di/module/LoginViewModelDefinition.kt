/*
 * Gives Koin a way to build LoginViewModel from the login repository and network helper resolved
 * in the calling scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.LoginRepository
import com.dradalor.ui.login.ViewModel.LoginViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Login view model definition
 *
 */
internal object LoginViewModelDefinition : Function2<Scope, DefinitionParameters, LoginViewModel> {
    /**
     * The repository goes first and the helper second, matching the constructor's positional
     * order; both lookups are unqualified and take no parameters.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): LoginViewModel = LoginViewModel(
        scope.get<LoginRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
