/*
 * Builds the SettingViewModel for Koin from the settings repository and network helper found in
 * the requesting scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.SettingRepository
import com.dradalor.ui.student.setting.ViewModel.SettingViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Setting view model definition
 *
 */
internal object SettingViewModelDefinition : Function2<Scope, DefinitionParameters, SettingViewModel> {
    /**
     * Both dependencies are looked up each time this runs; the scope decides whether the same
     * instances are handed back.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): SettingViewModel = SettingViewModel(
        scope.get<SettingRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
