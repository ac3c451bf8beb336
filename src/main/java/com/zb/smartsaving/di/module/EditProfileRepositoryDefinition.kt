/*
 * Creates an EditProfileRepository for Koin, fetching its PreferencesHelper and ApiService from
 * the supplied scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.EditProfileRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EditProfileRepositoryDefinition : Function2<Scope, DefinitionParameters, EditProfileRepository> {
    /**
     * DefinitionParameters are ignored, and each call builds a new instance with preferences
     * passed first and the API service second, in constructor order.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): EditProfileRepository =
        EditProfileRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
