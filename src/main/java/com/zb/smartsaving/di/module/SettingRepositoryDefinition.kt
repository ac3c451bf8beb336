/*
 * Koin factory that builds a SettingRepository from two dependencies resolved in the calling
 * scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.SettingRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingRepositoryDefinition : (Scope, DefinitionParameters) -> SettingRepository {
    /**
     * Each scope.get() infers its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        SettingRepository(scope.get(), scope.get())
}
