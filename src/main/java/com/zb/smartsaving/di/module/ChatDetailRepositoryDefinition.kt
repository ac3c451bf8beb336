/*
 * Koin factory that builds a ChatDetailRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ChatDetailRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatDetailRepositoryDefinition : (Scope, DefinitionParameters) -> ChatDetailRepository {
    /**
     * If Koin has no definition for a needed type, scope.get() throws here.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        ChatDetailRepository(scope.get(), scope.get())
}
