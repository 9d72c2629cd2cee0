package tg.milawe.geze.travail

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.appGraph
import tg.milawe.geze.data.RappelsEpargneStore
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.maintenant

/**
 * Le tour de chaque heure : les objectifs dont c'est le jour et l'heure d'épargner,
 * pas encore rappelés aujourd'hui, reçoivent une seule notification.
 */
class RappelEpargneWorker(
    private val ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val g = ctx.appGraph
        val zone = TimeZone.currentSystemDefault()
        val ici = Instant.fromEpochMilliseconds(maintenant()).toLocalDateTime(zone)
        val store = RappelsEpargneStore(ctx)
        val aRappeler = Epargne.aRappelerA(
            objectifs = g.epargne.observerObjectifs().first(),
            versements = g.epargne.observerVersements().first(),
            jour = ici.date,
            heure = ici.hour,
            fuseau = zone,
            reglages = store.tous(),
            dejaFaits = store.faitsLe(ici.date),
        )
        if (aRappeler.isEmpty()) return Result.success()
        val devise = g.reglages.observer().first()?.devise ?: Devise.XOF
        RappelsEpargne.envoyer(ctx, RappelsEpargne.construire(ctx, aRappeler, devise))
        // Noté même sans permission : un seul essai par objectif et par jour.
        store.noter(aRappeler.map { it.objectif.id }, ici.date)
        return Result.success()
    }
}
