/*
 * Lets Koin build a ReferCodeViewModel by resolving its repository and network helper from the
 * scope that asks for it, one fresh instance per call.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ReferCodeRepository
import com.dradalor.ui.student.st_referral_code.ViewModel.ReferCodeViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Refer code view model definition
 *
 */
internal object ReferCodeViewModelDefinition : Function2<Scope, DefinitionParameters, ReferCodeViewModel> {
    /**
     * With null qualifier and null parameters, the scope returns its default ReferCodeRepository
     * and NetworkHelper rather than a named variant.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ReferCodeViewModel = ReferCodeViewModel(
        scope.get<ReferCodeRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
