/*
 * Supplies Koin with the construction of StExamViewModel from the student exam repository and the
 * network helper bound in the calling scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.StExamRepository
import com.dradalor.ui.student.st_exam.ViewModel.StExamViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Student exam view model definition
 *
 */
internal object StExamViewModelDefinition : Function2<Scope, DefinitionParameters, StExamViewModel> {
    /**
     * Repository first, helper second, mirroring the constructor; each comes from the scope's
     * default binding for its type.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): StExamViewModel = StExamViewModel(
        scope.get<StExamRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
