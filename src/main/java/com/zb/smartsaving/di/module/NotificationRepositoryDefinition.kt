/*
 * Builds a NotificationRepository for Koin from a PreferencesHelper and an ApiService resolved
 * through the scope argument.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.NotificationRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationRepositoryDefinition : Function2<Scope, DefinitionParameters, NotificationRepository> {
    /**
     * DefinitionParameters are ignored, so both dependencies must already be bound in the scope,
     * or get throws when the repository is created.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): NotificationRepository =
        NotificationRepository(
            parametersHolder.get<PreferencesHelper>(),
            parametersHolder.get<ApiService>(),
        )
}
