/*
 * Gathers the repository factory objects into one Koin module, registering each as a single, so
 * Koin runs a factory lazily on the first request for that repository and hands the same instance
 * to every later lookup.
 */
package com.zb.smartsaving.di.module

import org.koin.dsl.module

val repoModule = module {
    single(definition = SplashRepositoryDefinition)
    single(definition = SignUpRepositoryDefinition)
    single(definition = AddToDoRepositoryDefinition)
    single(definition = ToDoListRepositoryDefinition)
    single(definition = ReferCodeRepositoryDefinition)
    single(definition = CreateBuddyRepositoryDefinition)
    single(definition = StDashboardRepositoryDefinition)
    single(definition = StExamRepositoryDefinition)
    single(definition = TuDashboardRepositoryDefinition)
    single(definition = ChatListRepositoryDefinition)
    single(definition = ChatDetailRepositoryDefinition)
    single(definition = SettingRepositoryDefinition)
    single(definition = GrpDetailRepositoryDefinition)
}
