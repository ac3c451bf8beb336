/*
 * Supplies a PostCalViewModel to Koin, resolving its repository and network helper in the
 * requesting scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.PostCalRepository
import com.dradalor.ui.tutor.post_st_calendar.ViewModel.PostCalViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PostCalViewModelDefinition :
    Function2<Scope, DefinitionParameters, PostCalViewModel> {
    /**
     * No qualifier is given to either get call, so p1 must hold a default binding for
     * PostCalRepository and for NetworkHelper.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): PostCalViewModel = PostCalViewModel(
        p1.get(PostCalRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null)
    )
}
