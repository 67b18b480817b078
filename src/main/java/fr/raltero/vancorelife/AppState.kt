/*
 * Holds the connection to one instance, its feed and per-instance favorites as Compose state,
 * backed by shared preferences. Connect normalizes an address, fetches the feed and stores both
 * the address and the raw feed body. Refresh fetches again and falls back to that stored body on
 * failure. A generation counter, bumped by connect and disconnect, makes late responses drop their
 * results, and the loading flag stops requests from overlapping.
 */
package fr.raltero.vancorelife

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AppState(private val context: Context) {
    private val prefs = context.getSharedPreferences("vancorelife", Context.MODE_PRIVATE)
    /**
     * Work runs on the main dispatcher, so the state below is written from one thread; the
     * supervisor job keeps one failed launch from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    // Bumped on connect/disconnect so that responses from older requests are ignored.
    private var generation = 0
    var baseUrl by mutableStateOf(prefs.getString("instance", null)); private set
    var feed by mutableStateOf<AppFeed?>(null); private set
    var loading by mutableStateOf(false); private set
    var offline by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set
    var revision by mutableIntStateOf(0); private set

    init {
        loadCache()
        // The cache is read first, so a stored feed shows as offline until the refresh replaces
        // it.
        if (configured) refresh()
    }

    val configured get() = baseUrl != null
    val instanceName get() = baseUrl?.let { runCatching { URI(it).host }.getOrNull() } ?: "Mon carnet"
    private val favKey get() = "fav.${baseUrl.orEmpty()}"
    private val photoFavKey get() = "photo.${baseUrl.orEmpty()}"
    /**
     * Reading revision makes a Compose reader depend on it, so the bump in a toggle makes it read
     * the set again.
     */
    fun favoriteSteps(): Set<Int> { revision; return prefs.getStringSet(favKey, emptySet()).orEmpty().mapNotNull(String::toIntOrNull).toSet() }
    fun favoritePhotos(): Set<Int> { revision; return prefs.getStringSet(photoFavKey, emptySet()).orEmpty().mapNotNull(String::toIntOrNull).toSet() }
    /**
     * A failed add means the id was present, so it is removed: {3, 5} toggled with 5 becomes {3}.
     */
    fun toggleStep(id: Int) { val next = favoriteSteps().toMutableSet(); if (!next.add(id)) next.remove(id); prefs.edit().putStringSet(favKey, next.map(Int::toString).toSet()).apply(); revision++ }
    fun togglePhoto(id: Int) { val next = favoritePhotos().toMutableSet(); if (!next.add(id)) next.remove(id); prefs.edit().putStringSet(photoFavKey, next.map(Int::toString).toSet()).apply(); revision++ }

    suspend fun connect(raw: String): Boolean {
        if (loading) return false
        val base = Api.normalizeBase(raw) ?: run { error = "Entrez une adresse valide."; return false }
        val token = ++generation
        loading = true; error = null
        return try {
            val (loaded, body) = Api.fetchFeed(base)
            // A disconnect or newer connect during the fetch changed generation, so this result is
            // discarded and loading is left to that newer call.
            if (token != generation) return false
            baseUrl = base; feed = loaded; offline = false
            prefs.edit().putString("instance", base).putString("feed.$base", body).apply()
            true
        } catch (cause: CancellationException) {
            // Rethrown so cancelling the coroutine is not shown as a connection error.
            throw cause
        } catch (cause: Exception) {
            if (token == generation) error = cause.message ?: "Connexion impossible."
            false
        } finally {
            if (token == generation) loading = false
        }
    }

    fun disconnect() {
        // Requests still in flight now see a different generation and write nothing, which is why
        // loading is reset here instead.
        generation++
        loading = false
        prefs.edit().remove("instance").apply()
        baseUrl = null; feed = null; offline = false; error = null
        NewsWorker.schedule(context)
    }

    /**
     * The let discards the Job, so callers get Unit.
     */
    fun refresh() = scope.launch { refreshSuspend() }.let {}

    suspend fun refreshSuspend() {
        val base = baseUrl ?: return
        if (loading) return
        val token = generation
        loading = true; error = null
        try {
            val (loaded, body) = Api.fetchFeed(base)
            // Only connect and disconnect bump generation, so the base check also drops a result
            // fetched for an address that is no longer current.
            if (token == generation && base == baseUrl) {
                feed = loaded; offline = false
                prefs.edit().putString("feed.$base", body).apply()
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            if (token == generation && base == baseUrl) {
                loadCache()
                // Offline is set only when cached data exists; otherwise the fetch error is shown.
                offline = feed != null
                error = if (feed != null) "Hors connexion · dernières données enregistrées." else (cause.message ?: "Connexion impossible.")
            }
        } finally { if (token == generation) loading = false }
    }

    private fun loadCache() {
        val base = baseUrl ?: return
        val body = prefs.getString("feed.$base", null) ?: return
        val cached = runCatching { Api.json.decodeFromString<AppFeed>(body) }.getOrNull() ?: return
        // An empty builds list is filled from latestBuild when that is set, or stays empty when it
        // is null.
        feed = cached.copy(builds = cached.builds.ifEmpty { listOfNotNull(cached.latestBuild) }); offline = true
    }

    fun page(path: String): String? = baseUrl?.trimEnd('/')?.plus(path)
    fun close() = scope.cancel()
}
