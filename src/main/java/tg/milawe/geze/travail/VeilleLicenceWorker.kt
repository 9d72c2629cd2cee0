/*
 * Runs a background check that asks the server whether the signed-in account has been granted a
 * licence, and tells the user by notification. doWork stops the periodic watch when nobody is
 * signed in, when the licence has moved to another device, or when a valid code changes the local
 * licence. It returns retry when the Google account, the silent token or the account call is
 * missing or fails. annoncer builds the notification on the channel declared by VeilleLicence and
 * adds a generic version for the lock screen.
 */
package tg.milawe.geze.travail

import android.Manifest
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
import tg.milawe.geze.MainActivity
import tg.milawe.geze.R
import tg.milawe.geze.depots.ResultatCompte
import tg.milawe.geze.domain.CleLicence
import tg.milawe.geze.domain.CodeActivation
import tg.milawe.geze.domain.CompteLicence
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.NouvelleLicence
import tg.milawe.geze.domain.UniteLicence
import tg.milawe.geze.appGraph

class VeilleLicenceWorker(
    private val ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val graphe = ctx.appGraph

        // With no signed-in address there is nothing to wait for, so the periodic work is
        // cancelled.
        if (graphe.compte.adresseConnectee() == null) {
            VeilleLicence.arreter(ctx)
            return Result.success()
        }

        val relais = graphe.clientDistant(tg.milawe.geze.domain.Serveur.adresse, null)
        // retry lets WorkManager run this again with backoff instead of waiting for the next
        // six-hour period.
        val compteGoogle = relais.clientGoogle() ?: return Result.retry()
        val jeton = graphe.jetonGoogleSilencieux(compteGoogle) ?: return Result.retry()

        val appareil = graphe.licence.numeroAppareil()
        val resultat = relais.compte(appareil, jeton)
        if (resultat !is ResultatCompte.Connecte) return Result.retry()

        // ailleurs marks a licence held on another device. The local licence is removed, and the
        // user is told only if CompteLicence.nouvelle reports a change.
        if (resultat.ailleurs) {
            val etat = graphe.licence.lire()
            val deplace = Licence.retirer(etat)
            CompteLicence.nouvelle(etat, deplace)?.let(::annoncer)
            VeilleLicence.arreter(ctx)
            return Result.success()
        }

        // When there is no code yet, the work succeeds without stopping, so the next periodic run
        // asks again.
        val code = resultat.licence ?: return Result.success()
        val cles = CleLicence.toutes()
        // The code must check out against the known keys for this device number. Any reading other
        // than Bon is dropped without a notice.
        val activation = when (val lecture = CodeActivation.lire(code, appareil, cles)) {
            is LectureCode.Bon -> lecture.activation
            else -> return Result.success()
        }

        val etat = graphe.licence.lire()
        val prolongee = Licence.poser(
            etat,
            fin = Licence.finDe(activation.debutMillis, activation.unite, activation.nombre),
            illimitee = activation.unite == UniteLicence.ILLIMITEE,
            modules = activation.modules,
        )
        // When the computed state brings nothing new, no notice is posted and the watch keeps
        // running.
        val nouvelle = CompteLicence.nouvelle(etat, prolongee) ?: return Result.success()
        annoncer(nouvelle)

        VeilleLicence.arreter(ctx)
        return Result.success()
    }

    private fun annoncer(nouvelle: NouvelleLicence) {
        // From Android 13, posting needs POST_NOTIFICATIONS, and without it the notice is dropped
        // silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // On API 26 and above the channel must exist before notify. Creating it again with the
        // same id only updates it.
        VeilleLicence.declarerCanal(ctx)

        val titre = when (nouvelle) {
            NouvelleLicence.Arrivee -> "Votre licence est arrivée"
            NouvelleLicence.Prolongee -> "Votre licence est prolongée"
            NouvelleLicence.Retiree -> "Votre licence a été déplacée"
        }
        val retiree = nouvelle == NouvelleLicence.Retiree
        val sousTitre = if (retiree) {
            "Vous pouvez toujours lire votre carnet et le sauvegarder."
        } else {
            "Ouvrez Gézé pour l'activer sur ce téléphone."
        }

        val ouvrir = PendingIntent.getActivity(
            ctx,
            VeilleLicence.ID_NOTIF,
            Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = NotificationCompat.Builder(ctx, VeilleLicence.CANAL_PUBLIC)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(titre)
            .setContentText(sousTitre)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(ouvrir)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(
                NotificationCompat.Builder(ctx, VeilleLicence.CANAL_PUBLIC)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Gézé · vous avez une réponse")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build()
            )
            .build()

        NotificationManagerCompat.from(ctx).notify(VeilleLicence.ID_NOTIF, notification)
    }
}
