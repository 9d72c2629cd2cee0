package tg.milawe.geze.travail

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import tg.milawe.geze.depots.PlanSauvegardeAutoDepot
import tg.milawe.geze.domain.RythmeSauvegarde

/** Le nom unique du travail de reprise de la sauvegarde auto. */
private const val TRAVAIL_REPRISE = "sauvegarde-auto-reprise"

/** Le nom unique du travail de sauvegarde auto. */
private const val TRAVAIL_SAUVEGARDE = "sauvegarde-auto"

/**
 * La sauvegarde automatique : un tour par heure tant qu'un rythme et un dossier sont choisis ;
 * [SauvegardeAutoWorker] décide à chaque tour s'il faut écrire une copie.
 */
class SauvegardeAutoTravail(private val context: Context) : PlanSauvegardeAutoDepot {

    private val travaux get() = WorkManager.getInstance(context.applicationContext)

    override fun appliquer(rythme: RythmeSauvegarde, dossier: String?) {
        if (rythme == RythmeSauvegarde.JAMAIS || dossier == null) {
            travaux.cancelUniqueWork(TRAVAIL_SAUVEGARDE)
            travaux.cancelUniqueWork(TRAVAIL_REPRISE)
            return
        }
        travaux.enqueueUniquePeriodicWork(
            TRAVAIL_SAUVEGARDE,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<SauvegardeAutoWorker>(1, TimeUnit.HOURS).build(),
        )
    }

    /** Un dossier distant a refusé la copie : un tour de plus dès que le réseau revient. */
    override fun reprendreDesQueLeReseauRevient() {
        travaux.enqueueUniqueWork(
            TRAVAIL_REPRISE,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<SauvegardeAutoWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build(),
        )
    }
}
