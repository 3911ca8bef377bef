// Stand-in for the feedback SDK's web API (ApiClient's base URL), which can't be reached here: a
// small HTTP server on a loopback port that handles, in memory, what InstallService and
// FeedbackService call. The app is pointed at it with -Dinaction.api.url=http://127.0.0.1:PORT/api/.
package life.inaction.ironfist.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import life.inaction.sdk.api.feedback.FeedbackThreadResponse
import life.inaction.sdk.api.feedback.SendFeedbackRequest
import life.inaction.sdk.api.feedback.SingleFeedbackResponse
import life.inaction.sdk.api.install.InstallRequest
import life.inaction.sdk.api.install.InstallResponse
import life.inaction.sdk.api.install.UpdateInstallRequest

class FeedbackApiServer(
    private val port: Int = DEFAULT_PORT,
    /** The app tokens (A-Token) it accepts. */
    private val appTokens: Set<String> = setOf("YOUR_INACTION_APP_ID")
) {
    data class Install(val brand: String?, val model: String?, var phoneVersion: String?, var appVersion: String)
    class Thread(val opening: SingleFeedbackResponse, val installToken: String) {
        val conversation = mutableListOf<SingleFeedbackResponse>()
    }

    private class Status(val code: Int) : Exception()

    private val gson = Gson()
    private val dates = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val installs = LinkedHashMap<String, Install>()
    val threads = LinkedHashMap<Int, Thread>()
    /** Each request as "METHOD path" with its A-Token and I-Token headers. */
    val requests = mutableListOf<Triple<String, String?, String?>>()
    private var nextId = 1
    private var server: HttpServer? = null

    fun start(): FeedbackApiServer = apply {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/api/") { exchange -> synchronized(this@FeedbackApiServer) { handle(exchange) } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** A reply from the developer (a manager) in a thread, as the web API's back office adds it. */
    @Synchronized
    fun reply(threadId: Int, content: String, manager: String, createdAt: Date = Date()) =
        message(content, manager, createdAt).also { threads.getValue(threadId).conversation += it }

    private fun message(content: String, manager: String?, createdAt: Date = Date()) =
        SingleFeedbackResponse(nextId++, content, 0, manager, dates.format(createdAt))

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/")
        val appToken = exchange.requestHeaders.getFirst("A-Token")
        val installToken = exchange.requestHeaders.getFirst("I-Token")
        requests += Triple("${exchange.requestMethod} $path", appToken, installToken)
        val body = exchange.requestBody.reader().readText()
        try {
            val response: Any = when {
                path == "install" && exchange.requestMethod == "POST" -> {
                    if (appToken !in appTokens) throw Status(401)
                    val request = gson.fromJson(body, InstallRequest::class.java)
                    val token = UUID.randomUUID().toString()
                    installs[token] = Install(request.brand, request.model, request.phoneVersion, request.appVersion)
                    InstallResponse(token)
                }
                path == "install" && exchange.requestMethod == "PUT" -> {
                    if (appToken !in appTokens) throw Status(401)
                    val install = installs[installToken] ?: throw Status(401)
                    val request = gson.fromJson(body, UpdateInstallRequest::class.java)
                    install.appVersion = request.appVersion
                    request.phoneVersion?.let { install.phoneVersion = it }
                    InstallResponse(installToken!!)
                }
                path == "feedback" && exchange.requestMethod == "POST" -> {
                    if (installToken !in installs) throw Status(401)
                    val request = gson.fromJson(body, SendFeedbackRequest::class.java)
                    val replyTo = request.replyTo
                    if (replyTo == null) {
                        message(request.content, null).also { threads[it.id] = Thread(it, installToken!!) }
                    } else {
                        val thread = threads[replyTo]?.takeIf { it.installToken == installToken } ?: throw Status(404)
                        message(request.content, null).also { thread.conversation += it }
                    }
                }
                path.startsWith("feedback/") && exchange.requestMethod == "GET" -> {
                    if (installToken !in installs) throw Status(401)
                    val thread = path.removePrefix("feedback/").toIntOrNull()?.let { threads[it] }
                        ?.takeIf { it.installToken == installToken } ?: throw Status(404)
                    with(thread.opening) { FeedbackThreadResponse(id, content, status, thread.conversation.toList(), createdAt) }
                }
                else -> throw Status(404)
            }
            send(exchange, 200, gson.toJson(response))
        } catch (status: Status) {
            send(exchange, status.code, "{}")
        }
    }

    private fun send(exchange: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DEFAULT_PORT = 18765

        /** Runs the server until the process is stopped: java ... FeedbackApiServer [port]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: DEFAULT_PORT
            FeedbackApiServer(port).start()
            println("Feedback API stand-in on http://127.0.0.1:$port/api/")
        }
    }
}
