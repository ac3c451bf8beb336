// Stand-in for the app's REST backend (which can't be had here): an in-memory server for the
// ws/v1 contract in ApiService. Everything the app posts is stored and comes
// back; only catalogues (standards, exams, syllabi, ad plans, coin price) are seeded. Sign-in is a
// plain OTP stand-in (no code is checked) and payments answer unpaid unless a test sets
// paymentsVerify. Endpoints are in BackendRoutes.kt.
package com.dradalor.stub.backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

typealias Rec = MutableMap<String, Any?>

internal fun rec(vararg p: Pair<String, Any?>): Rec = linkedMapOf(*p)
internal fun Rec.s(k: String) = this[k]?.toString() ?: ""
internal fun Rec.n(k: String) = (this[k] as? Number)?.toLong() ?: 0L
internal fun Rec.with(vararg p: Pair<String, Any?>): Rec = LinkedHashMap(this).apply { putAll(p) }

/** A business error: HTTP 200 with body status 412 and this message. */
class Fail(msg: String) : Exception(msg)
internal fun fail(msg: String): Nothing = throw Fail(msg)

class Upload(val name: String, val type: String, val bytes: ByteArray)

/** One request: its form or multipart fields, its files and (once authenticated) its caller. */
class Ctx internal constructor(val ex: HttpExchange) {
    val params = LinkedHashMap<String, MutableList<String>>()
    val files = LinkedHashMap<String, Upload>()
    lateinit var me: Rec
    var msg = "Success"
    fun p(k: String) = params[k]?.firstOrNull()?.trim() ?: ""
    fun has(k: String) = params.containsKey(k)
    fun list(k: String): List<String> = params[k].orEmpty().map { it.trim() }
    val file: Upload? get() = files.values.firstOrNull()
    internal fun add(k: String, v: String) { params.getOrPut(k) { mutableListOf() }.add(v) }
}

internal fun fmt(pattern: String, d: Date = Date()): String =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(d)
internal fun now() = fmt("yyyy-MM-dd HH:mm:ss")
internal fun iso() = fmt("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
internal fun day(offsetDays: Int) = fmt("yyyy-MM-dd", Date(System.currentTimeMillis() + offsetDays * 86_400_000L))
internal fun randomCode(n: Int) = UUID.randomUUID().toString().replace("-", "").take(n).uppercase(Locale.US)

/** d-MM-yyyy, dd-MM-yyyy, yyyy-MM-d (any of them) to yyyy-MM-dd; anything else is kept. */
internal fun ymd(s: String): String {
    val p = s.trim().split('-', '/')
    if (p.size != 3 || p.any { it.toIntOrNull() == null }) return s.trim()
    val (y, m, d) = if (p[0].length == 4) Triple(p[0], p[1], p[2]) else Triple(p[2], p[1], p[0])
    return "$y-${m.padStart(2, '0')}-${d.padStart(2, '0')}"
}

internal fun hm(s: String): String {
    val p = s.trim().split(':')
    return if (p.size >= 2 && p.all { it.toIntOrNull() != null }) p.take(2).joinToString(":") { it.padStart(2, '0') } else s.trim()
}

/** A one-page PDF with the given lines (Latin-1 text, Helvetica). */
internal fun pdf(lines: List<String>): ByteArray {
    val esc = { t: String -> t.map { if (it.code in 32..255) it else '?' }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") }
    val text = lines.take(48).mapIndexed { i, l -> "BT /F1 11 Tf 40 ${800 - 16 * i} Td (${esc(l)}) Tj ET" }.joinToString("\n")
    val objs = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream")
    val sb = StringBuilder("%PDF-1.4\n")
    val offsets = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = sb.length
    sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { sb.append(String.format(Locale.US, "%010d 00000 n \n", it)) }
    sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return sb.toString().toByteArray(Charsets.ISO_8859_1)
}

object BackendStub {
    /** Only a test may set this: then verify_order succeeds. Otherwise every payment is unpaid. */
    @Volatile var paymentsVerify: Boolean = false

    private var server: HttpServer? = null
    internal var db = Db()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    /** The bound address, e.g. for Retrofit: ends in "/". */
    val baseUrl: String
        get() {
            val a = server?.address ?: error("BackendStub is not started")
            val host = a.address.hostAddress.let { if (a.address is Inet6Address) "[$it]" else it }
            return "http://$host:${a.port}/"
        }

    @Synchronized
    fun start(port: Int = 0): HttpServer {
        server?.let { return it }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Forgets every user, token, record and upload, and reseeds the catalogues. */
    @Synchronized
    fun reset() {
        db = Db()
        paymentsVerify = false
    }

    private fun handle(ex: HttpExchange) {
        try {
            val host = ex.requestHeaders.getFirst("Host") ?: baseUrl.removePrefix("http://").trimEnd('/')
            val path = ex.requestURI.path.trimStart('/')
            if (path.startsWith("uploads/")) {
                val f = synchronized(this) { db.files[path.removePrefix("uploads/")] }
                if (f == null) send(ex, 404, envelope(404, "File not found", null), host)
                else {
                    ex.responseHeaders.add("Content-Type", f.type)
                    ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else f.bytes.size.toLong())
                    if (ex.requestMethod != "HEAD") ex.responseBody.write(f.bytes)
                }
                return
            }
            val c = Ctx(ex)
            parse(c)
            val (code, body) = synchronized(this) { dispatch(path.removePrefix("ws/v1/"), c) }
            send(ex, code, body, host)
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, envelope(500, e.toString(), null), "") }
        } finally {
            ex.close()
        }
    }

    private fun dispatch(path: String, c: Ctx): Pair<Int, Any?> {
        val route = Routes.map[path] ?: return 404 to envelope(404, "Not found", null)
        if (path !in Routes.open) {
            val token = c.ex.requestHeaders.getFirst("Vauthtoken")?.trim()?.removePrefix("Bearer ")?.trim().orEmpty()
            c.me = db.users.find { token.isNotEmpty() && it["vAuthToken"] == token } ?: return 401 to envelope(401, "Unauthorized", null)
        }
        return try {
            val data = route(c)
            200 to envelope(200, c.msg, data)
        } catch (f: Fail) {
            200 to envelope(412, f.message ?: "Error", null)
        }
    }

    private fun envelope(status: Int, message: String, data: Any?) = rec("status" to status, "message" to message, "data" to data)

    /** Stored files are kept as "/uploads/..." and leave as absolute URLs on the request's host. */
    private fun absolute(v: Any?, base: String): Any? = when (v) {
        is String -> if (v.startsWith("/uploads/")) base + v else v
        is Map<*, *> -> v.entries.associate { it.key to absolute(it.value, base) }
        is List<*> -> v.map { absolute(it, base) }
        else -> v
    }

    private fun send(ex: HttpExchange, code: Int, body: Any?, host: String) {
        val bytes = gson.toJson(absolute(body, "http://$host")).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun parse(c: Ctx) {
        fun form(s: String) = s.split('&').filter { it.isNotEmpty() }.forEach {
            c.add(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
        c.ex.requestURI.rawQuery?.let { form(it) }
        val type = c.ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (!type.startsWith("multipart/", ignoreCase = true)) return form(String(c.ex.requestBody.readBytes(), Charsets.UTF_8))
        val boundary = type.substringAfter("boundary=").substringBefore(';').trim(' ', '"')
        MultipartReader(c.ex.requestBody.source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val cd = part.headers["Content-Disposition"] ?: continue
                val name = Regex("""(?:^|;)\s*name="([^"]*)"""").find(cd)?.groupValues?.get(1) ?: continue
                val fileName = Regex("""filename="([^"]*)"""").find(cd)?.groupValues?.get(1)
                if (fileName == null) c.add(name, part.body.readUtf8())
                else c.files[name] = Upload(fileName, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteArray())
            }
        }
    }
}

/** Starts the stand-in on args[0] (default 8080) and blocks. */
fun main(args: Array<String>) {
    BackendStub.start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
    println("Backend stand-in on ${BackendStub.baseUrl}")
    Thread.currentThread().join()
}
