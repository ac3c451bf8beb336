/*
 * Creates the CreateBuddyViewModel on Koin's behalf, pulling its repository and network helper
 * from whichever scope invokes this definition at view model request time.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.CreateBuddyRepository
import com.dradalor.ui.student.create_buddy.ViewModel.CreateBuddyViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Create buddy view model definition
 *
 */
internal object CreateBuddyViewModelDefinition : Function2<Scope, DefinitionParameters, CreateBuddyViewModel> {
    /**
     * Each scope.get must find a binding declared in some loaded module, because the view model
     * cannot be built without both dependencies.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): CreateBuddyViewModel = CreateBuddyViewModel(
        scope.get<CreateBuddyRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
