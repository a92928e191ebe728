// Stands in for the Pristine service at https://pristinestreaming.com/, which can't be reached here:
// the catalogue API and Listen (PristineStubCatalogue), POST api/v1/authenticate in its shopify,
// anon and api_key modes, the WAV audio and PNG artwork it hands out, and the website's sign-in
// pages (a login form at /, /login, /app, and the legacy /app/auth/shopify callback).
// HTTPS on 127.0.0.1:443 with the self-signed certificate in stubs/pristine-stub.p12; the hosts
// file stubs/hosts points pristinestreaming.com here (see the surefire argLine in pom.xml).
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.PI
import kotlin.math.sin
import org.conscrypt.Conscrypt

data class StubAccount(
    val email: String,
    val password: String,
    val name: String,
    val shopifyId: String,
    val shopifyToken: String,
)

object PristineStubService {
    private const val ORIGIN = "https://pristinestreaming.com"
    private const val KEY_HEADER = "X-Pristine-Player-API-Key"
    private const val COOKIE = "pristine_session"
    private const val PASSWORD = "pristine-stub"

    /** stubs/, found through the hosts file setting that every run of the app here carries. */
    private val dir = File(System.getProperty("jdk.net.hosts.file") ?: "stubs/hosts").absoluteFile.parentFile
    private val data = JsonParser.parseString(File(dir, "catalogue.json").readText()).asJsonObject
    private val catalogue = PristineStubCatalogue(data)
    private val accountJson = data.getAsJsonObject("account")

    val account = StubAccount(
        email = accountJson["email"].asString,
        password = accountJson["password"].asString,
        name = accountJson["name"].asString,
        shopifyId = accountJson["shopify_id"].asString,
        shopifyToken = accountJson["shopify_token"].asString,
    )

    /**
     * API keys ("key:<key>" to live/expired) and site sessions ("session:<id>"). Each Robolectric
     * sandbox loads this object anew, so the one server and its state are kept JVM-wide, in JDK types.
     */
    @Suppress("UNCHECKED_CAST")
    private val state = synchronized(System.getProperties()) {
        System.getProperties().getOrPut("pristine.stub.state") { ConcurrentHashMap<String, String>() }
    } as MutableMap<String, String>

    /** Starts the server once per JVM; later calls return at once. */
    fun start(): Unit = synchronized(System.getProperties()) {
        if (state["server"] != null) return
        val keys = KeyStore.getInstance("PKCS12").apply {
            File(dir, "pristine-stub.p12").inputStream().use { load(it, PASSWORD.toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply {
            init(keys, PASSWORD.toCharArray())
        }.keyManagers
        // Robolectric puts Conscrypt first among the JVM's providers, and the JDK's own TLS engine
        // cannot start under it (its EC groups fail to initialise), so the server uses Conscrypt too.
        val tls = SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(keyManagers, null, null) }
        HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { task -> Thread(task, "pristine-stub").apply { isDaemon = true } }
            createContext("/") { exchange -> exchange.use(::handle) }
            start()
        }
        state["server"] = "started"
    }

    /** The next call with this key gets 401; renewing it still works (it was issued here). */
    fun expireKey(apiKey: String) {
        state["key:$apiKey"] = "expired"
    }

    private class Answer(
        val status: Int,
        val type: String,
        val body: ByteArray,
        val headers: Map<String, String> = emptyMap(),
    )

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val answer = runCatching {
            when {
                path.startsWith("/api/v1/") -> api(exchange, path.removePrefix("/api/v1/").trimEnd('/').split('/'))
                path.startsWith("/audio/") -> audio(exchange, path.removePrefix("/audio/").removeSuffix(".wav"))
                path.startsWith("/artwork/") -> Answer(200, "image/png", artwork)
                else -> site(exchange, path)
            }
        }.getOrElse { error ->
            when (error) {
                is PristineStubCatalogue.NotFound -> failure(404, error.message)
                is PristineStubCatalogue.BadRequest -> failure(400, error.message)
                else -> failure(500, "The stub failed: $error")
            }
        }
        answer.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.responseHeaders.set("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.status, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
        if (answer.body.isNotEmpty()) exchange.responseBody.write(answer.body)
    }

    private fun api(exchange: HttpExchange, route: List<String>): Answer {
        if (route == listOf("authenticate") && exchange.requestMethod == "POST") return authenticate(exchange)
        if (exchange.requestMethod != "GET") return failure(405, "Method not allowed")
        val key = exchange.requestHeaders.getFirst(KEY_HEADER)
        if (key == null || state["key:$key"] != "live") return failure(401, "Invalid or expired API key")
        return json(200, catalogue.answer(route, query(exchange.requestURI.rawQuery)))
    }

    /**
     * shopify: the account's Shopify id and token; anon: the site's session cookie; api_key: a key
     * issued here (live or expired), which the new key replaces. A refusal is success false.
     */
    private fun authenticate(exchange: HttpExchange): Answer {
        val request = runCatching {
            JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        }.getOrNull() ?: return failure(400, "Malformed request")
        val identifier = request["identifier"]?.takeUnless { it.isJsonNull }?.asString
        val secret = request["secret"]?.takeUnless { it.isJsonNull }?.asString
        val accepted = when (request["mode"]?.asString) {
            "shopify" -> identifier == account.shopifyId && secret == account.shopifyToken
            "anon" -> cookie(exchange)?.let { state["session:$it"] } != null
            "api_key" -> identifier != null && state.remove("key:$identifier") != null
            else -> return failure(400, "Unknown sign-in mode")
        }
        if (!accepted) return json(200, JsonObject().apply {
            addProperty("success", false)
            addProperty("error", "Pristine could not sign you in with those details")
        })
        val apiKey = "pk_" + UUID.randomUUID().toString().replace("-", "")
        state["key:$apiKey"] = "live"
        return json(200, JsonObject().apply {
            addProperty("success", true)
            addProperty("api_key", apiKey)
            add("account", JsonObject().apply {
                add("id", accountJson["id"])
                addProperty("name", account.name)
                addProperty("email", account.email)
            })
        })
    }

    /** A PCM WAV tone as long as the track (capped), honouring a "bytes=N-" range. */
    private fun audio(exchange: HttpExchange, trackId: String): Answer {
        val (seconds, hz) = catalogue.tone(trackId) ?: return failure(404, "No audio for $trackId")
        val rate = 22_050
        val samples = rate * seconds
        val wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(samples * 2)
            repeat(samples) { putShort((sin(2 * PI * hz * it / rate) * 6_000).toInt().toShort()) }
        }.array()
        val from = Regex("bytes=(\\d+)-").find(exchange.requestHeaders.getFirst("Range").orEmpty())
            ?.groupValues?.get(1)?.toIntOrNull()?.takeIf { it in wav.indices }
            ?: return Answer(200, "audio/wav", wav, mapOf("Accept-Ranges" to "bytes"))
        return Answer(
            206, "audio/wav", wav.copyOfRange(from, wav.size),
            mapOf("Accept-Ranges" to "bytes", "Content-Range" to "bytes $from-${wav.size - 1}/${wav.size}"),
        )
    }

    private val artwork: ByteArray by lazy {
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }
            .toByteArray()
    }

    /** The website's part: the login form, its POST, the /app landing and the Shopify callback. */
    private fun site(exchange: HttpExchange, path: String): Answer = when {
        path == "/" && exchange.requestMethod == "GET" -> page(200, loginForm(null))
        path == "/login" && exchange.requestMethod == "POST" -> {
            val form = query(exchange.requestBody.reader().readText())
            if (form["email"]?.firstOrNull() == account.email && form["password"]?.firstOrNull() == account.password) {
                val session = UUID.randomUUID().toString()
                state["session:$session"] = "live"
                Answer(
                    302, "text/html", ByteArray(0),
                    mapOf("Location" to "$ORIGIN/app", "Set-Cookie" to "$COOKIE=$session; Path=/; Secure; HttpOnly"),
                )
            } else {
                page(401, loginForm("The email or password is not right."))
            }
        }
        path == "/app" || path == "/app/" ->
            if (cookie(exchange)?.let { state["session:$it"] } != null) page(200, "<h1>Pristine</h1><p>Signed in.</p>")
            else Answer(302, "text/html", ByteArray(0), mapOf("Location" to "$ORIGIN/"))
        path == "/app/auth/shopify" || path == "/mobile/auth/shopify" -> page(200, "<p>Returning to the app…</p>")
        else -> page(404, "<p>Not found</p>")
    }

    private fun loginForm(message: String?) = """
        <h1>Sign in to Pristine</h1>${message?.let { "<p>$it</p>" }.orEmpty()}
        <form method="post" action="/login">
        <input name="email" type="email"><input name="password" type="password"><button>Sign in</button>
        </form>
    """.trimIndent()

    private fun page(status: Int, html: String) =
        Answer(status, "text/html; charset=utf-8", "<!doctype html><html><body>$html</body></html>".toByteArray())

    private fun json(status: Int, body: JsonObject) =
        Answer(status, "application/json; charset=utf-8", body.toString().toByteArray())

    private fun failure(status: Int, message: String?) = json(status, JsonObject().apply {
        addProperty("success", false)
        addProperty("error", message)
    })

    private fun cookie(exchange: HttpExchange): String? = exchange.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }
        .map { it.trim().split('=', limit = 2) }
        .firstOrNull { it.size == 2 && it[0] == COOKIE }?.get(1)

    private fun query(raw: String?): Map<String, List<String>> = raw.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2) }
        .groupBy({ URLDecoder.decode(it[0], Charsets.UTF_8) }, { URLDecoder.decode(it.getOrElse(1) { "" }, Charsets.UTF_8) })
}
