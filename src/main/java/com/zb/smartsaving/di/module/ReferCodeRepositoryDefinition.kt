/*
 * Koin factory that builds a ReferCodeRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ReferCodeRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReferCodeRepositoryDefinition : (Scope, DefinitionParameters) -> ReferCodeRepository {
    /**
     * Each scope.get() resolves by the type of the parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        ReferCodeRepository(scope.get(), scope.get())
}
