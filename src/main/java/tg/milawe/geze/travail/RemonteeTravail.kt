package tg.milawe.geze.travail

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import tg.milawe.geze.depots.PlanRemonteeDepot

/** Le nom unique du travail de remontée. */
private const val TRAVAIL_REMONTEE = "remontee"

/** Le tour périodique de la remontée, réseau requis. */
class RemonteeTravail(private val context: Context) : PlanRemonteeDepot {

    override fun armer() {
        val demande = PeriodicWorkRequestBuilder<RemonteeWorker>(15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP : réarmer ne repousse pas le tour déjà pris.
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(TRAVAIL_REMONTEE, ExistingPeriodicWorkPolicy.KEEP, demande)
    }

    override fun appliquer(apparie: Boolean) {
        if (apparie) armer()
        else WorkManager.getInstance(context.applicationContext).cancelUniqueWork(TRAVAIL_REMONTEE)
    }
}
