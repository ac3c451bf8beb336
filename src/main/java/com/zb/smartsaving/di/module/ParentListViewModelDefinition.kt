/*
 * Constructs a ParentListViewModel for Koin, with its dependencies resolved from the scope passed
 * in.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ParentsListRepository
import com.dradalor.ui.student.tutor_page.ViewModel.ParentListViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ParentListViewModelDefinition :
    Function2<Scope, DefinitionParameters, ParentListViewModel> {
    /**
     * The first argument is the ParentsListRepository and the second is the NetworkHelper; both
     * are requested without a qualifier, so each must have a default binding.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): ParentListViewModel =
        ParentListViewModel(
            p1.get(ParentsListRepository::class, null, null),
            p1.get(NetworkHelper::class, null, null)
        )
}
