/*
 * Hands Koin an ExamMarkRepository assembled from a PreferencesHelper and an ApiService resolved
 * through the scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ExamMarkRepository
import com.cynenix.pref.PreferencesHelper
import com.zb.smartsaving.data.api.ApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExamMarkRepositoryDefinition : Function2<Scope, DefinitionParameters, ExamMarkRepository> {
    /**
     * Extra DefinitionParameters are discarded, and get throws if either dependency has no
     * definition in the scope.
     */
    override fun invoke(parametersHolder: Scope, _params: DefinitionParameters): ExamMarkRepository = ExamMarkRepository(
        parametersHolder.get<PreferencesHelper>(),
        parametersHolder.get<ApiService>()
    )
}
