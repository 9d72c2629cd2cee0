/*
 * Schedules and cancels a periodic background check of the licence, and declares the notification
 * channel that the check posts on. lancer queues the worker every six hours under one unique name
 * and needs a network connection. arreter cancels the work by that same name. VeilleLicenceTravail
 * turns a pending-request flag into one call or the other.
 */
package tg.milawe.geze.travail

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import tg.milawe.geze.depots.PlanVeilleLicenceDepot

object VeilleLicence {

    /**
     * Notifications are posted on CANAL_PUBLIC while the channel is created with CANAL, so both
     * must keep the same value.
     */
    const val CANAL_PUBLIC = "licence"
    /**
     * Also used as the PendingIntent request code, and a new notice with this id replaces the
     * previous one.
     */
    const val ID_NOTIF = 4207

    private const val CANAL = "licence"
    private const val UNIQUE = "veille_licence"
    private const val HEURES = 6L

    fun lancer(context: Context) {
        val demande = PeriodicWorkRequest.Builder(VeilleLicenceWorker::class.java, HEURES, TimeUnit.HOURS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            UNIQUE,
            ExistingPeriodicWorkPolicy.KEEP,
            demande,
        )
    }

    fun arreter(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE)
    }

    fun declarerCanal(context: Context) {
        // Notification channels exist only from API 26, and earlier versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val gestionnaire = context.getSystemService(NotificationManager::class.java) ?: return
        gestionnaire.createNotificationChannel(
            NotificationChannel(
                CANAL,
                "Licence",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply { description = "Quand votre licence Gézé est accordée ou prolongée." }
        )
    }
}

/** La veille tourne tant qu'une demande de licence attend sa réponse. */
class VeilleLicenceTravail(private val context: Context) : PlanVeilleLicenceDepot {
    override fun appliquer(enAttente: Boolean) {
        if (enAttente) VeilleLicence.lancer(context) else VeilleLicence.arreter(context)
    }
}
