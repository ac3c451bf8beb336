/*
 * Koin factory that builds a CreateBuddyRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.CreateBuddyRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateBuddyRepositoryDefinition : (Scope, DefinitionParameters) -> CreateBuddyRepository {
    /**
     * The two lookups fill the constructor's parameters in order, each by type.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        CreateBuddyRepository(scope.get(), scope.get())
}
