/*
 * Covers the settings screen, the news switch with its notification permission and WorkManager
 * job, and NewsWorker's detection of new publications. It also covers start-up from the cached
 * feed when the site is down. State is read from the app's SharedPreferences file, the unique work
 * named life-news and Robolectric's shadow NotificationManager. news() runs one worker pass by
 * idling the main looper, and restart() clears the view models before recreating the activity.
 */
package fr.raltero.vancorelife

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    /**
     * Read through a getter so it follows the current activity after a recreate.
     */
    private val prefs get() = rule.activity.getSharedPreferences("vancorelife", 0)
    /**
     * States of the unique work that the switch schedules or cancels.
     */
    private fun work() = WorkManager.getInstance(rule.activity).getWorkInfosForUniqueWork("life-news").get().map(WorkInfo::state)
    /** One run of NewsWorker through WorkManager, which starts workers on the main thread: SUCCEEDED, or ENQUEUED again when it asks for a retry. */
    private fun news(): WorkInfo.State {
        val request = OneTimeWorkRequest.from(NewsWorker::class.java)
        val manager = WorkManager.getInstance(rule.activity)
        // Waits until the enqueue is recorded before polling its state.
        manager.enqueue(request).result.get()
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            val info = manager.getWorkInfoById(request.id).get()!!
            // ENQUEUED after at least one attempt is how a retry shows; ENQUEUED with no attempt
            // yet means the worker has not run.
            if (info.state.isFinished || info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0) return info.state
            // Advances the main looper in 20 ms steps so WorkManager can start and finish the
            // worker.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        throw AssertionError("NewsWorker did not run")
    }
    private val manager get() = rule.activity.getSystemService(NotificationManager::class.java)
    private val notifications get() = shadowOf(manager)

    /** A new process: the state is built again from what the app stored. */
    private fun restart() {
        // Without clearing, recreate() would hand the old view models and their in-memory state to
        // the new activity.
        rule.runOnUiThread { rule.activity.viewModelStore.clear() }
        rule.activityRule.scenario.recreate()
    }

    @Test fun settingsOpenTheSiteAndForgetTheConnection() = rule.onSite { site ->
        rule.onNodeWithContentDescription("Réglages").performClick()
        rule.assertShows("Instance actuelle", site.https)
        rule.onNodeWithText("Ouvrir").performClick()
        // The Ouvrir button opens the instance's base address in a viewer.
        assertEquals(Intent.ACTION_VIEW to site.https, rule.started().let { it.action to it.dataString })
        rule.tap("Confidentialité")
        // The privacy entry opens a page under the same base address.
        assertEquals("${site.https}/pages/life-confidentialite.php", rule.started().dataString)
        rule.tap("Supprimer la connexion")
        rule.assertShows("Revenir à l'écran de connexion ?")
        // Answering Non keeps the connection and stays on settings.
        rule.onNodeWithText("Non").performClick()
        rule.assertShows("Instance actuelle")
        rule.tap("Supprimer la connexion")
        rule.onNodeWithText("Oui").performClick()
        rule.assertShows("Adresse du site")
        // Confirming removes the stored instance address from preferences.
        assertNull(prefs.getString("instance", null))
    }

    @Test fun theNewsSwitchAsksForNotificationsAndSchedulesTheWork() = rule.onSite { site ->
        val application = shadowOf(rule.activity.application)
        // With the permission already granted, the switch turns on without a prompt.
        application.grantPermissions(POST_NOTIFICATIONS)
        rule.onNodeWithContentDescription("Réglages").performClick()
        rule.onNode(isToggleable()).performClick().assertIsOn()
        assertEquals(true, prefs.getBoolean("notify.${site.https}", false))
        // Turning on stores the site's current publications, 13 here, as already seen, so existing
        // items are not announced as new.
        assertEquals(13, prefs.getStringSet("notify.seen.${site.https}", null)!!.size)
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work())
        rule.onNode(isToggleable()).performClick().assertIsOff()
        assertEquals(false, prefs.getBoolean("notify.${site.https}", true))
        // Turning off cancels the unique work rather than removing it.
        assertEquals(listOf(WorkInfo.State.CANCELLED), work())
        application.denyPermissions(POST_NOTIFICATIONS)
        rule.onNode(isToggleable()).performClick()
        // With the permission denied, the switch asks for POST_NOTIFICATIONS instead of turning
        // on.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Robolectric records the request without answering it, so the denial is delivered to the
        // activity by hand.
        rule.runOnUiThread { rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) }
        rule.onNode(isToggleable()).assertIsOff()
        assertEquals(false, prefs.getBoolean("notify.${site.https}", true))
        // A refused permission leaves the switch off, the flag false and the work cancelled.
        assertEquals(listOf(WorkInfo.State.CANCELLED), work())
    }

    @Test fun theNewsWorkerTellsOfWhatIsNewOnce() = rule.onSite { site ->
        shadowOf(rule.activity.application).grantPermissions(POST_NOTIFICATIONS)
        rule.onNodeWithContentDescription("Réglages").performClick()
        rule.onNode(isToggleable()).performClick()
        // Two changes: the text of an existing item is edited, and a new item 34 is added before
        // item 31.
        site.edit {
            it.replace("Baignade et vélo autour du lac.", "Baignade, vélo et pique-nique.")
                .replace("{\"id\": 31,", "{\"id\": 34, \"title\": \"Nouvelle\", \"image_url\": \"/api/build-preview.php?id=34&w=1200\"},\n    {\"id\": 31,")
        }
        assertEquals(WorkInfo.State.SUCCEEDED, news())
        // The notification uses id 81 on the publications channel; two changes give the plural
        // message.
        val posted = notifications.getNotification(81)
        assertEquals("publications", posted.channelId)
        assertEquals("2 nouveautés vous attendent.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Its content intent opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        manager.cancelAll()
        news()
        // A second run with no further changes posts nothing, so the same changes are not reported
        // twice.
        assertNull(notifications.getNotification(81))
        site.edit { it.replace("{\"id\": 31,", "{\"id\": 35, \"image_url\": \"/api/build-preview.php?id=35&w=1200\"},\n    {\"id\": 31,") }
        news()
        // A single new item, 35, gives the singular message.
        assertEquals("Une nouvelle publication vous attend.", notifications.getNotification(81).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test fun theNewsWorkerFirstRecordsABaselineAndRetriesWhenTheSiteIsDown() = rule.onSite { site ->
        prefs.edit().putBoolean("notify.${site.https}", true).commit()
        assertEquals(WorkInfo.State.SUCCEEDED, news())
        assertNull(notifications.getNotification(81))
        val seen = prefs.getStringSet("notify.seen.${site.https}", null)!!
        // The first run only records the 13 current items as a baseline and posts nothing.
        assertEquals(13, seen.size)
        site.close()
        // With the site closed, the worker asks for a retry and leaves the stored seen set
        // untouched.
        assertEquals(WorkInfo.State.ENQUEUED, news())
        assertEquals(seen, prefs.getStringSet("notify.seen.${site.https}", null))
    }

    @Test fun aSiteThatNoLongerAnswersOpensOnItsCache() = rule.onSite { site ->
        site.close()
        restart()
        // After the restart with the site gone, the app falls back to the feed cached in
        // preferences and marks the data as offline.
        rule.assertShows("Hors connexion · dernières données enregistrées.", "Cache local", "Col du Galibier")
        rule.tab("Direct")
        // The live tab is marked offline but still shows the last cached readings.
        rule.assertShows("HORS LIGNE", "87 %")
    }

    @Test fun withoutACacheTheNetworksErrorShows() = rule.onSite { site ->
        prefs.edit().remove("feed.${site.https}").commit()
        site.close()
        // Captures the exact message a plain connection to the closed site fails with, which the
        // app should show unchanged.
        val refused = runCatching { URL(site.https).openConnection().connect() }.exceptionOrNull()!!.message!!
        restart()
        rule.assertShows(refused)
        assertFalse("Cache local" in rule.screenText())
    }

    @Test fun aRestartWithTheSiteUpReplacesTheCache() = rule.onSite { site ->
        site.edit { it.replace("Col du Galibier", "Col de l'Iseran") }
        restart()
        rule.assertShows("Col de l'Iseran")
        assertFalse("Cache local" in rule.screenText())
        // Restarting with the site up shows fresh data without the offline marker and writes it
        // into the cached feed.
        assert("Col de l'Iseran" in prefs.getString("feed.${site.https}", "")!!)
    }
}
