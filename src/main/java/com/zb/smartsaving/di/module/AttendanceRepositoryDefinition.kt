/*
 * Supplies Koin with an AttendanceRepository built from a PreferencesHelper and an ApiService
 * looked up in the given scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AttendanceRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AttendanceRepositoryDefinition : Function2<Scope, DefinitionParameters, AttendanceRepository> {
    /**
     * Runtime DefinitionParameters go unused, and get throws if either dependency is unbound in
     * the scope.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): AttendanceRepository = AttendanceRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
