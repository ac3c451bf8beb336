/*
 * Wires the app's data repositories into a Koin dependency graph. Calling the object with a Module
 * adds one singleton definition per repository class to that module, and the definitions take
 * effect only once that module is loaded into Koin. Each definition builds its repository from one
 * or two dependencies that Koin resolves elsewhere in the graph, so every module supplying those
 * types must be loaded alongside this one. The order of the single calls has no effect on
 * resolution, because Koin looks definitions up by type when an instance is first requested.
 */
package com.zb.smartsaving.di.module

import com.dradalor.data.repository.AddClassRepository
import com.dradalor.data.repository.AddGoalRepository
import com.dradalor.data.repository.AddToDoRepository
import com.dradalor.data.repository.AdvPlanRepository
import com.dradalor.data.repository.AttendanceRepository
import com.dradalor.data.repository.BaseRepository
import com.dradalor.data.repository.CalendarRepository
import com.dradalor.data.repository.ChatDetailRepository
import com.dradalor.data.repository.ChatListRepository
import com.dradalor.data.repository.ClassMarkRepository
import com.dradalor.data.repository.ClassroomRepository
import com.dradalor.data.repository.CreateBuddyRepository
import com.dradalor.data.repository.EditProfileRepository
import com.dradalor.data.repository.EventDetailRepository
import com.dradalor.data.repository.ExamMarkRepository
import com.dradalor.data.repository.GrpDetailRepository
import com.dradalor.data.repository.LoginRepository
import com.dradalor.data.repository.MemberRepository
import com.dradalor.data.repository.MyClassListRepository
import com.dradalor.data.repository.NotificationRepository
import com.dradalor.data.repository.OtpRepository
import com.dradalor.data.repository.OwnExamRepository
import com.dradalor.data.repository.PaDashboardRepository
import com.dradalor.data.repository.PaNotificationRepository
import com.dradalor.data.repository.PaSignUpRepository
import com.dradalor.data.repository.ParentsListRepository
import com.dradalor.data.repository.PostAdRepository
import com.dradalor.data.repository.PostCalRepository
import com.dradalor.data.repository.PreviewClassRepository
import com.dradalor.data.repository.ReferCodeRepository
import com.dradalor.data.repository.SettingRepository
import com.dradalor.data.repository.SignUpRepository
import com.dradalor.data.repository.StDashboardRepository
import com.dradalor.data.repository.StExamRepository
import com.dradalor.data.repository.StNotificationRepository
import com.dradalor.data.repository.StSignUpRepository
import com.dradalor.data.repository.SubscribeRepository
import com.dradalor.data.repository.ToDoListRepository
import com.dradalor.data.repository.TuDashboardRepository
import com.dradalor.data.repository.TuSignUpRepository
import com.zb.testerhero.data.repository.SplashRepository
import org.koin.core.module.Module

// Registers every repository as a root-scope singleton.
internal object RepoModuleDefinition : Function1<Module, Unit> {
    /**
     * Because the object implements Function1<Module, Unit>, it can be called like a function, as
     * RepoModuleDefinition(module), or passed wherever a (Module) -> Unit value is accepted; it
     * returns nothing and only adds definitions to the given module.
     */
    override fun invoke(module: Module) {
        // apply makes module the receiver so single can be called unqualified; the module that
        // apply returns is dropped, since invoke returns Unit.
        module.apply {
            // Each get() resolves a constructor argument by its declared type from the whole
            // loaded Koin graph. If no loaded module provides that type, the failure shows up only
            // when this repository is first requested, not at startup.
            single { SplashRepository(get()) }
            // From here on each constructor takes two dependencies; Koin picks each by the
            // parameter's declared type, so if both parameters share a type, both calls resolve to
            // the same definition.
            single { SignUpRepository(get(), get()) }
            single { LoginRepository(get(), get()) }
            single { StSignUpRepository(get(), get()) }
            single { TuSignUpRepository(get(), get()) }
            single { PostAdRepository(get(), get()) }
            single { AddGoalRepository(get(), get()) }
            single { AddClassRepository(get(), get()) }
            single { OtpRepository(get(), get()) }
            single { AddToDoRepository(get(), get()) }
            single { ToDoListRepository(get(), get()) }
            single { ReferCodeRepository(get(), get()) }
            single { CreateBuddyRepository(get(), get()) }
            single { StDashboardRepository(get(), get()) }
            single { StExamRepository(get(), get()) }
            single { TuDashboardRepository(get(), get()) }
            single { ChatListRepository(get(), get()) }
            single { ChatDetailRepository(get(), get()) }
            single { SettingRepository(get(), get()) }
            single { GrpDetailRepository(get(), get()) }
            single { MemberRepository(get(), get()) }
            single { ClassroomRepository(get(), get()) }
            single { NotificationRepository(get(), get()) }
            single { EditProfileRepository(get(), get()) }
            single { OwnExamRepository(get(), get()) }
            single { MyClassListRepository(get(), get()) }
            single { ClassMarkRepository(get(), get()) }
            single { PreviewClassRepository(get(), get()) }
            single { ExamMarkRepository(get(), get()) }
            single { StNotificationRepository(get(), get()) }
            single { AttendanceRepository(get(), get()) }

            // Registering runs none of these lambdas; each one runs on the first request for its
            // class, and that one instance is handed to every later request.
            single { PaSignUpRepository(get(), get()) }
            single { PaDashboardRepository(get(), get()) }
            single { ParentsListRepository(get(), get()) }
            single { SubscribeRepository(get(), get()) }
            single { PaNotificationRepository(get(), get()) }
            single { AdvPlanRepository(get(), get()) }
            // Each definition is keyed by the exact class it constructs, so a request for
            // BaseRepository gets this instance and not any other repository registered in this
            // module.
            single { BaseRepository(get(), get()) }

            // Root-scope singles such as these stay alive as long as the Koin context does, and
            // are released only when Koin is stopped or this module is unloaded.
            single { PostCalRepository(get(), get()) }
            single { CalendarRepository(get(), get()) }
            single { EventDetailRepository(get(), get()) }
        }
    }
}
