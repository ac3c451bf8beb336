/*
 * Creates a PreviewClassRepository for Koin with a PreferencesHelper and an ApiService pulled from
 * the supplied scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.PreviewClassRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PreviewClassRepositoryDefinition : Function2<Scope, DefinitionParameters, PreviewClassRepository> {
    /**
     * Each call yields a new instance, DefinitionParameters are ignored, and get throws if a
     * dependency is unbound.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): PreviewClassRepository =
        PreviewClassRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
