package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ToDoListRepository
import com.dradalor.ui.student.st_to_do_list.ViewModel.ToDoListViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * To-do list view model definition
 *
 */
internal object ToDoListViewModelDefinition : Function2<Scope, DefinitionParameters, ToDoListViewModel> {
    /**
     * The parameters argument is ignored. Both dependencies come only from the scope, never from
     * parametersOf.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ToDoListViewModel = ToDoListViewModel(
        scope.get<ToDoListRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
