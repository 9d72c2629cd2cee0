/*
 * Schedules and sends reminders before a debt's due date. RappelsDette.replanifier first cancels
 * every job tagged with the debt's etiquette, then, for an undeleted debt with a due date,
 * enqueues one RappelDetteWorker per reminder that Rappels.aVenir returns, each under nomUnique
 * and carrying the debt id and the day count. When a job fires, the worker reloads debts and
 * operations, checks the debt is still present, undeleted and not settled, and posts on the
 * "echeances" channel, creating it first. The etiquette string ties together the cancel tag, the
 * notification id and the PendingIntent request code.
 */
package tg.milawe.geze.travail

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.MainActivity
import tg.milawe.geze.R
import tg.milawe.geze.appGraph
import tg.milawe.geze.depots.RappelsDepot
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Rappels
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.formatMontant

private const val CANAL = "echeances"
private const val CLE_DETTE = "detteId"
/**
 * Input-data keys shared by replanifier, which writes them, and the worker, which reads them.
 */
private const val CLE_JOURS = "joursAvant"

/** Étiquette commune aux rappels d'une dette. */
internal fun etiquette(detteId: String) = "dette-$detteId"

/** Nom unique du rappel d'une dette, selon le nombre de jours avant l'échéance. */
internal fun nomUnique(detteId: String, joursAvant: Int) = "rappel-$detteId-$joursAvant"

/** Le canal des échéances de dettes. */
fun creerCanalEcheances(context: Context) {
    // Also called by the worker before each post; creating a channel with an existing id does not
    // reset the user's settings for it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
        NotificationChannel(CANAL, "Échéances", NotificationManager.IMPORTANCE_DEFAULT)
            .apply { description = "Les jours cochés avant l'échéance d'une dette, à 8 h." },
    )
}

/** Un rappel par jour coché avant l'échéance ([Rappels.aVenir]), tous sous l'étiquette de la dette. */
class RappelsDette(private val context: Context) : RappelsDepot {

    /**
     * A getter, so the WorkManager instance is fetched on each use rather than held.
     */
    private val travaux get() = WorkManager.getInstance(context.applicationContext)

    override fun replanifier(dette: Dette) {
        // Cancelling first clears jobs for unchecked days or a moved due date; a deleted debt or
        // one without a due date ends with nothing scheduled.
        annuler(dette.id)
        if (dette.supprimeLe != null) return
        val echeance = dette.echeanceMillis ?: return
        val zone = TimeZone.currentSystemDefault()
        val maintenant = maintenant()
        // The due instant is reduced to its calendar day in the phone's zone; Rappels.aVenir then
        // derives each reminder instant from that day.
        val jour = Instant.fromEpochMilliseconds(echeance).toLocalDateTime(zone).date
        for (rappel in Rappels.aVenir(jour, dette.rappels, maintenant, zone)) {
            travaux.enqueueUniqueWork(
                nomUnique(dette.id, rappel.joursAvant),
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<RappelDetteWorker>()
                    .setInitialDelay(rappel.quandMillis - maintenant, TimeUnit.MILLISECONDS)
                    .setInputData(workDataOf(CLE_DETTE to dette.id, CLE_JOURS to rappel.joursAvant))
                    .addTag(etiquette(dette.id))
                    .build(),
            )
        }
    }

    override fun annuler(detteId: String) {
        travaux.cancelAllWorkByTag(etiquette(detteId))
    }
}

/** Le rappel d'une échéance : rien si la dette est effacée ou soldée. */
class RappelDetteWorker(
    private val ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        // Missing id ends as success, so the job is not retried; a missing day count reads as 0.
        val id = inputData.getString(CLE_DETTE) ?: return Result.success()
        val jours = inputData.getInt(CLE_JOURS, 0)
        val g = ctx.appGraph
        // Only a debt with this id and no deletion date goes on; a deleted or missing debt sends
        // nothing.
        val dette = g.dettes.observerToutes().first().firstOrNull { it.id == id && it.supprimeLe == null }
            ?: return Result.success()
        val reste = Calculs.restant(dette, g.operations.observerToutes().first())
        // Only a remainder of exactly zero counts as settled and suppresses the reminder.
        if (reste == 0L) return Result.success()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return Result.success()
        }
        // The label is the linked person's name when it resolves, else the motive, else "Une
        // dette".
        val qui = dette.personneId?.let { p -> g.personnes.observerToutes().first().firstOrNull { it.id == p }?.nom }
            ?: dette.motif ?: "Une dette"
        val montant = formatMontant(reste, g.reglages.observer().first()?.devise ?: Devise.XOF)
        // Exhaustive over SensDette, so each direction gets its own phrasing of the same amount
        // and label.
        val texte = when (dette.sens) {
            SensDette.ON_ME_DOIT -> "$qui vous doit $montant"
            SensDette.JE_DOIS -> "Vous devez $montant · $qui"
        }
        creerCanalEcheances(ctx)
        val ouvrir = PendingIntent.getActivity(
            ctx,
            etiquette(id).hashCode(),
            Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Le titre seul sur l'écran verrouillé ; le nom et le montant une fois déverrouillé.
        val titre = Rappels.titrePublic(jours)
        // The id comes from the debt alone, so a later reminder for the same debt replaces the
        // earlier one instead of stacking.
        NotificationManagerCompat.from(ctx).notify(
            etiquette(id).hashCode(),
            NotificationCompat.Builder(ctx, CANAL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(titre)
                .setContentText(texte)
                .setAutoCancel(true)
                .setContentIntent(ouvrir)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPublicVersion(
                    NotificationCompat.Builder(ctx, CANAL)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(titre)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .build(),
                )
                .build(),
        )
        return Result.success()
    }
}
