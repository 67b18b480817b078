package fr.raltero.vancorelife

import android.app.Application
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Global init. Gives java.net.CookieManager a persistent backing store, see [PersistentCookies].
 */
class VanCoreLifeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Installed process-wide before any activity runs; ACCEPT_ORIGINAL_SERVER rejects cookies
        // whose domain differs from the responding host.
        CookieHandler.setDefault(
            CookieManager(PersistentCookies(this), CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        )
    }
}
