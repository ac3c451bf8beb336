/*
 * Koin factory that builds an AddToDoRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AddToDoRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AddToDoRepositoryDefinition : (Scope, DefinitionParameters) -> AddToDoRepository {
    /**
     * Each scope.get() infers its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        AddToDoRepository(scope.get(), scope.get())
}
