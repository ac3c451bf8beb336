/*
 * Constructs an AdvViewModel for Koin from a PostAdRepository and NetworkHelper looked up in the
 * current scope; any injection-time parameters are ignored.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.PostAdRepository
import com.dradalor.ui.tutor.advertisement.ViewModel.AdvViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val AdvViewModelDefinition: Function2<Scope, DefinitionParameters, AdvViewModel> = { scope, _ ->
	AdvViewModel(scope.get<PostAdRepository>(), scope.get<NetworkHelper>())
}
