/*
 * Builds a MyClassListRepository for Koin using a PreferencesHelper and an ApiService obtained
 * from the given scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.MyClassListRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MyClassListRepositoryDefinition : Function2<Scope, DefinitionParameters, MyClassListRepository> {
    /**
     * Each call constructs a new instance, the DefinitionParameters passed at lookup are unused,
     * and a missing dependency makes get throw.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): MyClassListRepository =
        MyClassListRepository(
            parametersHolder.get<PreferencesHelper>(),
            parametersHolder.get<ApiService>()
        )
}
