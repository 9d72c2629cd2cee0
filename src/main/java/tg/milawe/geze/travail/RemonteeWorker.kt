package tg.milawe.geze.travail

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import tg.milawe.geze.appGraph

/**
 * Remonte les données en attente par le dépôt de remontée.
 */
class RemonteeWorker(
    private val ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        // If remonter throws, the run fails, and no retry is requested.
        ctx.appGraph.remonteur.remonter()
        return Result.success()
    }
}
