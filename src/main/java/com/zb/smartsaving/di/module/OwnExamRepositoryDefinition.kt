/*
 * Supplies Koin with an OwnExamRepository made from a PreferencesHelper and an ApiService looked
 * up in the scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.OwnExamRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OwnExamRepositoryDefinition : Function2<Scope, DefinitionParameters, OwnExamRepository> {
    /**
     * Any DefinitionParameters are dropped, and each invoke constructs a fresh instance from the
     * two scope lookups.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): OwnExamRepository = OwnExamRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
