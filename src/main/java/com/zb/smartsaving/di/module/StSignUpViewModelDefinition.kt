/*
 * Koin definition producing a StSignUpViewModel from a StSignUpRepository and a NetworkHelper.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.StSignUpRepository
import com.dradalor.ui.student.st_sign_up.ViewModel.StSignUpViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StSignUpViewModelDefinition :
    Function2<Scope, DefinitionParameters, StSignUpViewModel> {
    /**
     * Each invocation returns a fresh StSignUpViewModel, with its two dependencies resolved from
     * p1 using null qualifiers and no extra parameters.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): StSignUpViewModel =
        StSignUpViewModel(
            p1.get(StSignUpRepository::class, null, null),
            p1.get(NetworkHelper::class, null, null)
        )
}
