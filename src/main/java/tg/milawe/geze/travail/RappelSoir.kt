package tg.milawe.geze.travail

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.datetime.TimeZone
import tg.milawe.geze.depots.PlanRappelSoirDepot
import tg.milawe.geze.domain.RappelDuSoir
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.maintenant

/** Nom du travail du rappel du soir. */
private const val TRAVAIL_SOIR = "rappel-du-soir"

/**
 * Les canaux du rappel du soir — un par bilan.
 *
 * Tous à [NotificationManager.IMPORTANCE_LOW] : visible, silencieux.
 */
fun creerCanauxBilans(context: Context) {
    // Channels exist only from Android 8.0 (API 26); earlier versions post without one.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val manager = context.getSystemService(NotificationManager::class.java) ?: return
    // Re-creating an existing channel only updates its name and description; the user's chosen
    // importance stays.
    for (rythme in RythmeBilan.entries) {
        manager.createNotificationChannel(
            NotificationChannel(canalDe(rythme), nomCanal(rythme), NotificationManager.IMPORTANCE_LOW)
                .apply { description = descriptionCanal(rythme) },
        )
    }
}

/**
 * Renaming an id creates a new channel and leaves the old one, with the user's settings, in place.
 */
internal fun canalDe(rythme: RythmeBilan) = when (rythme) {
    RythmeBilan.QUOTIDIEN -> "rappel_soir"
    RythmeBilan.HEBDOMADAIRE -> "bilan_hebdo"
    RythmeBilan.MENSUEL -> "bilan_mensuel"
}

private fun nomCanal(rythme: RythmeBilan) = when (rythme) {
    RythmeBilan.QUOTIDIEN -> "Bilan du soir"
    RythmeBilan.HEBDOMADAIRE -> "Bilan de la semaine"
    RythmeBilan.MENSUEL -> "Bilan du mois"
}

private fun descriptionCanal(rythme: RythmeBilan) = when (rythme) {
    RythmeBilan.QUOTIDIEN -> "Chaque soir à 20 h : vos deux chiffres du jour, ou un mot si rien n'est noté."
    RythmeBilan.HEBDOMADAIRE -> "Chaque dimanche soir, la semaine qui se termine."
    RythmeBilan.MENSUEL -> "Le dernier soir du mois, le mois qui se termine."
}

/** Un id par rythme : le bilan mensuel ne remplace pas le quotidien. */
internal fun idNotif(rythme: RythmeBilan) = when (rythme) {
    // Also used as the PendingIntent request code; kept apart from RappelsCloud.ID (424260).
    RythmeBilan.QUOTIDIEN -> 424242
    RythmeBilan.HEBDOMADAIRE -> 424243
    RythmeBilan.MENSUEL -> 424244
}

/**
 * Le rappel du soir : un tour par jour, calé sur 20 h ([RappelDuSoir.prochainEnvoi]).
 */
class PlanificateurRappelSoir(private val context: Context) : PlanRappelSoirDepot {

    override fun appliquer(actif: Boolean) {
        if (!actif) {
            WorkManager.getInstance(context.applicationContext).cancelUniqueWork(TRAVAIL_SOIR)
            return
        }
        val cible = prochainEnvoi()
        armerSansAnnuler(context, TRAVAIL_SOIR, cible) { requete(cible) }
    }

    /** Le tour est parti trop tôt : on le recale sur le prochain 20 h. */
    fun recaler() {
        recalerDeForce(context, TRAVAIL_SOIR, requete(prochainEnvoi()))
    }

    private fun prochainEnvoi() = RappelDuSoir.prochainEnvoi(maintenant(), TimeZone.currentSystemDefault())

    private fun requete(cibleMs: Long) =
        PeriodicWorkRequestBuilder<RappelSoirWorker>(1, TimeUnit.DAYS)
            .setInitialDelay((cibleMs - maintenant()).coerceAtLeast(0), TimeUnit.MILLISECONDS)
            .build()
}
