/*
 * Koin definition that creates a PaSignUpViewModel from a PaSignUpRepository and a NetworkHelper.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.PaSignUpRepository
import com.dradalor.ui.parents.parents_sign_up.PaSignUpViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaSignUpViewModelDefinition :
    Function2<Scope, DefinitionParameters, PaSignUpViewModel> {
    /**
     * Both dependencies are fetched from p1 as default, unqualified bindings, and they are passed
     * in the constructor's order, with the repository first.
     */
    override fun invoke(
        p1: Scope,
        p2: DefinitionParameters
    ): PaSignUpViewModel = PaSignUpViewModel(
        p1.get(PaSignUpRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null)
    )
}
