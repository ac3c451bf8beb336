/*
 * Koin definition that constructs an EventViewModel from an EventDetailRepository and a
 * NetworkHelper.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.EventDetailRepository
import com.dradalor.ui.student.st_event_details.ViewModel.EventViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventViewModelDefinition : Function2<Scope, DefinitionParameters, EventViewModel> {
    /**
     * Resolution happens in p1 with null qualifiers, so a missing default binding for either class
     * makes this construction fail.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): EventViewModel = EventViewModel(
        p1.get(EventDetailRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null)
    )
}
