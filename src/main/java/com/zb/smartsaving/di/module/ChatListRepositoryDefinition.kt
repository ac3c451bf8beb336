/*
 * Koin factory that builds a ChatListRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ChatListRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatListRepositoryDefinition : (Scope, DefinitionParameters) -> ChatListRepository {
    /**
     * Each scope.get() resolves by the type of the parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        ChatListRepository(scope.get(), scope.get())
}
