/*
 * Collects every view model definition object in this package into one Koin module. Each object
 * implements Function2 of Scope and DefinitionParameters, so it can be passed straight in as a
 * definition lambda. Koin calls it only when that view model is requested. The repositories and
 * NetworkHelper it resolves must come from other modules loaded alongside this one.
 */
package com.zb.smartsaving.di.module

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Twelve view model types are registered here, one per definition object; each registration is
 * keyed by the view model class the object returns.
 */
val viewModelModule: Module = module {
    // Splash is registered like the others, though its definition resolves a repository alone.
    viewModel(definition = SplashViewModelDefinition)

    viewModel(definition = LoginViewModelDefinition)

    viewModel(definition = ToDoListViewModelDefinition)

    viewModel(definition = ReferCodeViewModelDefinition)

    viewModel(definition = CreateBuddyViewModelDefinition)

    viewModel(definition = StDashboardViewModelDefinition)

    viewModel(definition = StExamViewModelDefinition)

    viewModel(definition = TuDashboardViewModelDefinition)

    viewModel(definition = TuSignUpViewModelDefinition)

    viewModel(definition = ChatListViewModelDefinition)

    viewModel(definition = ChatDetailViewModelDefinition)

    viewModel(definition = SettingViewModelDefinition)
}
