/*
 * Koin factory that builds a StExamRepository from two dependencies resolved in the calling scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.StExamRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StExamRepositoryDefinition : (Scope, DefinitionParameters) -> StExamRepository {
    /**
     * Each scope.get() resolves by the type of the parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        StExamRepository(scope.get(), scope.get())
}
