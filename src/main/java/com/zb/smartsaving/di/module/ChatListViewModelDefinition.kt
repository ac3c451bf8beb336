/*
 * Supplies Koin with a factory that makes a ChatListViewModel from the chat list repository and
 * network helper already bound in the requesting scope.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.ChatListRepository
import com.dradalor.ui.student.buddy.ViewModel.ChatListViewModel
import com.dradalor.utils.NetworkHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Chat list view model definition
 *
 */
internal object ChatListViewModelDefinition : Function2<Scope, DefinitionParameters, ChatListViewModel> {
    /**
     * Passing null twice asks the scope for its unqualified binding of each type, with nothing
     * forwarded from the caller.
     */
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ChatListViewModel = ChatListViewModel(
        scope.get<ChatListRepository>(null, null),
        scope.get<NetworkHelper>(null, null)
    )
}
