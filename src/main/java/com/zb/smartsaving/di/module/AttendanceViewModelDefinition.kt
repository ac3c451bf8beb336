/*
 * Koin definition producing an AttendanceViewModel whose repository and network helper come from
 * the scope it is invoked with.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AttendanceRepository
import com.dradalor.ui.tutor.attendance.ViewModel.AttendanceViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AttendanceViewModelDefinition :
    Function2<Scope, DefinitionParameters, AttendanceViewModel> {
    /**
     * The repository is resolved first, then the NetworkHelper, matching the constructor's
     * positional order, and neither lookup uses a qualifier.
     */
    override fun invoke(
        p1: Scope,
        p2: DefinitionParameters
    ): AttendanceViewModel = AttendanceViewModel(
        p1.get(AttendanceRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null)
    )
}
