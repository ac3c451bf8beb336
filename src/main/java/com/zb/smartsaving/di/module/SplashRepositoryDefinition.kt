/*
 * Koin factory that builds a SplashRepository from one dependency resolved in the calling scope.
 */
package com.zb.smartsaving.di.module

import com.zb.testerhero.data.repository.SplashRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SplashRepositoryDefinition : (Scope, DefinitionParameters) -> SplashRepository {
    /**
     * Koin infers the looked-up type from the single constructor parameter.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) =
        SplashRepository(scope.get())
}
