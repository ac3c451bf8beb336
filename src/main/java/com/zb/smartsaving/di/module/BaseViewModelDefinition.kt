/*
 * Supplies Koin with a BaseViewModel assembled from a BaseRepository and a NetworkHelper.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.BaseRepository
import com.dradalor.ui.base.ViewModel.BaseViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BaseViewModelDefinition : Function2<Scope, DefinitionParameters, BaseViewModel> {
    /**
     * Dependencies are looked up in p1 without qualifiers, so the default bindings for both
     * classes must already be registered.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): BaseViewModel = BaseViewModel(
        p1.get(BaseRepository::class, null, null),
        p1.get(NetworkHelper::class, null, null)
    )
}
