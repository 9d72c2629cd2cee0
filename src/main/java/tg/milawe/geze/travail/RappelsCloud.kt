/*
 * Reminds the user, by a single notification, that the online backup is about to end.
 * RappelCloudTravail.planifier derives the reminder instant from EtatCloud through
 * CloudEspace.rappel, stores it with the end in the "rappel_cloud" preferences, and enqueues one
 * one-time RappelCloudWorker under TRAVAIL. When it fires, the worker reads the end back from
 * those preferences, not from input data, sends through RappelsCloud.envoyer and records that end
 * under FAIT, so each end is announced once. The channel from creerCanal must exist before the
 * first send on Android O and later.
 */
package tg.milawe.geze.travail

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.datetime.TimeZone
import tg.milawe.geze.MainActivity
import tg.milawe.geze.R
import tg.milawe.geze.depots.RappelCloudDepot
import tg.milawe.geze.domain.CloudEspace
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.maintenant

/**
 * La relance de la sauvegarde en ligne : une notification avant sa fin.
 * Le titre se compose depuis [CloudEspace].
 */
object RappelsCloud {

    /**
     * Unique work name; with REPLACE at most one reminder is ever pending.
     */
    const val TRAVAIL = "rappel-cloud"

    /** Action de l'intention ouverte par la notification. */
    const val ACTION = "tg.milawe.geze.SAUVEGARDE_EN_LIGNE"

    private const val CANAL = "sauvegarde_en_ligne"
    /**
     * Used both as notification id and PendingIntent request code, so a new reminder replaces the
     * previous one on screen.
     */
    const val ID = 424260
    private const val PREFS = "rappel_cloud"

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * PREVU holds the armed instant in epoch milliseconds and ENTREE_FIN the end it belongs to;
     * planifier compares this pair to avoid re-enqueuing unchanged work.
     */
    const val PREVU = "prevu_pour"
    const val ENTREE_FIN = "fin"

    /**
     * FAIT holds the end already announced, written by the worker after sending.
     */
    const val FAIT = "fait_pour"

    /** À créer avant qu'un seul rappel ne puisse partir. */
    fun creerCanal(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(
                CANAL, "Sauvegarde en ligne", NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description =
                    "Quinze jours avant la fin de votre sauvegarde en ligne. Rien ne s'efface."
            },
        )
    }

    fun envoyer(context: Context, fin: Long) {
        // On Android 13 and later without permission nothing is posted, yet the worker still
        // records the end under FAIT afterwards, so that end is not announced later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val ouvrir = PendingIntent.getActivity(
            context,
            ID,
            Intent(context, MainActivity::class.java)
                .setAction(ACTION)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        NotificationManagerCompat.from(context).notify(
            ID,
            NotificationCompat.Builder(context, CANAL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(CloudEspace.titreRappel(fin, TimeZone.currentSystemDefault()))
                .setContentText("Rien ne s'efface. Touchez pour voir.")
                .setContentIntent(ouvrir)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build(),
        )
    }
}

/**
 * Arme le rappel quinze jours avant la fin ([CloudEspace.rappel]), une fois par fin :
 * [RappelsCloud.PREVU] garde l'instant armé, [RappelsCloud.FAIT] la fin déjà annoncée.
 */
class RappelCloudTravail(private val context: Context) : RappelCloudDepot {

    override fun planifier(cloud: EtatCloud?, espace: String) {
        val travaux = WorkManager.getInstance(context.applicationContext)
        val prefs = RappelsCloud.prefs(context)
        val maintenant = maintenant()
        val fin = cloud?.fin
        val quand = cloud?.let { CloudEspace.rappel(it, maintenant, TimeZone.currentSystemDefault()) }
        // No cloud, no end, or no reminder instant clears the pending work and the
        // PREVU/ENTREE_FIN pair; FAIT is kept, so an end already announced stays so if it comes
        // back.
        if (fin == null || quand == null) {
            travaux.cancelUniqueWork(RappelsCloud.TRAVAIL)
            prefs.edit().remove(RappelsCloud.PREVU).remove(RappelsCloud.ENTREE_FIN).apply()
            return
        }
        // An end already announced stops here, whatever the new instant.
        if (prefs.getLong(RappelsCloud.FAIT, 0L) == fin) return
        // Same end and same instant as already armed: the queued work is left alone, so repeated
        // calls do not restart its delay from now.
        if (prefs.getLong(RappelsCloud.ENTREE_FIN, 0L) == fin && prefs.getLong(RappelsCloud.PREVU, 0L) == quand) return
        // Written before enqueuing, because the worker takes the end from these preferences, not
        // from input data.
        prefs.edit().putLong(RappelsCloud.PREVU, quand).putLong(RappelsCloud.ENTREE_FIN, fin).apply()
        // REPLACE drops a reminder armed for an earlier end; after a renewal moves the end, only
        // the new delay remains.
        travaux.enqueueUniqueWork(
            RappelsCloud.TRAVAIL,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<RappelCloudWorker>()
                .setInitialDelay(quand - maintenant, TimeUnit.MILLISECONDS)
                .build(),
        )
    }
}

/** Envoie le rappel de la fin armée, s'il n'est pas déjà parti. */
class RappelCloudWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val prefs = RappelsCloud.prefs(applicationContext)
        val fin = prefs.getLong(RappelsCloud.ENTREE_FIN, 0L)
        // 0L is the default once ENTREE_FIN has been removed, meaning nothing is armed; equality
        // with FAIT means this end was already sent, for instance on a rerun.
        if (fin == 0L || prefs.getLong(RappelsCloud.FAIT, 0L) == fin) return Result.success()
        RappelsCloud.envoyer(applicationContext, fin)
        prefs.edit().putLong(RappelsCloud.FAIT, fin).apply()
        return Result.success()
    }
}
