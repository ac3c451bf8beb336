/*
 * Builds an OtpRepository for Koin from the scope's PreferencesHelper and ApiService; the
 * definition parameters are unused.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.OtpRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OtpRepositoryDefinition :Function2<Scope, DefinitionParameters, OtpRepository>{
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OtpRepository {
        // The preferences helper is resolved before the API service, in constructor order, and a
        // missing registration stops construction.
        return OtpRepository(scope.get<PreferencesHelper>(), scope.get<ApiService>())
    }
}
