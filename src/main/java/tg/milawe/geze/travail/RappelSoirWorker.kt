/*
 * A periodic worker that, once the local hour reaches RappelDuSoir.HEURE, finds which summary
 * (daily, weekly or monthly) falls today, totals the visible operations in that rhythm's window
 * and posts one low-priority notification for that rhythm. If it runs before that hour, it hands
 * back to PlanificateurRappelSoir to recaler the schedule and sends nothing. Data flows from the
 * app graph and ActiviteStore through Separation.visibles, Bilans.dansLaFenetre and
 * RappelDuSoir.visageDuSoir into construire, then envoyer. Each return in doWork is
 * Result.success, so WorkManager does not retry a run.
 */
package tg.milawe.geze.travail

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.MainActivity
import tg.milawe.geze.R
import tg.milawe.geze.data.ActiviteStore
import tg.milawe.geze.domain.Bilans
import tg.milawe.geze.domain.Calculs
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RappelDuSoir
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.VisageDuSoir
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.appGraph
import tg.milawe.geze.ui.formatMontant

/**
 * Le rappel du soir : regarde quel bilan doit partir ce soir, le calcule
 * et l'envoie.
 */
class RappelSoirWorker(
    private val ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val app = ctx.appGraph
        val activites = app.bilans.actifs()

        // On décide dans le fuseau du téléphone.
        val zone = TimeZone.currentSystemDefault()
        // One instant is read and reused for the local hour, the date and visageDuSoir, so the
        // decision and the window all see the same moment.
        val maintenant = maintenant()
        val maintenantLocal = Instant.fromEpochMilliseconds(maintenant)
            .toLocalDateTime(zone)

        // Pas encore 20 h : on ne sonne pas en avance, on recale la
        // planification.
        if (maintenantLocal.hour < RappelDuSoir.HEURE) {
            // The periodic work is rebuilt with its initial delay aimed at
            // RappelDuSoir.prochainEnvoi, so an early tick does not keep drifting a day at a time.
            PlanificateurRappelSoir(ctx).recaler()
            return Result.success()
        }

        val aujourdhui = maintenantLocal.date
        // At most one rhythm is chosen for today; null ends the run without any notification.
        val rythme = Bilans.aEnvoyerLe(aujourdhui, activites) ?: run {
            // Aucun bilan ne tombe ce soir.
            return Result.success()
        }

        // Each first() takes a single snapshot of its flow; archived accounts are included so
        // operations on them can still be sorted by Separation.visibles.
        val activite = ActiviteStore(applicationContext).lire()
        val visibles = Separation.visibles(
            app.operations.observerToutes().first(),
            app.comptes.tousMemeArchives(),
            activite,
        )
        val dedans = Bilans.dansLaFenetre(rythme, visibles, aujourdhui, zone)
        val visageDuSoir = RappelDuSoir.visageDuSoir(rythme, dedans, visibles, maintenant, zone)

        // Rien à dire ce soir : pas de notification.
        if (visageDuSoir == VisageDuSoir.SILENCE) return Result.success()

        // XOF is used when no settings are stored or they hold no devise.
        val devise = app.reglages.observer().first()?.devise ?: Devise.XOF
        envoyer(rythme, construire(rythme, visageDuSoir, dedans, devise))
        return Result.success()
    }

    private fun construire(
        rythme: RythmeBilan,
        visageDuSoir: VisageDuSoir,
        dedans: List<Operation>,
        devise: Devise,
    ): Notification {
        // SILENCE has already returned, so vide covers every other non-CHIFFRES visage: the empty
        // title and message are used and no totals are computed.
        val vide = visageDuSoir != VisageDuSoir.CHIFFRES
        val titre = if (vide) Bilans.titreVide(rythme) else Bilans.titre(rythme)
        val texte = if (vide) Bilans.messageVide(rythme) else Bilans.resume(
            entrees = Calculs.totalEntrees(dedans),
            sorties = Calculs.totalSorties(dedans),
        ) { formatMontant(it, devise) }

        // Un appui ouvre l'app sur le bilan de ce rythme.
        val ouvrir = PendingIntent.getActivity(
            ctx,
            idNotif(rythme),
            Intent(ctx, MainActivity::class.java)
                .setAction("tg.milawe.geze.action.BILAN")
                .putExtra("rythme", rythme.name)
                // Si l'app est déjà ouverte, on réutilise MainActivity.
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // The channel canalDe(rythme) is created by creerCanauxBilans; PRIORITY_LOW mirrors its
        // IMPORTANCE_LOW for devices before Android O, where priority rather than the channel sets
        // how the notification appears.
        return NotificationCompat.Builder(ctx, canalDe(rythme))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(titre)
            .setContentText(texte)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setAutoCancel(true)
            .setContentIntent(ouvrir)
            // L'écran de verrouillage n'affiche que le titre, pas les chiffres.
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(
                NotificationCompat.Builder(ctx, canalDe(rythme))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(if (vide) titre else Bilans.titre(rythme))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build(),
            )
            .build()
    }

    private fun envoyer(rythme: RythmeBilan, notif: Notification) {
        // On Android 13 and later without POST_NOTIFICATIONS the summary is dropped quietly. The
        // id from idNotif means a new daily summary replaces the previous daily one but leaves a
        // weekly or monthly one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        NotificationManagerCompat.from(ctx).notify(idNotif(rythme), notif)
    }
}
