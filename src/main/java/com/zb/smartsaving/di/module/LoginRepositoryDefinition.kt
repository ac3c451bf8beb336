/*
 * Produces a LoginRepository for Koin from the PreferencesHelper and ApiService that the given
 * scope resolves.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.LoginRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginRepositoryDefinition : Function2<Scope, DefinitionParameters, LoginRepository> {
    /**
     * Nothing from DefinitionParameters is used, and each call returns a newly constructed
     * instance.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): LoginRepository = LoginRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
