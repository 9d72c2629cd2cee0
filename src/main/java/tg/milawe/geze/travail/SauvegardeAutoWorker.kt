package tg.milawe.geze.travail

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.datetime.TimeZone
import tg.milawe.geze.appGraph
import tg.milawe.geze.depots.ecrireUneCopie
import tg.milawe.geze.domain.SauvegardeAuto
import tg.milawe.geze.domain.maintenant

/**
 * Écrit une copie du carnet dans le dossier choisi, quand le rythme de
 * sauvegarde le demande. Sans dossier, il n'y a rien à faire.
 */
class SauvegardeAutoWorker(
    private val ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val g = ctx.appGraph
        // Success, not failure, so the periodic work keeps its schedule.
        val dossier = g.sauvegardeAuto.dossier() ?: return Result.success()

        // One instant serves both the decision and the copy.
        val maintenant = maintenant()
        val doit = SauvegardeAuto.doitSauvegarder(
            rythme = g.sauvegardeAuto.rythme(),
            derniereReussie = g.sauvegardeAuto.derniereReussie(),
            maintenant = maintenant,
            zone = TimeZone.currentSystemDefault(),
        )
        if (!doit) return Result.success()

        // The copy's outcome is not checked. The run succeeds unless it throws.
        g.ecrireUneCopie(dossier, maintenant)
        return Result.success()
    }
}
