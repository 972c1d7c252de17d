package stub.backend

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO

/**
 * Stands in for the app's servers: the config API, section fronts, publications (photo galleries), the Facebook
 * share count and the MPP (Melville) account API. An HTTP server on 127.0.0.1 that answers from the data files in
 * stubs/backend/resources/backend; accounts, sessions and meters live in memory.
 * Compiled for the tests and the start command only, never into the app.
 */
class Backend {

    companion object {
        /** The system property the app's OkHttp client reads: every request goes to this base URL when it is set. */
        const val PROPERTY = "newsapp.backend"
    }

    data class Subscription(
        val subscriptionsId: String, val name: String, val type: String = "P1M", val status: String,
        val description: String = "", val nextPaymentDate: String = "", val endDate: String = ""
    )

    data class User(
        val userId: String, val email: String, val password: String? = null, val firstName: String? = null,
        val lastName: String? = null, val accountReference: String = "", val digitalAccess: String = "",
        val social: Map<String, String> = emptyMap(), val sessionTtlSeconds: Long? = null,
        val entitlements: List<String> = emptyList(), val subscriptions: MutableList<Subscription> = mutableListOf(),
    ) {
        val isSubscriber get() = entitlements.isNotEmpty() || subscriptions.any { it.status == "ACTIVE" }
    }

    data class Accounts(val sessionTtlSeconds: Long, val meterLimit: Int, val users: MutableList<User>)

    private class Session(val userId: String, val expiresAt: Long)

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val anyJson = moshi.adapter(Any::class.java)
    private val server = MockWebServer()
    private val sessions = ConcurrentHashMap<String, Session>()
    private val meters = ConcurrentHashMap<String, MutableSet<String>>()

    val accounts: Accounts = moshi.adapter(Accounts::class.java).fromJson(text("users.json")!!)!!
    /** The meter's statusCode for a refused story: 402 asks to subscribe; a test may set 401 (register first). */
    var meterRefusal = 402
    /** The config's subscriptions.enabled (the app's `active` flag); a test may turn it off. */
    var subscriptionsEnabled = true
    /** The paths of the requests served, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    lateinit var url: String
        private set

    /** Starts on 127.0.0.1 (port 0: any free one) and points the app at it. */
    fun start(port: Int = 0): Backend {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = route(request)
        })
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.start(InetAddress.getByName("127.0.0.1"), port)
        url = "http://127.0.0.1:${server.port}"
        System.setProperty(PROPERTY, url)
        return this
    }

    fun stop() = server.shutdown()

    /** Ends every session issued so far, as if its time had run out. */
    fun expireSessions() = sessions.replaceAll { _, s -> Session(s.userId, 0) }

    private fun text(name: String): String? =
        javaClass.getResourceAsStream("/backend/$name")?.use { it.reader().readText() }?.let { t ->
            if (::url.isInitialized) t.replace("{{base}}", url) else t
        }

    // The config's first "enabled" is its subscriptions block's.
    private fun config() = text("config.json")!!.replaceFirst("\"enabled\": true", "\"enabled\": $subscriptionsEnabled")

    private fun json(body: Any?, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(if (body is String) body else anyJson.toJson(body))

    private fun error(code: Int, error: String) = json(mapOf("error" to error), code)

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        requests += url.encodedPath()
        val path = url.pathSegments().filter { it.isNotEmpty() }
        val body = request.body.readUtf8().takeIf { it.isNotBlank() }?.let { anyJson.fromJson(it) as Map<*, *> }
        val param = { name: String -> url.queryParameter(name) ?: body?.get(name) as String? }
        return when {
            path.size == 6 && path.take(5) == listOf("mobile-api", "v1", "config", "w", "2.0") && path[5].endsWith("-android") ->
                json(config())
            path.joinToString("/") == "mobile_app_configs/android/phoenix/automation/NewsAppTesting/1.0" -> json(config())
            path.size == 4 && path.take(3) == listOf("mobile-api", "v1", "sections") ->
                path[3].takeIf { it.matches(Regex("[\\w-]+")) }?.let { text("sections/$it.json") }?.let { json(it) }
                    ?: error(404, "unknown_section")
            path.size == 4 && path.take(3) == listOf("mobile-api", "v1", "publications") ->
                (anyJson.fromJson(text("galleries.json")!!) as Map<*, *>)[path[3]]?.let { json(mapOf("leadItems" to it)) }
                    ?: error(404, "unknown_publication")
            path.isEmpty() && url.queryParameter("id") != null -> shareCount(url.queryParameter("id")!!)
            path.size == 2 && path[0] == "images" -> image(path[1])
            path.firstOrNull() == "melville" -> mpp("${request.method} ${path.drop(1).joinToString("/")}", param)
            else -> error(404, "not_found")
        }
    }

    // Graph-API-like answer: the comment count of the story with this URL in the sections' data.
    private fun shareCount(storyUrl: String): MockResponse {
        fun ids(sections: List<*>?): List<String> = sections.orEmpty().flatMap { s ->
            (s as Map<*, *>).let { listOf(it["sectionId"] as String) + ids(it["subSections"] as List<*>?) }
        }
        val config = anyJson.fromJson(text("config.json")!!) as Map<*, *>
        val stories = ids((config["sectionsInfo"] as Map<*, *>)["sections"] as List<*>).flatMap { id ->
            text("sections/$id.json")?.let { (anyJson.fromJson(it) as Map<*, *>)["news"] as List<*> }.orEmpty()
        }
        val count = stories.map { it as Map<*, *> }.firstOrNull { it["url"] == storyUrl }?.get("facebookCommentCount") as Double?
        return json(mapOf("id" to storyUrl, "engagement" to mapOf("comment_count" to (count ?: 0.0).toInt())))
    }

    // A 640x360 PNG in a colour taken from the name.
    private fun image(name: String): MockResponse {
        val image = BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(name.hashCode() and 0x7F7F7F or 0x404040); fillRect(0, 0, 640, 360); dispose() }
        val out = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(out.toByteArray()))
    }

    /** A new session for the user with this e-mail, as a sign-in would give it (for tests that start signed in). */
    fun session(email: String): String = newSession(accounts.users.first { it.email == email })

    private fun newSession(user: User): String = UUID.randomUUID().toString().also {
        sessions[it] = Session(user.userId, System.currentTimeMillis() + (user.sessionTtlSeconds ?: accounts.sessionTtlSeconds) * 1000)
    }

    private fun signedIn(user: User, code: Int = 200): MockResponse = json(mapOf("sessionId" to newSession(user),
        "userId" to user.userId, "firstName" to user.firstName, "lastName" to user.lastName, "email" to user.email,
        "accountReference" to user.accountReference), code)

    private fun sessionUser(sessionId: String?): User? = sessionId?.let { sessions[it] }
        ?.takeIf { it.expiresAt > System.currentTimeMillis() }
        ?.let { s -> accounts.users.firstOrNull { it.userId == s.userId } }

    private fun newUser(email: String, password: String?, firstName: String?, lastName: String?, social: Map<String, String>) =
        User("u${1000 + accounts.users.size}", email, password, firstName, lastName, "A-${1000 + accounts.users.size}",
            social = social).also { accounts.users += it }

    private fun mpp(route: String, param: (String) -> String?): MockResponse {
        val users = accounts.users
        when (route) {
            "POST signin" -> return users.firstOrNull {
                it.email.equals(param("email"), true) && it.password != null && it.password == param("password")
            }?.let { signedIn(it) } ?: error(401, "invalid_credentials")
            "POST authenticate" -> {
                val provider = param("provider") ?: return error(400, "no_provider")
                val token = param("idToken") ?: param("accessToken") ?: return error(400, "no_token")
                val user = users.firstOrNull { it.social[provider] == token }
                return when {
                    user != null -> signedIn(user)
                    param("action") == "create_account" ->
                        signedIn(newUser("$provider-$token@example.com", null, null, null, mapOf(provider to token)), 201)
                    else -> error(404, "account_not_found")
                }
            }
            "POST accounts" -> {
                val email = param("email")?.takeIf { it.contains("@") } ?: return error(400, "invalid_email")
                val password = param("password")?.takeIf { it.length >= 6 } ?: return error(400, "weak_password")
                if (users.any { it.email.equals(email, true) }) return error(409, "account_exists")
                return signedIn(newUser(email, password, param("firstName"), param("lastName"), emptyMap()), 201)
            }
            "POST meter" -> return meter(param("storyId") ?: return error(400, "no_story"), sessionUser(param("sessionId")), param("readerId"))
        }
        val sessionId = param("sessionId")
        val user = sessionUser(sessionId)
            ?: return error(401, if (sessionId != null && sessions.containsKey(sessionId)) "session_expired" else "invalid_session")
        return when {
            route == "GET access" -> if (param("userId") != user.userId) error(403, "wrong_user") else
                json(mapOf("userId" to user.userId, "subscriptions" to user.subscriptions, "entitlements" to user.entitlements))
            route == "GET status" -> json(mapOf("subscriptions" to user.subscriptions))
            route.startsWith("GET subscriptions/") ->
                json(mapOf("subscriptions" to user.subscriptions.filter { it.subscriptionsId == route.substringAfter('/') }))
            route == "GET digitalaccess" -> if (param("accountReference") != user.accountReference) error(403, "wrong_account") else
                json(mapOf("digitalAccess" to user.digitalAccess, "name" to user.subscriptions.firstOrNull()?.name,
                    "expiration" to user.subscriptions.firstOrNull()?.endDate))
            route == "POST purchases" -> {
                val sku = param("sku") ?: return error(400, "no_sku")
                if (param("purchaseToken") == null) return error(400, "no_token")
                user.subscriptions.removeAll { it.subscriptionsId == "G-$sku" }
                user.subscriptions.add(0, Subscription("G-$sku", "Google Play $sku", if (sku.contains("annual")) "P1Y" else "P1M", "ACTIVE", "Active"))
                json(mapOf("sessionToken" to sessionId))
            }
            else -> error(404, "not_found")
        }
    }

    // Counts the distinct stories a reader (the signed-in user, else the reader id) opened; subscribers are not metered.
    private fun meter(storyId: String, user: User?, readerId: String?): MockResponse {
        val viewed = meters.getOrPut(user?.userId ?: readerId ?: "anonymous") { mutableSetOf() }
        val allowed = user?.isSubscriber == true || storyId in viewed || viewed.size < accounts.meterLimit
        if (allowed && user?.isSubscriber != true) viewed += storyId
        return json(mapOf("allowAccess" to allowed, "statusCode" to if (allowed) 200 else meterRefusal, "location" to "unknown",
            "meterCounts" to mapOf("accessMeter" to viewed.size, "meterLimit" to accounts.meterLimit)))
    }
}
