/*
 * Produces an OtpViewModel for Koin from the OtpRepository and NetworkHelper resolved in the
 * scope, so each lookup needs both to be registered.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.OtpRepository
import com.dradalor.ui.otp.ViewModel.OtpViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val OtpViewModelDefinition: Function2<Scope, DefinitionParameters, OtpViewModel> = { scope, _ ->
	OtpViewModel(scope.get<OtpRepository>(), scope.get<NetworkHelper>())
}
