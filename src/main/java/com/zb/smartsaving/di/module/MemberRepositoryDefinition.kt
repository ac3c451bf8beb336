/*
 * Produces a MemberRepository for Koin, wiring in a PreferencesHelper and an ApiService resolved
 * from the scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.MemberRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MemberRepositoryDefinition : Function2<Scope, DefinitionParameters, MemberRepository> {
    /**
     * The constructor arguments are positional, with preferences before the API service, and
     * DefinitionParameters are ignored.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): MemberRepository = MemberRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
