/*
 * Koin factory that builds a GrpDetailRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.GrpDetailRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GrpDetailRepositoryDefinition : (Scope, DefinitionParameters) -> GrpDetailRepository {
    /**
     * Each scope.get() infers its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        GrpDetailRepository(scope.get(), scope.get())
}
