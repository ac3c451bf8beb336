/*
 * Koin factory that builds a StDashboardRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.StDashboardRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StDashboardRepositoryDefinition : (Scope, DefinitionParameters) -> StDashboardRepository {
    /**
     * Each scope.get() infers its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        StDashboardRepository(scope.get(), scope.get())
}
