/*
 * Supplies Koin with a ClassMarkRepository built from a PreferencesHelper and an ApiService
 * resolved from the scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ClassMarkRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ClassMarkRepositoryDefinition : Function2<Scope, DefinitionParameters, ClassMarkRepository> {
    /**
     * Each invoke constructs a fresh instance, and the constructor arguments are positional, with
     * preferences passed before the API service.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): ClassMarkRepository = ClassMarkRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
