/*
 * Builds a ChatDetailViewModel for Koin by looking up its repository and network helper in the
 * calling scope, so the view model never constructs its own dependencies.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ChatDetailRepository
import com.dradalor.ui.student.chat_details.ViewModel.ChatDetailViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Chat detail view model definition
 *
 */
internal object ChatDetailViewModelDefinition : Function2<Scope, DefinitionParameters, ChatDetailViewModel> {
    /**
     * Both lookups pass no qualifier and no parameters, so each takes the scope's default binding
     * for its type, in constructor order.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ChatDetailViewModel = ChatDetailViewModel(
        scope.get<ChatDetailRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
