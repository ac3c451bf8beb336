/*
 * Registers the app's screen ViewModels with Koin, so that Android screens get them through Koin's
 * viewModel lookup instead of constructing them. The single module value holds one viewModel
 * definition per class. Each definition's lambda builds a new instance and pulls its dependencies
 * from the other Koin modules loaded alongside this one. Nothing here runs until the module is
 * given to Koin at startup and a screen requests a type, so the order of entries has no effect on
 * resolution.
 */
package com.zb.smartsaving.di.module

import com.dradalor.ui.base.ViewModel.BaseViewModel
import com.dradalor.ui.login.ViewModel.LoginViewModel
import com.dradalor.ui.otp.ViewModel.OtpViewModel
import com.dradalor.ui.parents.pa_notification.ViewModel.PaNotificationViewModel
import com.dradalor.ui.parents.parents_dashboard.ViewModel.PaDashboardViewModel
import com.dradalor.ui.parents.parents_sign_up.PaSignUpViewModel
import com.dradalor.ui.sign_up.ViewModel.SignUpViewModel
import com.dradalor.ui.student.buddy.ViewModel.ChatListViewModel
import com.dradalor.ui.student.chat_details.ViewModel.ChatDetailViewModel
import com.dradalor.ui.student.create_buddy.ViewModel.CreateBuddyViewModel
import com.dradalor.ui.student.group_info.ViewModel.GrpInfoViewModel
import com.dradalor.ui.student.member_list.ViewModel.MemberViewModel
import com.dradalor.ui.student.notification.ViewModel.StNotificationViewModel
import com.dradalor.ui.student.own_exam.ViewModel.OwnExamViewModel
import com.dradalor.ui.student.setting.ViewModel.SettingViewModel
import com.dradalor.ui.student.smart_goal.ViewModel.AdGoalViewModel
import com.dradalor.ui.student.st_calendar.ViewModel.CalendarViewModel
import com.dradalor.ui.student.st_classroom.ViewModel.ClassroomViewModel
import com.dradalor.ui.student.st_dashboard.ViewModel.StDashboardViewModel
import com.dradalor.ui.student.st_edit_profile.ViewModel.EditProfileViewModel
import com.dradalor.ui.student.st_event_details.ViewModel.EventViewModel
import com.dradalor.ui.student.st_exam.ViewModel.StExamViewModel
import com.dradalor.ui.student.st_exam_marks.ViewModel.ExamMarkViewModel
import com.dradalor.ui.student.st_referral_code.ViewModel.ReferCodeViewModel
import com.dradalor.ui.student.st_sign_up.ViewModel.StSignUpViewModel
import com.dradalor.ui.student.st_to_do_list.ViewModel.ToDoListViewModel
import com.dradalor.ui.student.subscription.ViewModel.SubscribeViewModel
import com.dradalor.ui.student.task_type.ViewModel.AddToDoViewModel
import com.dradalor.ui.student.tutor_page.ViewModel.ParentListViewModel
import com.dradalor.ui.tutor.advertisement.ViewModel.AdvViewModel
import com.dradalor.ui.tutor.attendance.ViewModel.AttendanceViewModel
import com.dradalor.ui.tutor.buy_plan.ViewModel.AdvPlanViewModel
import com.dradalor.ui.tutor.create_classroom.ViewModel.AddClassViewModel
import com.dradalor.ui.tutor.exam_result.ViewModel.ClassMarkViewModel
import com.dradalor.ui.tutor.institution.ViewModel.MyClassListViewModel
import com.dradalor.ui.tutor.post_st_calendar.ViewModel.PostCalViewModel
import com.dradalor.ui.tutor.preview_classroom.PreviewClassViewModel
import com.dradalor.ui.tutor.tutor_dashboard.ViewModel.TuDashboardViewModel
import com.dradalor.ui.tutor.tutor_notification.ViewModel.TuNotificationViewModel
import com.dradalor.ui.tutor.tutor_sign_up.ViewModel.TuSignUpViewModel
import com.cynenix.ui.splash.viewmodel.SplashViewModel
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * module { } only collects definitions. The value does nothing until it is included in the module
 * list Koin receives when it starts, and a screen asking for a type that no loaded module defines
 * fails at that request.
 */
val viewModelModule = module {
    // get() resolves each constructor argument by type when the screen first asks for the
    // ViewModel, not when the module loads. If no definition for that type is loaded, the failure
    // appears only then. A new constructor parameter needs another get() here.
    viewModel { SplashViewModel(get()) }
    // Unlike a plain factory, the viewModel DSL ties each instance to the requesting screen's
    // ViewModelStore. The lambda runs again only when that owner has no instance yet, so a
    // rotation of the same screen reuses the existing object.
    viewModel { LoginViewModel(get(), get()) }
    viewModel { SignUpViewModel(get(), get()) }
    viewModel { StSignUpViewModel(get(), get()) }
    viewModel { AdvViewModel(get(), get()) }
    viewModel { AdGoalViewModel(get(), get()) }
    viewModel { AddClassViewModel(get(), get()) }
    viewModel { OtpViewModel(get(), get()) }
    viewModel { AddToDoViewModel(get(), get()) }
    viewModel { ToDoListViewModel(get(), get()) }
    viewModel { ReferCodeViewModel(get(), get()) }
    viewModel { CreateBuddyViewModel(get(), get()) }
    viewModel { StDashboardViewModel(get(), get()) }
    viewModel { StExamViewModel(get(), get()) }
    viewModel { TuDashboardViewModel(get(), get()) }
    viewModel { TuSignUpViewModel(get(), get()) }
    viewModel { ChatListViewModel(get(), get()) }
    viewModel { ChatDetailViewModel(get(), get()) }
    viewModel { SettingViewModel(get(), get()) }
    viewModel { GrpInfoViewModel(get(), get()) }
    viewModel { MemberViewModel(get(), get()) }
    viewModel { ClassroomViewModel(get(), get()) }
    viewModel { TuNotificationViewModel(get(), get()) }
    viewModel { EditProfileViewModel(get(), get()) }
    viewModel { OwnExamViewModel(get(), get()) }
    viewModel { MyClassListViewModel(get(), get()) }
    viewModel { ClassMarkViewModel(get(), get()) }
    viewModel { PreviewClassViewModel(get(), get()) }
    viewModel { ExamMarkViewModel(get(), get()) }
    viewModel { StNotificationViewModel(get(), get()) }
    viewModel { AttendanceViewModel(get(), get()) }
    viewModel { PaSignUpViewModel(get(), get()) }
    viewModel { PaDashboardViewModel(get(), get()) }
    viewModel { ParentListViewModel(get(), get()) }
    viewModel { SubscribeViewModel(get(), get()) }
    viewModel { PaNotificationViewModel(get(), get()) }
    viewModel { AdvPlanViewModel(get(), get()) }
    // BaseViewModel is registered as its own concrete type, so a screen can request it directly.
    // Koin looks definitions up by the declared class, so a BaseViewModel request never returns
    // one of the subclasses listed above, and their requests never return it.
    viewModel { BaseViewModel(get(), get()) }
    viewModel { PostCalViewModel(get(), get()) }
    viewModel { CalendarViewModel(get(), get()) }
    // A new screen's ViewModel needs its own line in this block, with one get() per constructor
    // parameter. Without that line, the screen's lookup compiles but fails at runtime.
    viewModel { EventViewModel(get(), get()) }
}
