/*
 * Builds an AddClassRepository for Koin from the scope's PreferencesHelper and ApiService,
 * ignoring any definition parameters.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AddClassRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AddClassRepositoryDefinition :Function2<Scope, DefinitionParameters, AddClassRepository>{
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AddClassRepository {
        // If either type is not registered in the scope, resolution fails and no repository is
        // built.
        return AddClassRepository(scope.get<PreferencesHelper>(), scope.get<ApiService>())
    }
}
