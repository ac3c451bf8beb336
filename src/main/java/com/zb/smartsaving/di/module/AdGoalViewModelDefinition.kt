/*
 * Builds an AdGoalViewModel for Koin from the AddGoalRepository and NetworkHelper resolved in the
 * scope, ignoring any parameters given at injection time.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AddGoalRepository
import com.dradalor.ui.student.smart_goal.ViewModel.AdGoalViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val AdGoalViewModelDefinition: Function2<Scope, DefinitionParameters, AdGoalViewModel> = { scope, _ ->
	AdGoalViewModel(scope.get<AddGoalRepository>(), scope.get<NetworkHelper>())
}
