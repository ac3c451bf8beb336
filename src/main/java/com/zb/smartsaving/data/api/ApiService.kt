/*
 * Maps backend HTTP endpoints to suspend methods that Retrofit implements at runtime, resolving
 * each relative path against the base URL set where the Retrofit instance is built. Callers put
 * request fields into a string map, or into RequestBody parts for uploads, and most methods also
 * take the session token. Each method returns Response, so a non-2xx reply arrives as a value with
 * a null body and an error body instead of throwing, while connection failures still throw from
 * the suspended call. Several server paths are bound by more than one method, which differ only in
 * their arguments or in the model the reply is converted into.
 */
package com.zb.smartsaving.data.api

import com.dradalor.data.models.AccessResponse
import com.dradalor.data.models.AdStatusResponse
import com.dradalor.data.models.AddAttendanceResponse
import com.dradalor.data.models.AddClassResponse
import com.dradalor.data.models.AddExamMarksResponse
import com.dradalor.data.models.AddGoalResponse
import com.dradalor.data.models.AddMarksResponse
import com.dradalor.data.models.AddMemberResponse
import com.dradalor.data.models.AddParentResponse
import com.dradalor.data.models.AddSyllabusResponse
import com.dradalor.data.models.AddToDoResponse
import com.dradalor.data.models.AdvPlanResponse
import com.dradalor.data.models.AdvResponse
import com.dradalor.data.models.AttendanceResponse
import com.dradalor.data.models.BuySyllabusResponse
import com.dradalor.data.models.ChatDetailResponse
import com.dradalor.data.models.ChatListResponse
import com.dradalor.data.models.CheckUserResponse
import com.dradalor.data.models.ClassInfoResponse
import com.dradalor.data.models.ClassListResponse
import com.dradalor.data.models.ClassStudentResponse
import com.dradalor.data.models.CoinHistoryResponse
import com.dradalor.data.models.CoinPriceResponse
import com.dradalor.data.models.CreateBuddyResponse
import com.dradalor.data.models.CreateOrderResponse
import com.dradalor.data.models.DeleteClassResponse
import com.dradalor.data.models.DeleteGoalResponse
import com.dradalor.data.models.DeleteMarksResponse
import com.dradalor.data.models.DeleteNotificationResponse
import com.dradalor.data.models.DeleteToDoResponse
import com.dradalor.data.models.DownloadPdfResponse
import com.dradalor.data.models.DownloadStatusResponse
import com.dradalor.data.models.EnterClassResponse
import com.dradalor.data.models.EventDetailResponse
import com.dradalor.data.models.ExamListResponse
import com.dradalor.data.models.ExamMarksResponse
import com.dradalor.data.models.ExitClassResponse
import com.dradalor.data.models.ExitGrpResponse
import com.dradalor.data.models.GrpDetailResponse
import com.dradalor.data.models.LoginResponse
import com.dradalor.data.models.LogoutResponse
import com.dradalor.data.models.MemberListResponse
import com.dradalor.data.models.MyClassListResponse
import com.dradalor.data.models.NotificationResponse
import com.dradalor.data.models.OwnExamListResponse
import com.dradalor.data.models.PaNotificationResponse
import com.dradalor.data.models.PaSignUpResponse
import com.dradalor.data.models.ParentListResponse
import com.dradalor.data.models.PostAdResponse
import com.dradalor.data.models.PostCalResponse
import com.dradalor.data.models.ReferralCodeResponse
import com.dradalor.data.models.RemoveUserResponse
import com.dradalor.data.models.RequestResponse
import com.dradalor.data.models.RequestStatusResponse
import com.dradalor.data.models.SendMsgResponse
import com.dradalor.data.models.SendOtpResponse
import com.dradalor.data.models.ShowParentResponse
import com.dradalor.data.models.SmartGoalListResponse
import com.dradalor.data.models.StAddExamResponse
import com.dradalor.data.models.StNotificationResponse
import com.dradalor.data.models.StSignUpResponse
import com.dradalor.data.models.StdResponse
import com.dradalor.data.models.SubscribeExamResponse
import com.dradalor.data.models.SyllabusHistoryResponse
import com.dradalor.data.models.SyllabusResponse
import com.dradalor.data.models.TimeTableResponse
import com.dradalor.data.models.ToDoListResponse
import com.dradalor.data.models.TokenResponse
import com.dradalor.data.models.TuSignUpResponse
import com.dradalor.data.models.TutorClassListResponse
import com.dradalor.data.models.TutorExamMarksResponse
import com.dradalor.data.models.VerifyOtpResponse
import com.dradalor.data.models.VerifyPaymentResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Retrofit endpoints. Authenticated calls pass the session token in the
 * "Vauthtoken" header through the [authorization] parameter.
 */
interface ApiService {


    /**
     * Sends no token header, so it can run before any session exists; each params entry becomes
     * one key=value pair in the form-encoded body.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/send_otp")
    suspend fun sendOtp(
        @FieldMap params: Map<String, String>
    ): Response<SendOtpResponse>

    /**
     * Like sendOtp, this sends only the form fields from params and no token.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/verify_otp")
    suspend fun verifyOtp(
        @FieldMap params: Map<String, String>
    ): Response<VerifyOtpResponse>

    @FormUrlEncoded
    @POST("ws/v1/user/login")
    suspend fun login(
        @FieldMap params: Map<String, String>
    ): Response<LoginResponse>

    /**
     * Posts to the same path as sendOtp and reads the same model; the only added input is the
     * token header.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/send_otp")
    suspend fun sendOtpLogin(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<SendOtpResponse>

    /**
     * The reply is converted into LoginResponse, the same model login uses, so callers can handle
     * both replies the same way.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/signup")
    suspend fun signup(
        @FieldMap params: Map<String, String>
    ): Response<LoginResponse>

    /**
     * The three sign-up methods that start here all post to register_user with the same shape of
     * input; they differ only in the model the reply is read into, so anything that tells the
     * server which kind of account to create must be in params.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/register_user")
    suspend fun studentSignUp(
        @FieldMap params: Map<String, String>
    ): Response<StSignUpResponse>

    @FormUrlEncoded
    @POST("ws/v1/user/register_user")
    suspend fun parentsSignUp(
        @FieldMap params: Map<String, String>
    ): Response<PaSignUpResponse>

    @FormUrlEncoded
    @POST("ws/v1/user/register_user")
    suspend fun tutorSignUp(
        @FieldMap params: Map<String, String>
    ): Response<TuSignUpResponse>

    /**
     * GET with only the header, so the server has no input beyond the token.
     */
    @GET("ws/v1/user/get_parents_with_access")
    suspend fun showParentAccess(
        @Header("Vauthtoken") authorization: String
    ): Response<ShowParentResponse>

    /**
     * The params entries and the users list are both written into one form body; each list element
     * becomes its own users[] field, so users = ["7", "9"] sends users[]=7&users[]=9, and an empty
     * list sends no users[] field at all.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/add_member_buddygroup")
    suspend fun addMember(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>,
        @Field("users[]") users: ArrayList<String>,
    ): Response<AddMemberResponse>

    /**
     * Whatever search input the server needs travels in params; the reply is read as
     * MemberListResponse.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/search_user_for_group")
    suspend fun getMembers(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>,
    ): Response<MemberListResponse>

    /**
     * The path is matched exactly as written, including its double underscore, so it must not be
     * retyped when the endpoint is changed.
     */
    @FormUrlEncoded
    @POST("ws/v1/tutor/accept_or_reject__class_request")
    suspend fun acceptRejectRequest(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<RequestStatusResponse>

    /**
     * Same kind of accept or reject call as acceptRejectRequest but under the student path, and
     * read into a different model.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/accept_or_reject_parent_request")
    suspend fun stAcceptRejectRequest(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<RequestResponse>

    /**
     * The only GET here with neither a token nor parameters, so it can be called before login.
     */
    @GET("ws/v1/user/get_all_standard_list")
    suspend fun getStdList(): Response<StdResponse>

    /**
     * The reply is read into DownloadPdfResponse, so callers use whatever that model holds rather
     * than raw file bytes.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/timetabel_download")
    suspend fun downloadPdf(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<DownloadPdfResponse>

    @Multipart
    @POST("ws/v1/tutor/add_advertisement")
    suspend fun addAdvertisement(
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part image: MultipartBody.Part?,
    ): Response<PostAdResponse>

    @GET("ws/v1/user/getadvertisement_plan")
    suspend fun getAdvPlan(
        @Header("Vauthtoken") authorization: String
    ): Response<AdvPlanResponse>

    @GET("ws/v1/user/get_all_exam_list")
    suspend fun getExamList(
        @Header("Vauthtoken") authorization: String
    ): Response<ExamListResponse>

    /**
     * The exam to subscribe to is identified only through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/subscribe_exam")
    suspend fun subscribeExam(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<SubscribeExamResponse>

    @GET("ws/v1/student/get_student_own_exam_list")
    suspend fun getOwnExamList(
        @Header("Vauthtoken") authorization: String
    ): Response<OwnExamListResponse>

    @GET("ws/v1/student/get_advertisement_list")
    suspend fun showAdv(
        @Header("Vauthtoken") authorization: String
    ): Response<AdvResponse>

    /**
     * getCalendarData and getEventDetail post to the same timetable path with the same inputs;
     * which one to call decides only whether the reply becomes TimeTableResponse or
     * EventDetailResponse.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/get_student_timetable")
    suspend fun getCalendarData(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<TimeTableResponse>

    @FormUrlEncoded
    @POST("ws/v1/student/get_student_timetable")
    suspend fun getEventDetail(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<EventDetailResponse>

    @GET("ws/v1/user/get_parent_notifications")
    suspend fun getParentNotifications(
        @Header("Vauthtoken") authorization: String
    ): Response<PaNotificationResponse>

    /**
     * Posts the fields in params under the student path and reads the reply as AddParentResponse.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/add_parent")
    suspend fun addParent(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<AddParentResponse>

    /**
     * Writes two repeated fields after the params entries: every students element as users[] and
     * every marks element as attendence_status[], each in list order. Nothing here pairs the
     * lists, so callers must build them in the same order; for example students ["3", "8"] with
     * marks ["1", "0"] sends users[]=3&users[]=8&attendence_status[]=1&attendence_status[]=0.
     */
    @FormUrlEncoded
    @POST("ws/v1/tutor/add_attendence")
    suspend fun addAttendance(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>,
        @Field("users[]") students: ArrayList<String>,
        @Field("attendence_status[]") marks: ArrayList<String>,
    ): Response<AddAttendanceResponse>

    /**
     * The class to read attendance for is given through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/tutor/get_class_attendance")
    suspend fun getAttendance(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<AttendanceResponse>

    /**
     * The method name is used as it stands by callers, so renaming it means changing every call
     * site.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/delete_exam_marks")
    suspend fun deletExamMarks(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<DeleteMarksResponse>

    /**
     * Adds marks through the student path; the tutor variant, addMarks, sends per-student arrays
     * instead.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/add_exam_marks")
    suspend fun addExamMarks(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<AddExamMarksResponse>

    /**
     * GET with no parameters, so the server picks the marks to return from the token alone.
     */
    @GET("ws/v1/student/get_exam_marks")
    suspend fun getOwnExamMarks(
        @Header("Vauthtoken") authorization: String
    ): Response<ExamMarksResponse>

    /**
     * Student and tutor notifications use separate paths and separate models, so a reply from one
     * cannot be parsed as the other.
     */
    @GET("ws/v1/student/get_notifications")
    suspend fun getStNotification(
        @Header("Vauthtoken") authorization: String
    ): Response<StNotificationResponse>

    @GET("ws/v1/tutor/get_notifications")
    suspend fun getTutorNotificationList(
        @Header("Vauthtoken") authorization: String
    ): Response<NotificationResponse>

    /**
     * getMyClass and getClassInfo have identical paths, inputs and reply models, so the request
     * they send is the same; getStudentClassClist uses this path too but reads ClassListResponse.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/get_student_classes")
    suspend fun getMyClass(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<ClassInfoResponse>

    @FormUrlEncoded
    @POST("ws/v1/student/get_student_classes")
    suspend fun getClassInfo(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<ClassInfoResponse>

    /**
     * The reply is converted into LoginResponse, so it is read with the same model as a login
     * reply.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/change_notification")
    suspend fun setNotification(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<LoginResponse>

    @FormUrlEncoded
    @POST("ws/v1/tutor/post_on_calender")
    suspend fun postOnCalendar(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<PostCalResponse>

    /**
     * createOrder and verifyPayment both post form fields under the user path with the token;
     * whatever links a verification to an order must be carried in params.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/create_order")
    suspend fun createOrder(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<CreateOrderResponse>

    @FormUrlEncoded
    @POST("ws/v1/user/verify_order")
    suspend fun verifyPayment(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<VerifyPaymentResponse>

    /**
     * getMyClassList and getTutorClassList both GET my_classrooms and differ only in the reply
     * model.
     */
    @GET("ws/v1/tutor/my_classrooms")
    suspend fun getMyClassList(
        @Header("Vauthtoken") authorization: String,
    ): Response<MyClassListResponse>


    /**
     * Logout is a GET carrying only the token header, with no body.
     */
    @GET("ws/v1/user/logout")
    suspend fun logout(
        @Header("Vauthtoken") authorization: String,
    ): Response<LogoutResponse>

    @GET("ws/v1/tutor/generate_classroom_token")
    suspend fun getToken(
        @Header("Vauthtoken") authorization: String,
    ): Response<TokenResponse>

    /**
     * The syllabus being bought is given through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/purchase_syllabus")
    suspend fun buySyllabus(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<BuySyllabusResponse>

    /**
     * Unlike the other uploads the file part is non-null here, so a request cannot be built
     * without a file.
     */
    @Multipart
    @POST("ws/v1/student/upload_syllabus")
    suspend fun addSyllabus(
        @Header("Vauthtoken") authorization: String,
        @Part syllabus: MultipartBody.Part,
    ): Response<AddSyllabusResponse>

    /**
     * The method is named for a status, but the path it posts to is download_syllabus.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/download_syllabus")
    suspend fun downloadStatus(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<DownloadStatusResponse>

    /**
     * The extra space inside the annotation has no effect; params is sent the same way as in the
     * other form calls.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/ad_open_close")
    suspend fun adStatus(
        @Header("Vauthtoken") authorization: String,
        @FieldMap  params: Map<String, String>,
    ): Response<AdStatusResponse>

    /**
     * Sends no token header even though it deals with access, so any identification must be
     * included in params.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/get_parent_access")
    suspend fun getAccess(
        @FieldMap params: Map<String, String>
    ): Response<AccessResponse>

    /**
     * Both syllabus GETs send only the header; the reply model decides whether callers get the
     * general list or the student's own history.
     */
    @GET("ws/v1/student/get_syllabus_list")
    suspend fun getSyllabus(
        @Header("Vauthtoken") authorization: String,
    ): Response<SyllabusResponse>

    @GET("ws/v1/student/get_student_syllabus_list")
    suspend fun getSyllabusHistory(
        @Header("Vauthtoken") authorization: String,
    ): Response<SyllabusHistoryResponse>

    /**
     * Takes the token as well as params, unlike the other user-path calls made before login.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/check_user_exist")
    suspend fun checkUser(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<CheckUserResponse>

    /**
     * Sends params plus seven repeated array fields, each written in its own list order, such as
     * students[]=12&students[]=15&marks[]=40&marks[]=38 for two students. Only position links one
     * list's entry to another, so every list should hold one element per student in the same
     * order. An empty list leaves its field out of the body.
     */
    @FormUrlEncoded
    @POST("ws/v1/tutor/add_exam_marks_by_tutor")
    suspend fun addMarks(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>,
        @Field("students[]") students: ArrayList<String>,
        @Field("marks[]") marks: ArrayList<String>,
        @Field("grade[]") grade: ArrayList<String>,
        @Field("remark[]") remark: ArrayList<String>,
        @Field("notes[]") notes: ArrayList<String>,
        @Field("display_status[]") display_status: ArrayList<String>,
        @Field("class_static[]") class_static: ArrayList<String>,
    ): Response<AddMarksResponse>

    /**
     * Coin price and coin history are separate GETs with only the token.
     */
    @GET("ws/v1/user/get_coin_price")
    suspend fun getCoin(
        @Header("Vauthtoken") authorization: String,
    ): Response<CoinPriceResponse>

    @GET("ws/v1/user/coin_history")
    suspend fun getCoinHistory(
        @Header("Vauthtoken") authorization: String,
    ): Response<CoinHistoryResponse>

    /**
     * The path is get_my_coins while the reply is read into ReferralCodeResponse, so whatever the
     * server returns here must fit that model.
     */
    @GET("ws/v1/student/get_my_coins")
    suspend fun getReferralCode(
        @Header("Vauthtoken") authorization: String,
    ): Response<ReferralCodeResponse>

    /**
     * The class whose students are listed is identified through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/tutor/get_class_students")
    suspend fun getClassStudent(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<ClassStudentResponse>

    /**
     * A multipart profile edit whose reply is read as LoginResponse; a null image sends only the
     * text parts.
     */
    @Multipart
    @POST("ws/v1/user/edit_student_profile")
    suspend fun editProfile (
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part image: MultipartBody.Part?,
    ): Response<LoginResponse>

    /**
     * The syllabus part is optional, so an exam can be added with only the params parts.
     */
    @Multipart
    @POST("ws/v1/student/add_exam")
    suspend fun addExam(
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part syllabus: MultipartBody.Part?,
    ): Response<StAddExamResponse>

    /**
     * Third binding of get_student_classes; same inputs as getMyClass, but the reply is read into
     * ClassListResponse.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/get_student_classes")
    suspend fun getStudentClassClist(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<ClassListResponse>

    @GET("ws/v1/tutor/my_classrooms")
    suspend fun getTutorClassList(
        @Header("Vauthtoken") authorization: String,
    ): Response<TutorClassListResponse>

    /**
     * Posts under the student path although it returns tutor exam marks; the exam is picked
     * through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/get_tutor_exam_marks_detail")
    suspend fun getTutorExamMarks(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<TutorExamMarksResponse>

    /**
     * POST with no form or part parameters, so the request carries only the token header.
     */
    @POST("ws/v1/user/get_all_parents")
    suspend fun getParentsList(
        @Header("Vauthtoken") authorization: String
    ): Response<ParentListResponse>

    /**
     * The to-do methods below share one pattern: GET for the list, and form POSTs whose params
     * name the item to add or delete.
     */
    @GET("ws/v1/student/get_to_do_list")
    suspend fun getToDoList(
        @Header("Vauthtoken") authorization: String
    ): Response<ToDoListResponse>


    @FormUrlEncoded
    @POST("ws/v1/student/add_to_do_list")
    suspend fun addToDoList(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<AddToDoResponse>

    @FormUrlEncoded
    @POST("ws/v1/student/delete_to_do")
    suspend fun deleteToDo(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<DeleteToDoResponse>

    /**
     * Smart goals follow the same add, list and delete pattern as the to-do methods just above.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/add_smart_goal")
    suspend fun addSmartGoal(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<AddGoalResponse>

    @GET("ws/v1/student/get_smart_goal")
    suspend fun getSmartGoalList(
        @Header("Vauthtoken") authorization: String,
    ): Response<SmartGoalListResponse>

    @FormUrlEncoded
    @POST("ws/v1/student/delete_smart_goal")
    suspend fun deleteGoal(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<DeleteGoalResponse>

    /**
     * Form-encoded twin of createBuddyGroup: each users element is sent as a users[] field, and no
     * image can be attached.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/create_buddygroup")
    suspend fun createBuddyGroupWithoutImg(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>,
        @Field("users[]") users: List<String>,
    ): Response<CreateBuddyResponse>

    /**
     * Multipart form of group creation: params become named parts, a null group_profile is
     * skipped, and each users element becomes its own part named users[] whose content type comes
     * from that RequestBody.
     */
    @Multipart
    @POST("ws/v1/student/create_buddygroup")
    suspend fun createBuddyGroup(
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part group_profile: MultipartBody.Part?,
        @Part("users[]") users: List<@JvmSuppressWildcards RequestBody>
    ): Response<CreateBuddyResponse>

    /**
     * The student's group list doubles as the chat list; only the token is sent.
     */
    @GET("ws/v1/student/get_student_groups")
    suspend fun getChatList(
        @Header("Vauthtoken") authorization: String,
    ): Response<ChatListResponse>

    /**
     * The group whose messages are fetched is named through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/get_group_chat")
    suspend fun getGroupChat(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<ChatDetailResponse>

    /**
     * Message fields go in params as parts; a null document sends a text-only message.
     */
    @Multipart
    @POST("ws/v1/student/group_chat")
    suspend fun sendMsg(
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part document: MultipartBody.Part?,
    ): Response<SendMsgResponse>

    /**
     * Deletes under the user path, so the same call can be used by any role that holds a token.
     */
    @FormUrlEncoded
    @POST("ws/v1/user/delete_notification")
    suspend fun deleteNotification(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<DeleteNotificationResponse>

    /**
     * The group is picked through params, and the reply is read as GrpDetailResponse.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/group_info")
    suspend fun getGroupDetail(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<GrpDetailResponse>

    /**
     * Removing another member and exiting a group use separate paths; both name their target
     * through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/remove_from_group")
    suspend fun removeUser(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<RemoveUserResponse>

    @FormUrlEncoded
    @POST("ws/v1/student/exit_group")
    suspend fun exitGroup(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<ExitGrpResponse>

    /**
     * The four classroom methods from here all post to add_classroom, so whether the server adds
     * or edits can only depend on params. This one also sends each users element as a users[] part
     * and skips a null notes part.
     */
    @Multipart
    @POST("ws/v1/tutor/add_classroom")
    suspend fun addClass(
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part notes: MultipartBody.Part?,
        @Part("users[]") users:List<@JvmSuppressWildcards RequestBody>
    ): Response<AddClassResponse>

    /**
     * Same as addClass without the users[] parts, so no members are sent.
     */
    @Multipart
    @POST("ws/v1/tutor/add_classroom")
    suspend fun addClassWithoutUser(
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part notes: MultipartBody.Part?,
    ): Response<AddClassResponse>

    /**
     * Has the same signature and path as addClassWithoutUser, so both send the same kind of
     * request; only the params a caller fills in differ.
     */
    @Multipart
    @POST("ws/v1/tutor/add_classroom")
    suspend fun editClass(
        @Header("Vauthtoken") authorization: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part notes: MultipartBody.Part?,
    ): Response<AddClassResponse>

    /**
     * The classroom to delete is named through params.
     */
    @FormUrlEncoded
    @POST("ws/v1/tutor/delete_classroom")
    suspend fun deleteClass(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<DeleteClassResponse>

    /**
     * Students leave a class through this student path, while deleteClass is under the tutor path.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/exit_class")
    suspend fun exitClass(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<ExitClassResponse>

    /**
     * Form-encoded form of the classroom call, so no file part can be sent; every field must be a
     * plain string in params.
     */
    @FormUrlEncoded
    @POST("ws/v1/tutor/add_classroom")
    suspend fun editClassWithoutImg(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<AddClassResponse>

    /**
     * The classroom to enter is named through params, and the reply is read as EnterClassResponse.
     */
    @FormUrlEncoded
    @POST("ws/v1/student/enter_in_classroom")
    suspend fun enterClass(
        @Header("Vauthtoken") authorization: String,
        @FieldMap params: Map<String, String>
    ): Response<EnterClassResponse>

}
