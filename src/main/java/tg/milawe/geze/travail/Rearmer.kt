package tg.milawe.geze.travail

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import tg.milawe.geze.domain.Rearmement
import tg.milawe.geze.domain.maintenant

/**
 * Rearmer sans s'amputer soi-même.
 *
 * On lit l'état du travail en place, et on ne le remplace que si [Rearmement]
 * le juge nécessaire.
 */
fun armerSansAnnuler(
    context: Context,
    nom: String,
    cibleMs: Long,
    requete: () -> PeriodicWorkRequest,
) {
    // The application context keeps the listener from holding on to an activity.
    val app = context.applicationContext
    val manager = WorkManager.getInstance(app)

    val future = manager.getWorkInfosForUniqueWork(nom)
    // The listener runs on the thread that completes the future, once the result is ready, so
    // get() does not block.
    future.addListener(
        {
            // Une lecture ratée compte comme aucun travail.
            val travaux = runCatching { future.get() }.getOrNull().orEmpty()

            // Unique work keeps finished entries. Only an unfinished one is the work in place.
            val work: WorkInfo? = travaux.firstOrNull { !it.state.isFinished }
            val etat = when (work?.state) {
                null -> Rearmement.Etat.AUCUNE
                WorkInfo.State.RUNNING -> Rearmement.Etat.EN_COURS
                else -> Rearmement.Etat.EN_ATTENTE
            }

            val prochain = work?.nextScheduleTimeMillis ?: 0L
            val maintenant = maintenant()
            if (Rearmement.faut(etat, prochain, cibleMs, maintenant)) {
                // CANCEL_AND_REENQUEUE stops a running run, so it happens only when
                // Rearmement.faut allows it.
                manager.enqueueUniquePeriodicWork(
                    nom,
                    ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                    requete(),
                )
            }
        },
        { it.run() },
    )
}

/**
 * Remplace le travail sans condition, même s'il tourne.
 */
fun recalerDeForce(context: Context, nom: String, requete: PeriodicWorkRequest) {
    // Stops a run in progress too.
    WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
        nom,
        ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
        requete,
    )
}

/**
 * Enlever un travail sans couper celui qui court.
 *
 * On n'annule que s'il reste un travail non fini et qu'aucun ne tourne.
 */
fun retirerSansCouper(context: Context, nom: String) {
    val app = context.applicationContext
    val manager = WorkManager.getInstance(app)
    val future = manager.getWorkInfosForUniqueWork(nom)
    future.addListener(
        {
            val travaux = runCatching { future.get() }.getOrNull().orEmpty()
            // Also true for an empty or failed read, so nothing is cancelled.
            if (travaux.all { it.state.isFinished }) return@addListener
            // cancelUniqueWork would stop the running work mid-run.
            if (travaux.any { it.state == WorkInfo.State.RUNNING }) return@addListener
            manager.cancelUniqueWork(nom)
        },
        { it.run() },
    )
}
