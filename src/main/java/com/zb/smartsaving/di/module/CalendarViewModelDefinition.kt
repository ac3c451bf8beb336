/*
 * Creates a CalendarViewModel when Koin asks for one, pulling its repository and network helper
 * out of the given scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.CalendarRepository
import com.dradalor.ui.student.st_calendar.ViewModel.CalendarViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CalendarViewModelDefinition :
    Function2<Scope, DefinitionParameters, CalendarViewModel> {
    /**
     * Each call returns a new CalendarViewModel, and its repository and NetworkHelper are whatever
     * unqualified instances p1 resolves.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): CalendarViewModel = CalendarViewModel(
        p1.get(CalendarRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null)
    )
}
