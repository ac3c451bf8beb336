/*
 * Creates an AddClassViewModel for Koin, pulling AddClassRepository and NetworkHelper from the
 * resolving scope and discarding the caller-supplied definition parameters.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AddClassRepository
import com.dradalor.ui.tutor.create_classroom.ViewModel.AddClassViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val AddClassViewModelDefinition: Function2<Scope, DefinitionParameters, AddClassViewModel> = { scope, _ ->
	AddClassViewModel(scope.get<AddClassRepository>(), scope.get<NetworkHelper>())
}
