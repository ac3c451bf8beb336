/*
 * Provides Koin with a PaNotificationViewModel built from a notification repository and a network
 * helper taken from the calling scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.PaNotificationRepository
import com.dradalor.ui.parents.pa_notification.ViewModel.PaNotificationViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaNotificationViewModelDefinition :
    Function2<Scope, DefinitionParameters, PaNotificationViewModel> {
    override fun invoke(
        p1: Scope,
        p2: DefinitionParameters
    ): PaNotificationViewModel{
        // The trailing comma after the second argument is allowed Kotlin syntax, so the
        // constructor still receives exactly two arguments: the repository, then the
        // NetworkHelper.
        return PaNotificationViewModel(
        p1.get(PaNotificationRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null),
    )
    }
}
