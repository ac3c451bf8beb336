/*
 * Koin factory that builds a TuDashboardRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.TuDashboardRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TuDashboardRepositoryDefinition : (Scope, DefinitionParameters) -> TuDashboardRepository {
    /**
     * The two lookups fill the constructor's parameters in order, each by type.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        TuDashboardRepository(scope.get(), scope.get())
}
