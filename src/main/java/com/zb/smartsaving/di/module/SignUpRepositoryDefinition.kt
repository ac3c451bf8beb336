/*
 * Koin factory that builds a SignUpRepository from two dependencies resolved in the calling scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.SignUpRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SignUpRepositoryDefinition : (Scope, DefinitionParameters) -> SignUpRepository {
    /**
     * The two lookups fill the constructor's parameters, each by type.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        SignUpRepository(scope.get(), scope.get())
}
