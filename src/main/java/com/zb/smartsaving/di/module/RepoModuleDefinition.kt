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
     * Implementing Function1<Module, Unit> lets this object be passed wherever a Module.() -> Unit
     * declaration block is expected, because Kotlin treats a receiver as the first parameter.
     */
    override fun invoke(module: Module) {
        // The order of the lines below carries no meaning. A single is built lazily on its first
        // request, so a repository may be declared before whatever provides its argument.
        module.apply {
            // Each get() resolves the one constructor argument by its declared type from the whole
            // loaded Koin graph. If no loaded module provides that type, the failure shows up only
            // when this repository is first requested, not at startup.
            single { SplashRepository(get()) }
            single { SignUpRepository(get()) }
            single { LoginRepository(get()) }
            single { StSignUpRepository(get()) }
            single { TuSignUpRepository(get()) }
            single { PostAdRepository(get()) }
            single { AddGoalRepository(get()) }
            single { AddClassRepository(get()) }
            single { OtpRepository(get()) }
            single { AddToDoRepository(get()) }
            single { ToDoListRepository(get()) }
            single { ReferCodeRepository(get()) }
            single { CreateBuddyRepository(get()) }
            single { StDashboardRepository(get()) }
            single { StExamRepository(get()) }
            single { TuDashboardRepository(get()) }
            single { ChatListRepository(get()) }
            single { ChatDetailRepository(get()) }
            single { SettingRepository(get()) }
            single { GrpDetailRepository(get()) }
            single { MemberRepository(get()) }
            single { ClassroomRepository(get()) }
            single { NotificationRepository(get()) }
            single { EditProfileRepository(get()) }
            single { OwnExamRepository(get()) }
            single { MyClassListRepository(get()) }
            single { ClassMarkRepository(get()) }
            single { PreviewClassRepository(get()) }
            single { ExamMarkRepository(get()) }
            single { StNotificationRepository(get()) }
            single { AttendanceRepository(get()) }

            // Every repository type is registered exactly once. Adding the same type again in any
            // loaded module would clash with this definition under Koin's override rules.
            single { PaSignUpRepository(get()) }
            single { PaDashboardRepository(get()) }
            single { ParentsListRepository(get()) }
            single { SubscribeRepository(get()) }
            single { PaNotificationRepository(get()) }
            single { AdvPlanRepository(get()) }
            single { BaseRepository(get()) }

            single { PostCalRepository(get()) }
            single { CalendarRepository(get()) }
            single { EventDetailRepository(get()) }
        }
    }
}
