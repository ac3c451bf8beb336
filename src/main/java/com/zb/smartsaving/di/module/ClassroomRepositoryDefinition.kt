/*
 * Creates a ClassroomRepository for Koin, resolving its PreferencesHelper and ApiService from the
 * scope passed in.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ClassroomRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ClassroomRepositoryDefinition : Function2<Scope, DefinitionParameters, ClassroomRepository> {
    /**
     * DefinitionParameters given at lookup are ignored, so both dependencies must already be
     * registered in the scope.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): ClassroomRepository = ClassroomRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
