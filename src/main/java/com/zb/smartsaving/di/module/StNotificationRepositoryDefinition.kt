/*
 * Creates a StNotificationRepository for Koin with a PreferencesHelper and an ApiService pulled
 * from the given scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.StNotificationRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StNotificationRepositoryDefinition : Function2<Scope, DefinitionParameters, StNotificationRepository> {
    /**
     * DefinitionParameters are unused, and the constructor arguments are positional, with
     * preferences first and then the API service.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): StNotificationRepository = StNotificationRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
