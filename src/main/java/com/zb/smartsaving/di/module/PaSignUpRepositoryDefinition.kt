/*
 * Supplies Koin with a PaSignUpRepository made from a PreferencesHelper and an ApiService resolved
 * from the scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.PaSignUpRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaSignUpRepositoryDefinition : Function2<Scope, DefinitionParameters, PaSignUpRepository> {
    /**
     * Arguments go in constructor order, preferences then the API service, and
     * DefinitionParameters are never read.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): PaSignUpRepository = PaSignUpRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
