/*
 * Supplies Koin with an AddToDoViewModel built from the scope's AddToDoRepository and
 * NetworkHelper; both must already be registered, and definition parameters go unused.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AddToDoRepository
import com.dradalor.ui.student.task_type.ViewModel.AddToDoViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val AddToDoViewModelDefinition: Function2<Scope, DefinitionParameters, AddToDoViewModel> = { scope, _ ->
	AddToDoViewModel(scope.get<AddToDoRepository>(), scope.get<NetworkHelper>())
}
