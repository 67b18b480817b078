/*
 * Checks the user's chosen instance for new or changed content in the background and posts one
 * summary notification when something appears. `schedule` enqueues or cancels a unique periodic
 * job depending on the per-instance `notify.` preference. Each run of `doWork` fetches the feed
 * and turns it into a set of stamps with `stamps`. It then compares that set with the set saved
 * under `notify.seen.<instance>` and saves the new set as the next baseline.
 */
package fr.raltero.vancorelife

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Notification des nouveautés de la vie / voyages : un Worker périodique
 * compare le fil à l'état connu et signale les changements si
 * l'utilisateur a activé l'alerte pour son instance.
 */
class NewsWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext
        val prefs = app.getSharedPreferences("vancorelife", Context.MODE_PRIVATE)
        // Returning success rather than failure here keeps WorkManager from retrying when there is
        // nothing to watch.
        val instance = prefs.getString("instance", null) ?: return Result.success()
        if (!prefs.getBoolean("notify.$instance", false)) return Result.success()
        return try {
            val feed = Api.fetchFeed(instance).first
            val stamps = stamps(feed)
            val known = prefs.getStringSet("notify.seen.$instance", null)
            // L'utilisateur a peut-être changé d'instance pendant l'appel.
            if (prefs.getString("instance", null) != instance) return Result.success()
            // On the first run there is no saved set, so nothing is reported and the current feed
            // becomes the baseline. Otherwise only added stamps count: with known {a,b} and stamps
            // {b,c}, fresh is {c} and n is 1. A removed item never triggers an alert.
            val fresh = if (known == null) emptySet() else stamps - known
            if (fresh.isNotEmpty() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || app.checkSelfPermission(
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                val nm = app.getSystemService(NotificationManager::class.java)
                // Creating a channel that already exists does not change it, so calling this on
                // every run is harmless.
                nm.createNotificationChannel(
                    NotificationChannel("publications", "Nouvelles publications", NotificationManager.IMPORTANCE_DEFAULT)
                )
                val n = fresh.size
                val intent = PendingIntent.getActivity(
                    app, 81, Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // The fixed id 81 makes each alert replace the previous one instead of piling up.
                nm.notify(
                    81, Notification.Builder(app, "publications").setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("VanCore Life")
                        .setContentText(if (n == 1) "Une nouvelle publication vous attend." else "$n nouveautés vous attendent.")
                        .setContentIntent(intent).setAutoCancel(true).build()
                )
            }
            // The baseline is saved even when the notification was skipped for lack of permission.
            // Those items therefore count as seen and are not reported later.
            prefs.edit().putStringSet("notify.seen.$instance", stamps).apply()
            Result.success()
        } catch (e: CancellationException) {
            // Rethrown so WorkManager's stop of this worker is not turned into a retry.
            throw e
        } catch (_: Exception) {
            // Any other failure, such as a network or parsing error, asks WorkManager to run the
            // job again later.
            Result.retry()
        }
    }

    companion object {
        // id + hash des contenus : une mise à jour d'étape est aussi une nouveauté.
        fun stamps(feed: AppFeed): Set<String> = buildSet {
            // The kind prefix keeps a build and a step with the same id from sharing a stamp.
            feed.builds.forEach { add("build:${it.id}:${it.hashCode()}") }
            feed.steps.forEach { add("step:${it.id}:${it.hashCode()}") }
            feed.routes.forEach { add("route:${it.id}:${it.hashCode()}") }
            feed.photos.forEach { add("photo:${it.id}:${it.hashCode()}") }
        }

        fun schedule(ctx: Context) {
            val prefs = ctx.getSharedPreferences("vancorelife", Context.MODE_PRIVATE)
            val instance = prefs.getString("instance", null)
            val wm = WorkManager.getInstance(ctx)
            if (instance == null || !prefs.getBoolean("notify.$instance", false)) {
                // Cancelling the unique name also stops a job that was scheduled for a previous
                // instance.
                wm.cancelUniqueWork("life-news"); return
            }
            // 15 minutes is WorkManager's smallest allowed period for periodic work.
            val req = PeriodicWorkRequest.Builder(NewsWorker::class.java, 15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // UPDATE keeps the existing schedule under "life-news" and only replaces its request,
            // so calling this repeatedly does not reset the timer.
            wm.enqueueUniquePeriodicWork("life-news", ExistingPeriodicWorkPolicy.UPDATE, req)
        }
    }
}
