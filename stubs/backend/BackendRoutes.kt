// Stand-in for the app's REST backend (which can't be had here): the ws/v1 endpoints of
// BackendStub, working on the in-memory tables of Db. Keys are those the app's models read.
package com.dradalor.stub.backend

private val USER_KEYS = listOf("id", "name", "mobile", "type", "profile_image", "vAuthToken", "notification_setting", "referral_code",
    "dob", "standard", "standard_id", "expertise", "institution_name", "institution_description")
private val GRADES = listOf("A1", "A2", "B1", "B2", "C1", "C2")
/** What a student lets a linked parent see, each "yes", "no" or "" (not chosen yet). */
private val ACCESS_KEYS = listOf("to_do_list", "celender", "coin", "classroom")
private val COLORS = mapOf("imp_urgent" to "#EE4242", "notimp_urgent" to "#F5A623", "imp_noturgent" to "#7792D8", "notimp_noturgent" to "#43A047")
private const val REFERRAL_COINS = 10
private const val COIN_PRICE = 1

/** All state; catalogues are seeded, the rest comes from requests. Ids come from one sequence. */
internal class Db {
    private var seq = 0
    fun id() = (++seq).toString()
    val users = mutableListOf<Rec>(); val notifs = mutableListOf<Rec>(); val links = mutableListOf<Rec>()
    val classes = mutableListOf<Rec>(); val members = mutableListOf<Rec>(); val attendance = mutableListOf<Rec>()
    val tExams = mutableListOf<Rec>(); val tMarks = mutableListOf<Rec>(); val posts = mutableListOf<Rec>()
    val todos = mutableListOf<Rec>(); val goals = mutableListOf<Rec>(); val ownExams = mutableListOf<Rec>(); val ownMarks = mutableListOf<Rec>()
    val groups = mutableListOf<Rec>(); val gMembers = mutableListOf<Rec>(); val chats = mutableListOf<Rec>()
    val coinHistory = mutableListOf<Rec>(); val orders = mutableListOf<Rec>(); val ads = mutableListOf<Rec>()
    val purchases = mutableListOf<Rec>(); val uploadedSyllabi = mutableListOf<Rec>(); val subscriptions = mutableListOf<Rec>()
    val standards = mutableListOf<Rec>(); val exams = mutableListOf<Rec>(); val syllabi = mutableListOf<Rec>(); val plans = mutableListOf<Rec>()
    val files = HashMap<String, Upload>()

    /** Keeps the upload and gives its path, "/uploads/<id>/<name>" (the app shows the last segment). */
    fun store(u: Upload?, otherwise: String = ""): String {
        if (u == null) return otherwise
        val key = id() + "/" + u.name.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
        files[key] = u
        return "/uploads/$key"
    }

    init {
        (6..12).forEach { standards += rec("id" to id(), "standard" to "Class $it") }
        listOf(Triple("NTSE", "National Talent Search Examination", "Class 10"), Triple("NSO", "National Science Olympiad", "Class 8"),
            Triple("JEE Main", "Joint Entrance Examination", "Class 12")).forEachIndexed { i, (n, d, st) ->
            exams += rec("id" to id(), "exam_name" to n, "description" to d, "standard" to st, "exam_date" to day(30 * (i + 1)), "created_at" to day(0), "updated_at" to day(0))
        }
        listOf(Triple("Mathematics - Class 10", "free", "0"), Triple("Science - Class 10", "paid", "50"), Triple("English Grammar", "paid", "30")).forEach { (t, ty, coin) ->
            syllabi += rec("id" to id(), "title" to t, "type" to ty, "coin" to coin, "file" to store(Upload("$t.pdf", "application/pdf", pdf(listOf(t, "Syllabus")))))
        }
        listOf("7" to "500", "15" to "900", "30" to "1500").forEach { (d, a) -> plans += rec("id" to id(), "days" to d, "amount" to a) }
    }
}

private val db get() = BackendStub.db

private fun user(id: Any?) = db.users.find { it["id"] == id }
private fun userJson(u: Rec) = USER_KEYS.associateWith { u.s(it) }
private fun brief(u: Rec) = rec("user_id" to u["id"], "id" to u["id"], "name" to u.s("name"), "mobile" to u.s("mobile"), "profile_image" to u.s("profile_image"))
private fun newToken(u: Rec) { u["vAuthToken"] = randomCode(32).lowercase() }

private fun notify(to: Any?, from: Rec, type: String, text: String, vararg extra: Pair<String, Any?>) {
    db.notifs += rec("id" to db.id(), "user_id" to to, "from_user_id" to from["id"], "name" to from.s("name"), "profile_image" to from.s("profile_image"),
        "push_type" to type, "push_message" to text, "request_status" to "", "insert_date" to now(), *extra)
}

private fun coins(u: Rec, amount: Int, type: String, title: String) {
    u["coins"] = u.n("coins").toInt() + amount
    db.coinHistory += rec("id" to db.id(), "user_id" to u["id"], "coin" to kotlin.math.abs(amount).toString(), "type" to type, "title" to title, "created_at" to now())
}

/** Whose data a student endpoint works on: a parent's token stands for the accepted linked student. */
private fun Ctx.subj(): Rec = if (me["type"] != "parent") me else
    db.links.lastOrNull { it["parent_id"] == me["id"] && it["status"] == "1" }?.let { user(it["student_id"]) } ?: fail("No student linked to this account")

private fun Ctx.tutor(): Rec = if (me["type"] == "tutor") me else fail("Only a tutor can do this")
private fun Ctx.ownClass(): Rec = db.classes.find { it["id"] == p("class_id") && it["tutor_id"] == tutor()["id"] } ?: fail("Class not found")
private fun isMember(classId: Any?, uid: Any?) = db.members.any { it["class_id"] == classId && it["student_id"] == uid }
private fun gm(g: Rec, uid: Any?) = db.gMembers.find { it["group_id"] == g["id"] && it["user_id"] == uid }
private fun Ctx.group(): Rec = (db.groups.find { it["id"] == p("group_id") } ?: fail("Group not found")).also { if (gm(it, me["id"]) == null) fail("You are not a member of this group") }

/** Sets the profile fields present in the request (register_user and edit_student_profile). */
private fun Ctx.applyProfile(u: Rec) {
    if (p("mobile").isNotEmpty() && p("mobile") != u["mobile"]) {
        if (db.users.any { it["mobile"] == p("mobile") }) fail("Mobile number already registered")
        u["mobile"] = p("mobile")
    }
    if (p("name").isNotEmpty()) u["name"] = p("name")
    if (has("dob")) u["dob"] = ymd(p("dob"))
    if (p("standard").isNotEmpty()) {
        val st = db.standards.find { it["id"] == p("standard") || it["standard"] == p("standard") } ?: fail("Invalid standard")
        u["standard"] = st["standard"]; u["standard_id"] = st["id"]
    }
    listOf("institution_name", "institution_description", "expertise").forEach { if (has(it)) u[it] = p(it) }
    if (has("vPushToken")) u["push_token"] = p("vPushToken")
}

private fun classInfo(cl: Rec): Rec {
    val t = user(cl["tutor_id"]) ?: rec()
    return cl.with("class_id" to cl["id"], "institution_name" to t.s("institution_name"), "tutor_name" to t.s("name"), "user_id" to cl["tutor_id"])
}

private fun groupRow(g: Rec, uid: Any?): Rec {
    val chats = db.chats.filter { it["group_id"] == g["id"] }
    val last = chats.lastOrNull()
    val read = gm(g, uid)?.n("read") ?: 0
    return g.with("group_id" to g["id"], "user_id" to uid, "created_at" to (last ?: g)["iso"], "updated_at" to (last ?: g)["iso"],
        "unread_count" to chats.count { it.s("id").toLong() > read && it["sender_id"] != uid }.toString(),
        "last_message_type" to (last?.s("type") ?: ""), "last_message" to (last?.s("message") ?: ""))
}

private fun studentMarks(m: Rec): Rec {
    val e = db.tExams.find { it["id"] == m["exam_id"] } ?: rec()
    return m.with("id" to e["id"], "exam_name" to e.s("exam_name"), "subject" to e.s("subject"), "total_marks" to e.s("total_marks"),
        "exam_date" to e.s("exam_date"), "class_name" to (db.classes.find { it["id"] == e["class_id"] }?.s("class_name") ?: ""))
}

/** The student's calendar: to-dos, own exams and the tutors' posts to the student's classes. */
private fun events(st: Rec): List<Rec> {
    val sid = st["id"]
    val todos = db.todos.filter { it["student_id"] == sid }.map {
        rec("id" to it["id"], "date" to it["date"], "time" to it["time"], "type" to "todo", "title" to it["task_type"], "subject" to "",
            "description" to it["description"], "priority" to it["priority"], "priority_color" to it["priority_color"], "status" to it["status"])
    }
    val exams = db.ownExams.filter { it["user_id"] == sid }.map {
        rec("id" to it["id"], "date" to it["exam_date"], "time" to "", "type" to "a_exam", "title" to it["exam_name"], "subject" to it["subject"],
            "description" to it["topic"], "priority" to "")
    }
    val posts = db.posts.filter { isMember(it["class_id"], sid) || it["tutor_id"] == sid }.map {
        rec("id" to it["id"], "date" to it["date"], "time" to it["time"], "type" to "exam", "title" to it["type"], "subject" to it["subject"],
            "description" to it["description"], "priority" to it["priority"], "class_id" to it["class_id"])
    }
    return (todos + exams + posts).sortedBy { it.s("date") + it.s("time") }
}

private fun month(s: String) = when {
    s.contains('-') -> ymd(s).split('-').getOrNull(1) ?: ""
    s.isEmpty() -> ""
    else -> s.padStart(2, '0')
}

private fun notifications(c: Ctx) = db.notifs.filter { it["user_id"] == c.me["id"] }.reversed()

internal object Routes {
    /** The endpoints that take no Vauthtoken. */
    val open = setOf("user/send_otp", "user/login", "user/signup", "user/register_user", "user/get_all_standard_list", "user/get_parent_access")
    val map = HashMap<String, Ctx.() -> Any?>()
    private fun on(path: String, h: Ctx.() -> Any?) { map[path] = h }

    init {
        // ---- sign-in and profile
        on("user/send_otp") { msg = "OTP sent successfully"; rec("auth_id" to randomCode(12), "mobile" to p("mobile")) }
        on("user/login") {
            val u = db.users.find { it["mobile"] == p("mobile") && p("mobile").isNotEmpty() } ?: fail("User not found, please sign up")
            newToken(u); u["push_token"] = p("vPushToken"); u["device"] = p("eDeviceType")
            msg = "Login successfully"; userJson(u)
        }
        on("user/signup") {
            if (p("mobile").isEmpty()) fail("Please enter mobile number")
            if (db.users.any { it["mobile"] == p("mobile") }) fail("Mobile number already registered")
            val referrer = p("referral_code").takeIf { it.isNotEmpty() }?.let { code -> db.users.find { it["referral_code"] == code.uppercase() } ?: fail("Invalid referral code") }
            var code = randomCode(8)
            while (db.users.any { it["referral_code"] == code }) code = randomCode(8)
            val u = USER_KEYS.associateWithTo(linkedMapOf<String, Any?>()) { "" }
            u.putAll(rec("id" to db.id(), "name" to p("name"), "mobile" to p("mobile"), "notification_setting" to "1", "referral_code" to code,
                "coins" to 0, "referred_by" to referrer?.get("id"), "created_at" to now()))
            newToken(u); db.users += u
            referrer?.let { coins(it, REFERRAL_COINS, "student", "Referral bonus: ${u.s("name")} joined") }
            msg = "Signup successfully"; userJson(u)
        }
        on("user/register_user") {
            val u = user(p("user_id")) ?: fail("User not found")
            val type = p("type")
            if (type !in listOf("student", "parent", "tutor")) fail("Invalid user type")
            applyProfile(u); u["type"] = type
            if (type == "parent" && p("student_id").isNotEmpty()) {
                val st = user(p("student_id"))?.takeIf { it["type"] == "student" } ?: fail("Student not found")
                if (db.links.none { it["parent_id"] == u["id"] && it["student_id"] == st["id"] && it["status"] != "2" }) {
                    db.links += rec("id" to db.id(), "parent_id" to u["id"], "student_id" to st["id"], "status" to "0")
                    notify(st["id"], u, "5", "${u.s("name")} wants to access your account as parent", "request_status" to "0")
                }
            }
            if (u.s("vAuthToken").isEmpty()) newToken(u)
            msg = "Registered successfully"; userJson(u)
        }
        on("user/logout") { me["vAuthToken"] = ""; msg = "Logout successfully"; null }
        on("user/get_all_standard_list") { db.standards }
        on("user/edit_student_profile") {
            applyProfile(me); file?.let { me["profile_image"] = db.store(it) }
            msg = "Profile updated successfully"; userJson(me)
        }
        on("user/change_notification") {
            if (p("status") !in listOf("0", "1")) fail("Invalid status")
            me["notification_setting"] = p("status"); msg = "Notification setting updated"; userJson(me)
        }
        on("user/check_user_exist") {
            val u = db.users.find { it["mobile"] == p("mobile") && (p("type").isEmpty() || it["type"] == p("type")) } ?: fail("User not found")
            brief(u)
        }

        // ---- classrooms
        on("tutor/generate_classroom_token") {
            tutor()
            var t = randomCode(8)
            while (db.classes.any { it["token"] == t }) t = randomCode(8)
            rec("token" to "#$t")
        }
        on("tutor/add_classroom") {
            val editing = p("class_id").isNotEmpty()
            val cl = if (editing) ownClass() else rec("id" to db.id(), "tutor_id" to tutor()["id"], "status" to "1", "notes" to "", "created_at" to now())
            val token = p("token").removePrefix("#").ifEmpty { cl.s("token").ifEmpty { randomCode(8) } }
            if (db.classes.any { it["token"] == token && it !== cl }) fail("This class token is already used")
            if (p("class_name").isEmpty()) fail("Please enter class name")
            listOf("class_name", "subject", "link", "description").forEach { if (has(it) || !editing) cl[it] = p(it) }
            cl["token"] = token; cl["notes"] = db.store(file, cl.s("notes")); cl["updated_at"] = now()
            if (!editing) db.classes += cl
            list("users[]").mapNotNull { user(it) }.filter { !isMember(cl["id"], it["id"]) }
                .forEach { db.members += rec("class_id" to cl["id"], "student_id" to it["id"]) }
            msg = if (editing) "Class updated successfully" else "Class created successfully"; classInfo(cl)
        }
        // An empty list is answered as an error: these screens show their empty state on it.
        on("tutor/my_classrooms") { db.classes.filter { it["tutor_id"] == me["id"] }.map { classInfo(it) }.ifEmpty { fail("No classrooms found") } }
        on("tutor/delete_classroom") {
            val cl = ownClass()
            db.classes.remove(cl); db.members.removeAll { it["class_id"] == cl["id"] }
            msg = "Class deleted successfully"; null
        }
        on("student/get_student_classes") {
            if (p("class_id").isNotEmpty()) return@on classInfo(db.classes.find { it["id"] == p("class_id") } ?: fail("Class not found"))
            val st = subj()
            rec("classes" to db.classes.filter { isMember(it["id"], st["id"]) }.map { classInfo(it) },
                "groups" to db.groups.filter { gm(it, st["id"]) != null }.map { groupRow(it, st["id"]) },
                "exam_marks" to db.tMarks.filter { it["student_id"] == st["id"] }.map { studentMarks(it) })
        }
        on("student/enter_in_classroom") {
            val cl = db.classes.find { it["token"] == p("token").removePrefix("#") && p("token").isNotEmpty() } ?: fail("Invalid class token")
            if (isMember(cl["id"], me["id"])) fail("You are already in this class")
            if (db.notifs.any { it["push_type"] == "2" && it["class_id"] == cl["id"] && it["from_user_id"] == me["id"] && it["request_status"] == "0" }) fail("Request already sent")
            notify(cl["tutor_id"], me, "2", "${me.s("name")} wants to join ${cl.s("class_name")}", "request_status" to "0", "class_id" to cl["id"])
            msg = "Request sent to the tutor"; null
        }
        on("tutor/accept_or_reject__class_request") {
            val n = db.notifs.find { it["id"] == p("notification_id") && it["user_id"] == tutor()["id"] && it["push_type"] == "2" } ?: fail("Request not found")
            if (n["request_status"] != "0") fail("Request already answered")
            val cl = db.classes.find { it["id"] == n["class_id"] } ?: fail("Class not found")
            val accept = p("status") == "1"
            n["request_status"] = if (accept) "1" else "2"
            if (accept && !isMember(cl["id"], n["from_user_id"])) db.members += rec("class_id" to cl["id"], "student_id" to n["from_user_id"])
            notify(n["from_user_id"], me, "2", "Your request to join ${cl.s("class_name")} was ${if (accept) "accepted" else "rejected"}", "request_status" to n["request_status"], "class_id" to cl["id"])
            msg = if (accept) "Request accepted" else "Request rejected"; null
        }
        on("student/exit_class") {
            val st = subj()
            if (!db.members.removeAll { it["class_id"] == p("class_id") && it["student_id"] == st["id"] }) fail("You are not in this class")
            msg = "You left the class"; null
        }
        on("tutor/get_class_students") {
            val cl = ownClass()
            db.members.filter { it["class_id"] == cl["id"] }.mapNotNull { user(it["student_id"]) }
                .map { rec("student_id" to it["id"], "student_name" to it.s("name"), "mobile" to it.s("mobile"), "profile_image" to it.s("profile_image")) }
        }
        on("tutor/add_attendence") {
            val cl = ownClass(); val date = ymd(p("date")); val time = hm(p("time"))
            val users = list("users[]"); val status = list("attendence_status[]")
            if (users.isEmpty()) fail("No students to mark")
            db.attendance.removeAll { it["class_id"] == cl["id"] && it["date"] == date && it["time"] == time }
            users.forEachIndexed { i, sid ->
                db.attendance += rec("class_id" to cl["id"], "date" to date, "time" to time, "lecture_name" to p("lecture_name"), "student_id" to sid, "status" to status.getOrElse(i) { "0" })
            }
            msg = "Attendance saved successfully"; null
        }
        on("tutor/get_class_attendance") {
            val cl = ownClass(); val date = ymd(p("date")); val time = hm(p("time"))
            val rows = db.attendance.filter { it["class_id"] == cl["id"] && it["date"] == date && (time.isEmpty() || it["time"] == time) }
            if (rows.isEmpty()) fail("No attendance found")
            rec("class_name" to cl["class_name"], "date" to date, "time" to rows[0]["time"], "lecture_name" to rows[0]["lecture_name"], "students" to rows.map { r ->
                val u = user(r["student_id"]) ?: rec()
                rec("student_id" to r["student_id"], "name" to u.s("name"), "mobile" to u.s("mobile"), "profile_image" to u.s("profile_image"), "attendence_status" to r["status"])
            })
        }
        on("tutor/post_on_calender") {
            val cl = ownClass()
            if (p("date").isEmpty()) fail("Please select date")
            db.posts += rec("id" to db.id(), "tutor_id" to me["id"], "class_id" to cl["id"], "type" to p("type"), "subject" to p("subject"), "priority" to p("priority"),
                "description" to p("description"), "date" to ymd(p("date")), "time" to hm(p("time")), "created_at" to now())
            msg = "Posted on calendar successfully"; null
        }

        // ---- exam marks by the tutor
        on("tutor/add_exam_marks_by_tutor") {
            val cl = ownClass()
            if (p("exam_name").isEmpty()) fail("Please enter exam name")
            val e = rec("id" to db.id(), "class_id" to cl["id"], "tutor_id" to me["id"], "exam_name" to p("exam_name"), "subject" to p("subject"),
                "total_marks" to p("total_marks"), "exam_date" to ymd(p("exam_date")), "create_at" to now())
            db.tExams += e
            val f = listOf("marks[]", "grade[]", "remark[]", "notes[]", "display_status[]", "class_static[]").associateWith { list(it) }
            list("students[]").forEachIndexed { i, sid ->
                if (user(sid) == null) return@forEachIndexed
                db.tMarks += rec("mark_id" to db.id(), "exam_id" to e["id"], "class_id" to cl["id"], "tutor_id" to me["id"], "student_id" to sid,
                    "marks" to f["marks[]"]!!.getOrElse(i) { "" }, "grade" to f["grade[]"]!!.getOrElse(i) { "" }, "remark" to f["remark[]"]!!.getOrElse(i) { "" },
                    "note_to_parent" to f["notes[]"]!!.getOrElse(i) { "" }, "display_status" to f["display_status[]"]!!.getOrElse(i) { "public" },
                    "class_static" to f["class_static[]"]!!.getOrElse(i) { "enable" }, "create_at" to now(), "update_at" to now())
            }
            msg = "Marks added successfully"; null
        }
        on("student/get_tutor_exam_marks_detail") {
            // The exam score tab sends no class or exam ("null"): then the student's latest exam is meant.
            val sid = subj()["id"]; val examId = p("exam_id").takeUnless { it == "null" } ?: ""; val classId = p("class_id").takeUnless { it == "null" } ?: ""
            val exam = if (examId.isNotEmpty()) db.tExams.find { it["id"] == examId }
            else db.tExams.lastOrNull { e -> (classId.isEmpty() || e["class_id"] == classId) && db.tMarks.any { it["exam_id"] == e["id"] && it["student_id"] == sid } }
            val rows = db.tMarks.filter { it["exam_id"] == (exam ?: fail("No exam marks found"))["id"] }
            val mine = rows.find { it["student_id"] == sid } ?: fail("No exam marks found")
            studentMarks(mine).with("total_grade" to GRADES.associateWith { g -> rows.count { it["grade"] == g }.toString() })
        }

        // ---- to-do and smart goals
        on("student/get_to_do_list") { val sid = subj()["id"]; db.todos.filter { it["student_id"] == sid }.sortedBy { it.s("date") + it.s("time") } }
        on("student/add_to_do_list") {
            val sid = subj()["id"]
            val t = if (p("id").isEmpty()) rec("id" to db.id(), "student_id" to sid, "created_at" to now()).also { db.todos += it }
            else db.todos.find { it["id"] == p("id") && it["student_id"] == sid } ?: fail("To-do not found")
            listOf("task_type", "status", "priority", "description").forEach { t[it] = p(it) }
            t["date"] = ymd(p("date")); t["time"] = hm(p("time")); t["priority_color"] = COLORS[p("priority")] ?: "#9E9E9E"; t["updated_at"] = now()
            msg = if (p("id").isEmpty()) "To-do added successfully" else "To-do updated successfully"; null
        }
        on("student/delete_to_do") {
            val sid = subj()["id"]
            if (!db.todos.removeAll { it["id"] == p("id") && it["student_id"] == sid }) fail("To-do not found")
            msg = "To-do deleted successfully"; null
        }
        on("student/get_smart_goal") { val sid = subj()["id"]; db.goals.filter { it["student_id"] == sid } }
        on("student/add_smart_goal") {
            val sid = subj()["id"]; val create = p("goal_id").let { it.isEmpty() || it == "0" }
            val g = if (create) rec("id" to db.id(), "student_id" to sid, "created_at" to now()).also { db.goals += it }
            else db.goals.find { it["id"] == p("goal_id") && it["student_id"] == sid } ?: fail("Goal not found")
            g["dream"] = p("dream"); g["reward"] = p("reward"); g["achieve_date"] = ymd(p("achieve_date")); g["date"] = g["achieve_date"]
            g["time"] = hm(p("time")) + ":00"; g["updated_at"] = now()
            msg = if (create) "Goal added successfully" else "Goal updated successfully"; null
        }
        on("student/delete_smart_goal") {
            val sid = subj()["id"]
            if (!db.goals.removeAll { it["id"] == p("goal_id") && it["student_id"] == sid }) fail("Goal not found")
            msg = "Goal deleted successfully"; null
        }

        // ---- own exams and marks, exam catalogue
        on("student/add_exam") {
            if (p("exam_name").isEmpty()) fail("Please enter exam name")
            db.ownExams += rec("id" to db.id(), "user_id" to subj()["id"], "exam_name" to p("exam_name"), "exam_date" to ymd(p("exam_date")), "subject" to p("subject"),
                "topic" to p("topic"), "syllabus" to db.store(file), "created_at" to now(), "updated_at" to now())
            msg = "Exam added successfully"; null
        }
        on("student/get_student_own_exam_list") { val sid = subj()["id"]; db.ownExams.filter { it["user_id"] == sid } }
        on("student/add_exam_marks") {
            val sid = subj()["id"]
            db.ownExams.find { it["id"] == p("exam_id") && it["user_id"] == sid } ?: fail("Exam not found")
            val m = db.ownMarks.find { it["exam_id"] == p("exam_id") } ?: rec("id" to db.id(), "user_id" to sid, "exam_id" to p("exam_id"), "created_at" to now()).also { db.ownMarks += it }
            listOf("total_marks", "marks", "grade", "remark").forEach { m[it] = p(it) }
            m["updated_at"] = now(); msg = "Marks saved successfully"; null
        }
        on("student/get_exam_marks") {
            val sid = subj()["id"]
            db.ownMarks.filter { it["user_id"] == sid }.map { m ->
                val e = db.ownExams.find { it["id"] == m["exam_id"] } ?: rec()
                m.with("exam_name" to e.s("exam_name"), "exam_date" to e.s("exam_date"))
            }.ifEmpty { fail("No data found") }
        }
        on("student/delete_exam_marks") {
            val sid = subj()["id"]
            if (!db.ownMarks.removeAll { it["id"] == p("mark_id") && it["user_id"] == sid }) fail("Marks not found")
            msg = "Marks deleted successfully"; null
        }
        on("user/get_all_exam_list") {
            val sid = subj()["id"]
            db.exams.map { e -> e.with("is_subscribe" to if (db.subscriptions.any { it["exam_id"] == e["id"] && it["user_id"] == sid }) "1" else "0") }
        }
        on("student/subscribe_exam") {
            val sid = subj()["id"]; val id = p("exam_id").ifEmpty { p("id") }; val action = p("status").ifEmpty { p("type") }
            db.exams.find { it["id"] == id } ?: fail("Exam not found")
            db.subscriptions.removeAll { it["exam_id"] == id && it["user_id"] == sid }
            when (action) {
                "subscribe" -> { db.subscriptions += rec("exam_id" to id, "user_id" to sid); msg = "Subscribed successfully" }
                "unsubscribe" -> msg = "Unsubscribed successfully"
                else -> fail("Invalid status")
            }
            null
        }

        // ---- calendar
        on("student/get_student_timetable") {
            val ev = events(subj())
            if (p("id").isNotEmpty()) return@on ev.find { it["id"] == p("id") } ?: fail("Event not found")
            val m = month(p("date"))
            ev.filter { m.isEmpty() || it.s("date").split('-').getOrNull(1) == m }
        }
        on("student/timetabel_download") {
            val st = subj(); val m = month(p("date"))
            val ev = events(st).filter { m.isEmpty() || it.s("date").split('-').getOrNull(1) == m }
            val lines = listOf("Timetable of ${st.s("name")}" + if (m.isEmpty()) "" else " (month $m)", "") +
                ev.map { "${it.s("date")} ${it.s("time")}  ${it.s("title")}  ${it.s("subject")}  ${it.s("description")}".trim() }.ifEmpty { listOf("No events") }
            msg = "Timetable ready"; db.store(Upload("timetable.pdf", "application/pdf", pdf(lines)))
        }

        // ---- buddy groups and chat
        on("student/create_buddygroup") {
            if (p("group_name").isEmpty()) fail("Please enter group name")
            val g = rec("id" to db.id(), "group_name" to p("group_name"), "description" to p("description"), "invite_status" to p("invite_status").ifEmpty { "0" },
                "upload_status" to p("upload_status").ifEmpty { "0" }, "group_admin" to me["id"], "profile" to db.store(file), "status" to "1", "iso" to iso())
            db.groups += g
            (listOf(me.s("id")) + list("users[]")).distinct().filter { user(it) != null }.forEach { db.gMembers += rec("group_id" to g["id"], "user_id" to it, "read" to 0L) }
            msg = "Group created successfully"; rec("group_id" to g["id"])
        }
        on("student/get_student_groups") {
            db.groups.filter { gm(it, me["id"]) != null }.map { groupRow(it, me["id"]) }.sortedByDescending { it.s("created_at") }.ifEmpty { fail("No groups found") }
        }
        on("student/get_group_chat") {
            val g = group()
            val chats = db.chats.filter { it["group_id"] == g["id"] }
            chats.lastOrNull()?.let { gm(g, me["id"])!!["read"] = it.s("id").toLong() }
            rec("group_detail" to g, "chat" to chats.map { it.with("user_name" to (user(it["sender_id"])?.s("name") ?: "")) })
        }
        on("student/group_chat") {
            val g = group(); val f = file
            if (f != null && g["upload_status"] != "1" && g["group_admin"] != me["id"]) fail("Only the admin can share files in this group")
            if (f == null && p("message").isEmpty()) fail("Please enter message")
            val image = f != null && (f.type.startsWith("image/") || f.name.substringAfterLast('.').lowercase() in listOf("jpg", "jpeg", "png", "gif", "webp", "bmp"))
            db.chats += rec("id" to db.id(), "group_id" to g["id"], "sender_id" to me["id"], "receiver_id" to "", "message" to p("message").ifEmpty { f?.name ?: "" },
                "type" to (if (f == null) "text" else if (image) "image" else "file"), "document" to db.store(f), "insert_date" to now(), "read_flag" to "1", "iso" to iso())
            gm(g, me["id"])!!["read"] = db.chats.last().s("id").toLong()
            msg = "Message sent"; rec("group_id" to g["id"])
        }
        on("student/group_info") {
            val g = group()
            val users = db.gMembers.filter { it["group_id"] == g["id"] }.mapNotNull { user(it["user_id"]) }
            rec("group_detail" to g.with("total_users" to users.size, "is_admin" to if (g["group_admin"] == me["id"]) "1" else "0"),
                "group_users" to users.map { brief(it).with("group_id" to g["id"]) })
        }
        on("student/remove_from_group") {
            val g = group()
            if (g["group_admin"] != me["id"]) fail("Only the admin can remove members")
            if (p("user_id") == me["id"]) fail("The admin can't remove himself, please exit the group")
            if (!db.gMembers.removeAll { it["group_id"] == g["id"] && it["user_id"] == p("user_id") }) fail("User is not a member of this group")
            msg = "Member removed successfully"; null
        }
        on("student/exit_group") {
            val g = group()
            db.gMembers.remove(gm(g, me["id"]))
            val left = db.gMembers.filter { it["group_id"] == g["id"] }
            if (left.isEmpty()) { db.groups.remove(g); db.chats.removeAll { it["group_id"] == g["id"] } }
            else if (g["group_admin"] == me["id"]) g["group_admin"] = left[0]["user_id"]
            msg = "You left the group"; null
        }
        on("student/search_user_for_group") {
            val g = group()
            val u = db.users.find { it["mobile"] == p("mobile") } ?: fail("User not found")
            if (gm(g, u["id"]) != null) fail("User is already a member of this group")
            brief(u)
        }
        on("student/add_member_buddygroup") {
            val g = group()
            if (g["invite_status"] != "1" && g["group_admin"] != me["id"]) fail("Only the admin can add members")
            val added = list("users[]").distinct().filter { user(it) != null && gm(g, it) == null }
            if (added.isEmpty()) fail("No new members to add")
            added.forEach { db.gMembers += rec("group_id" to g["id"], "user_id" to it, "read" to 0L) }
            msg = "Members added successfully"; null
        }

        // ---- notifications
        on("student/get_notifications") { notifications(this) }
        on("user/get_parent_notifications") { notifications(this) }
        on("tutor/get_notifications") { notifications(this).map { it.with("request_status" to (it.s("request_status").toIntOrNull() ?: 0)) } }
        on("user/delete_notification") {
            val id = p("notification_id")
            if (!db.notifs.removeAll { it["user_id"] == me["id"] && (id.isEmpty() || it["id"] == id) } && id.isNotEmpty()) fail("Notification not found")
            msg = "Notification deleted successfully"; null
        }

        // ---- parents
        on("user/get_parent_access") {
            // is_accepted is "1" with an accepted link, else "0" (no link, pending or rejected): the app then offers "Add student".
            val parent = user(p("parent_id")) ?: fail("Parent not found")
            val link = db.links.lastOrNull { it["parent_id"] == parent["id"] && it["status"] == "1" }
            rec("is_accepted" to if (link != null) "1" else "0", "student_id" to (link?.get("student_id") ?: ""),
                "access" to ACCESS_KEYS.associateWith { link?.s(it) ?: "no" })
        }
        on("student/accept_or_reject_parent_request") {
            val n = db.notifs.find { it["id"] == p("notification_id") && it["user_id"] == me["id"] && it["push_type"] == "5" } ?: fail("Request not found")
            if (n["request_status"] != "0") fail("Request already answered")
            val link = db.links.lastOrNull { it["parent_id"] == n["from_user_id"] && it["student_id"] == me["id"] && it["status"] == "0" } ?: fail("Request not found")
            val accept = p("status") == "1"
            n["request_status"] = if (accept) "1" else "2"; link["status"] = n["request_status"]
            if (accept) ACCESS_KEYS.forEach { link[it] = "" }
            notify(link["parent_id"], me, "5", "${me.s("name")} ${if (accept) "accepted" else "rejected"} your request", "request_status" to n["request_status"])
            msg = if (accept) "Request accepted" else "Request rejected"; null
        }
        on("student/add_parent") {
            val parent = user(p("parent_id"))?.takeIf { it["type"] == "parent" } ?: fail("Parent not found")
            val link = db.links.lastOrNull { it["parent_id"] == parent["id"] && it["student_id"] == me["id"] && it["status"] != "2" }
                ?: rec("id" to db.id(), "parent_id" to parent["id"], "student_id" to me["id"]).also { db.links += it }
            link["status"] = "1"
            ACCESS_KEYS.forEach { link[it] = p(it) }
            msg = "Parent access saved"; null
        }
        on("user/get_parents_with_access") {
            db.links.filter { it["student_id"] == me["id"] && it["status"] == "1" }.mapNotNull { l ->
                user(l["parent_id"])?.let { u -> rec("id" to u["id"], "name" to u.s("name"), "mobile" to u.s("mobile"), "profile_image" to u.s("profile_image"))
                    .apply { ACCESS_KEYS.forEach { put(it, l[it]) } } }
            }
        }
        on("user/get_all_parents") {
            db.links.filter { it["student_id"] == me["id"] && it["status"] == "1" }.mapNotNull { user(it["parent_id"]) }.map { brief(it) }
        }

        // ---- coins, billing, syllabus
        on("student/get_my_coins") {
            val u = subj(); val referred = db.users.filter { it["referred_by"] == u["id"] }
            rec("referral_code" to u["referral_code"], "coins" to u.n("coins").toString(), "student" to referred.count { it["type"] == "student" }.toString(),
                "tutor" to referred.count { it["type"] == "tutor" }.toString(), "parents" to referred.count { it["type"] == "parent" }.toString())
        }
        on("user/coin_history") { val uid = subj()["id"]; db.coinHistory.filter { it["user_id"] == uid }.reversed() }
        on("user/get_coin_price") { rec("coin_price" to COIN_PRICE.toString()) }
        on("user/create_order") {
            val amount = p("amount").toIntOrNull()?.takeIf { it > 0 } ?: fail("Invalid amount")
            if (p("type") !in listOf("coin", "ads")) fail("Invalid order type")
            if (p("type") == "coin" && (p("coin").toIntOrNull() ?: 0) <= 0) fail("Invalid coin count")
            val o = rec("id" to "order_" + randomCode(14), "user_id" to me["id"], "amount" to amount, "coin" to (p("coin").toIntOrNull() ?: 0),
                "type" to p("type"), "plan_id" to p("plan_id"), "paid" to false)
            db.orders += o
            msg = "Order created"
            rec("id" to o["id"], "entity" to "order", "amount" to amount * 100, "amount_paid" to 0, "amount_due" to amount * 100, "currency" to "INR",
                "receipt" to "rcpt_" + db.orders.size, "offer_id" to "", "status" to "created", "attempts" to 0, "notes" to rec(), "created_at" to (System.currentTimeMillis() / 1000).toInt())
        }
        on("user/verify_order") {
            if (!BackendStub.paymentsVerify || p("payment_id").isEmpty()) fail("Payment not verified")
            val o = db.orders.find { it["id"] == p("order_id") && it["user_id"] == me["id"] } ?: fail("Order not found")
            if (o["paid"] == true) fail("Order already verified")
            if (o["type"] == "coin") coins(me, o.n("coin").toInt(), "purchase", "Purchased ${o.n("coin")} coins")
            else {
                val plan = db.plans.find { it["id"] == p("plan_id").ifEmpty { o.s("plan_id") } } ?: db.plans.find { it["amount"] == o.s("amount") } ?: fail("Plan not found")
                me["ad_until"] = maxOf(me.n("ad_until"), System.currentTimeMillis()) + plan.s("days").toLong() * 86_400_000L
            }
            o["paid"] = true; o["payment_id"] = p("payment_id")
            msg = "Payment verified"; null
        }
        on("student/get_syllabus_list") {
            val sid = subj()["id"]
            db.syllabi.map { s -> s.with("is_downloaded" to if (db.purchases.any { it["syllabus_id"] == s["id"] && it["user_id"] == sid }) "1" else "0") }
        }
        on("student/purchase_syllabus") {
            val s = db.syllabi.find { it["id"] == p("syllabus_id") } ?: fail("Syllabus not found")
            if (db.purchases.any { it["syllabus_id"] == s["id"] && it["user_id"] == me["id"] }) fail("Syllabus already purchased")
            val price = if (s["type"] == "paid") s.s("coin").toInt() else 0
            if (me.n("coins") < price) fail("Not enough coins")
            if (price > 0) coins(me, -price, "spend", s.s("title"))
            db.purchases += rec("syllabus_id" to s["id"], "user_id" to me["id"], "downloads" to 0, "created_at" to now())
            msg = "Syllabus purchased successfully"; null
        }
        on("user/download_syllabus") {
            val s = db.syllabi.find { it["id"] == p("syllabus_id") } ?: fail("Syllabus not found")
            val pur = db.purchases.find { it["syllabus_id"] == s["id"] && it["user_id"] == me["id"] }
            if (pur == null && s["type"] == "paid") fail("Please purchase this syllabus first")
            (pur ?: rec("syllabus_id" to s["id"], "user_id" to me["id"], "downloads" to 0, "created_at" to now()).also { db.purchases += it })
                .let { it["downloads"] = it.n("downloads") + 1 }
            msg = "Syllabus downloaded"; rec("file" to s["file"])
        }
        on("student/upload_syllabus") {
            val f = file ?: fail("Please select a file")
            db.uploadedSyllabi += rec("id" to db.id(), "user_id" to me["id"], "syllabus" to db.store(f), "name" to f.name, "created_at" to now())
            msg = "Syllabus uploaded successfully"; null
        }
        on("student/get_student_syllabus_list") { val uid = subj()["id"]; db.uploadedSyllabi.filter { it["user_id"] == uid }.reversed() }

        // ---- advertisements
        on("user/getadvertisement_plan") { db.plans }
        on("tutor/add_advertisement") {
            if (tutor().n("ad_until") < System.currentTimeMillis()) fail("Please buy a plan")
            if (p("title").isEmpty()) fail("Please enter title")
            db.ads += rec("id" to db.id(), "tutor_id" to me["id"], "title" to p("title"), "link" to p("link"), "description" to p("description"), "note" to p("note"),
                "image" to db.store(file), "opens" to 0, "closes" to 0, "created_at" to now())
            msg = "Advertisement posted successfully"; null
        }
        on("student/get_advertisement_list") {
            db.ads.filter { (user(it["tutor_id"])?.n("ad_until") ?: 0) >= System.currentTimeMillis() }.map { it.with("notification_id" to it["id"]) }
        }
        on("student/ad_open_close") {
            val ad = db.ads.find { it["id"] == p("notification_id") } ?: fail("Advertisement not found")
            val key = if (p("action") == "close") "closes" else "opens"
            ad[key] = ad.n(key) + 1; null
        }
    }
}
