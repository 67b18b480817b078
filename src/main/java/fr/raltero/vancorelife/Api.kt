/*
 * Talks to a server instance over HTTP and returns its decoded JSON. normalizeBase turns user
 * input into a base URL, which fetchFeed and social then extend with API paths. Each request goes
 * through connection for shared settings and read for the body, and both request functions
 * disconnect in a finally block. Any non-2xx status becomes an HttpCodeException, which fetchFeed
 * catches only to fall back from v2 to v1 on a 404.
 */
package fr.raltero.vancorelife

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object Api {
    /**
     * Unknown keys are skipped, and a null or invalid value for a field with a default falls back
     * to that default.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    fun normalizeBase(raw: String): String? = try {
        val trimmed = raw.trim()
        if (trimmed.isBlank()) {
            null
        } else {
            // Input without a scheme is assumed to be HTTPS.
            val normalized = if ("://" in trimmed) trimmed else "https://$trimmed"
            val uri = URI(normalized)
            if (uri.host.isNullOrBlank() || uri.userInfo != null || uri.scheme.lowercase() !in setOf("http", "https")) {
                null
            } else {
                URI(
                    uri.scheme.lowercase(),
                    null,
                    uri.host.lowercase(),
                    uri.port,
                    null,
                    null,
                    null
                ).toString()
            }
        }
    } catch (_: Exception) {
        null
    }

    suspend fun fetchFeed(base: String): Pair<AppFeed, String> = withContext(Dispatchers.IO) {
        try {
            fetchVersion(base, 2)
        } catch (error: HttpCodeException) {
            // Only a 404 leads to the v1 retry. Other failures, including a 404 from v1, reach the
            // caller.
            if (error.code != HttpURLConnection.HTTP_NOT_FOUND) throw error
            fetchVersion(base, 1)
        }
    }

    private fun fetchVersion(base: String, version: Int): Pair<AppFeed, String> {
        val url = "$base/api/app/v$version"
        val connection = connection(url)
        try {
            val body = read(connection)
            // The body is parsed once as a raw tree to check its shape before the typed decode.
            val root = json.parseToJsonElement(body).jsonObject
            // A valid instance exposes at least one of these lists
            require(listOf("steps", "builds", "photos").any { root[it] is JsonArray }) {
                "Cette adresse ne correspond pas à une instance VanCore Life."
            }
            val feed = json.decodeFromString(AppFeed.serializer(), body)
            // A feed with no builds list gets the single latestBuild, if present. The raw body is
            // returned alongside.
            return feed.copy(
                builds = feed.builds.ifEmpty { listOfNotNull(feed.latestBuild) }
            ) to body
        } finally {
            connection.disconnect()
        }
    }

    suspend fun social(
        base: String,
        kind: String,
        id: Int,
        action: String? = null,
        fields: Map<String, String> = emptyMap()
    ): LifeSocialState = withContext(Dispatchers.IO) {
        // Only HTTPS instances are accepted.
        require(base.startsWith("https://")) { "Les commentaires nécessitent une instance HTTPS." }
        val endpoint = "$base/api/life-social.php?kind=${enc(kind)}&id=$id"
        val connection = connection(endpoint)
        try {
            if (action != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8"
                )
                // The explicit action wins over any "action" key in fields, because the right-hand
                // map takes precedence in plus.
                val content = (fields + mapOf("action" to action)).entries.joinToString("&") {
                    "${enc(it.key)}=${enc(it.value)}"
                }
                connection.outputStream.bufferedWriter().use { it.write(content) }
            }
            json.decodeFromString<LifeSocialState>(read(connection))
        } finally {
            connection.disconnect()
        }
    }

    private fun connection(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            // Times are in milliseconds.
            connectTimeout = 15_000
            readTimeout = 25_000
            // Redirects are not followed, so a 3xx response fails in read as an HttpCodeException.
            instanceFollowRedirects = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "VanCoreLife-Android/1.1")
        }

    private fun read(connection: HttpURLConnection): String {
        val code = connection.responseCode
        // errorStream can be null, and then the body is empty.
        val stream = if (code !in 200..299) connection.errorStream else connection.inputStream
        val body = stream?.bufferedReader()?.use { reader ->
            val text = StringBuilder()
            val buffer = CharArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val count = reader.read(buffer)
                if (count < 0) break
                text.appendRange(buffer, 0, count)
                // Reading stops with an error once more than 32 MiB chars have been read.
                if (text.length > 32 * 1024 * 1024) throw IOException("Réponse trop volumineuse.")
            }
            text.toString()
        }.orEmpty()
        if (code !in 200..299) {
            // Server errors may carry a JSON body with an "error" message
            val message = body.takeIf(String::isNotBlank)?.let { raw ->
                runCatching {
                    json.parseToJsonElement(raw).jsonObject["error"]?.jsonPrimitive?.content
                }.getOrNull()
            }
            throw HttpCodeException(code, message)
        }
        return body
    }

    /**
     * URLEncoder encodes a space as "+" and a literal plus as "%2B", so "a b+c" becomes
     * "a%20b%2Bc".
     */
    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
