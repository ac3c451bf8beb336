package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ToDoListRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ToDoListRepositoryDefinition : (Scope, DefinitionParameters) -> ToDoListRepository {
    /**
     * Each scope.get() infers its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        ToDoListRepository(scope.get(), scope.get())
}
