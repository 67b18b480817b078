/*
 * Adapts an in-memory `CookieStore` to persist its cookies across restarts. Every cookie is
 * wrapped with its own expiry time, kept in a map keyed by host, name, path and domain. Every add
 * or remove rewrites the whole JSON array into prefs. The constructor reloads entries that have
 * not expired and sets their remaining lifetime as Max-Age.
 */
package fr.raltero.vancorelife

import android.content.Context
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stockage de cookies en mémoire, persisté dans les prefs : un cookie sans
 * Max-Age est gardé 30 j, les autres 1 an au plus, et survit ainsi aux
 * redémarrages de l'application.
 */
class PersistentCookies(context: Context) : CookieStore {
    private val prefs = context.getSharedPreferences("life-cookies", Context.MODE_PRIVATE)
    private val store = CookieManager().cookieStore
    private val expiry = mutableMapOf<String, Long>() // clé -> dernière expiration connue (ms)

    init {
        // A malformed record stops loading at that point. Cookies read before it stay loaded.
        runCatching {
            val arr = JSONArray(prefs.getString("cookies", "[]"))
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val until = o.getLong("until")
                // The value is in whole seconds, so an entry with less than one second left is
                // dropped.
                val ttl = (until - System.currentTimeMillis()) / 1000
                if (ttl <= 0) continue
                val uri = URI(o.getString("uri"))
                val c = HttpCookie(o.getString("name"), o.getString("value"))
                c.path = o.optString("path", "/")
                c.secure = o.optBoolean("secure")
                // HttpOnly is not saved, so every restored cookie comes back as HttpOnly.
                c.isHttpOnly = true
                c.maxAge = ttl
                c.domain = o.optString("domain").ifEmpty { null }
                store.add(uri, c)
                expiry[key(uri, c)] = until
            }
        }
    }

    /**
     * A null path or domain becomes the text "null". The same form is used in `add`, `remove` and
     * `persist`, so their keys still match.
     */
    private fun key(uri: URI, c: HttpCookie) = "${uri.host}|${c.name}|${c.path}|${c.domain}"

    private fun persist() {
        val arr = JSONArray()
        val seen = HashSet<String>()
        for (uri in store.urIs) {
            for (c in store[uri].filterNot(HttpCookie::hasExpired)) {
                val k = key(uri, c)
                // A cookie with no expiry record is not written to prefs.
                val until = expiry[k] ?: continue
                // `seen` drops a second copy of a key that is listed under more than one URI.
                if (until <= System.currentTimeMillis() || !seen.add(k)) continue
                arr.put(
                    JSONObject().put("uri", uri.toString()).put("name", c.name).put("value", c.value)
                        .put("path", c.path ?: "/").put("domain", c.domain ?: "")
                        .put("secure", c.secure).put("until", until)
                )
            }
        }
        prefs.edit().putString("cookies", arr.toString()).apply()
    }

    @Synchronized override fun add(uri: URI, cookie: HttpCookie) {
        store.add(uri, cookie)
        // A negative maxAge means the server sent no Max-Age, so the cookie is kept 30 days. A
        // maxAge of 3600 gives until = now + 3,600,000 ms. A maxAge of 0 gives until = now, and
        // `persist` then skips that cookie.
        val ttlSec = if (cookie.maxAge < 0) 30L * 86400 else cookie.maxAge.coerceAtMost(365L * 86400)
        expiry[key(uri, cookie)] = System.currentTimeMillis() + ttlSec * 1000
        persist()
    }

    @Synchronized override fun get(uri: URI): List<HttpCookie> = store.get(uri)
    @Synchronized override fun getCookies(): List<HttpCookie> = store.cookies
    @Synchronized override fun getURIs(): List<URI> = store.urIs
    /**
     * The expiry entry is removed and prefs are rewritten even when the store reports that it had
     * no such cookie.
     */
    @Synchronized override fun remove(uri: URI, cookie: HttpCookie): Boolean =
        store.remove(uri, cookie).also { expiry.remove(key(uri, cookie)); persist() }
    @Synchronized override fun removeAll(): Boolean = store.removeAll().also { expiry.clear(); persist() }
}
