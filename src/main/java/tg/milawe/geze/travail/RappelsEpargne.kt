package tg.milawe.geze.travail

import android.Manifest
import android.app.Notification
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
import androidx.work.PeriodicWorkRequestBuilder
import kotlinx.datetime.TimeZone
import tg.milawe.geze.MainActivity
import tg.milawe.geze.R
import tg.milawe.geze.domain.ARappeler
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import java.util.concurrent.TimeUnit

/**
 * Comment le rappel d'épargne est montré.
 *
 * Aucun montant dans les textes publics. Le montant vit dans le contenu principal,
 * celui qu'Android masque sur l'écran verrouillé.
 */
object RappelsEpargne {

    /**
     * Notification id, and base of the PendingIntent request codes ID + 1 to ID + 3, which keep
     * the intents apart.
     */
    const val ID = 424250

    private const val CANAL = "epargne"
    /**
     * Unique work name. Renaming it would leave the work under the old name scheduled, as happens
     * with ANCIEN_TRAVAIL.
     */
    private const val TRAVAIL = "rappel-epargne-heure"

    /** L'ancien travail, retiré à chaque armement. */
    private const val ANCIEN_TRAVAIL = "rappel-epargne"

    /**
     * L'action que le téléphone rend à l'application quand on tape la notification
     * ou son bouton.
     */
    const val ACTION = "tg.milawe.geze.EPARGNE"
    const val EXTRA_OBJECTIF = "objectif"
    const val EXTRA_QUOI = "quoi"
    const val QUOI_FICHE = "fiche"
    const val QUOI_LISTE = "liste"
    const val QUOI_VERSER = "verser"

    /** Le canal : une notification sans canal ne s'affiche pas. */
    fun creerCanal(context: Context) {
        // Channels exist only from Android 8 (O). Below that, the notification carries the channel
        // id and it is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Creating an existing channel again only updates its name and description, so calling
        // this on every start is harmless.
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                CANAL,
                "Épargne",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply { description = "Le jour d'épargner pour un objectif, à l'heure choisie. Jamais de montant sur l'écran verrouillé." },
        )
    }

    /**
     * Retire l'ancien travail sans couper un tour en cours, puis arme le rappel
     * à la prochaine heure pleine sans annuler celui qui est déjà en place.
     */
    fun armer(context: Context) {
        // If the old work is running, it is left alone, and a later call retries the removal.
        retirerSansCouper(context, ANCIEN_TRAVAIL)
        val cibleMs = Epargne.prochaineHeurePleine(
            maintenant(),
            TimeZone.currentSystemDefault(),
        )
        // The request is built only if a replacement is needed, so its delay is measured at that
        // moment.
        armerSansAnnuler(context, TRAVAIL, cibleMs) { requete(cibleMs) }
    }

    /**
     * Runs every hour starting from the full hour. At 14:20 with a 15:00 target, the delay is 40
     * minutes. A target already passed gives a delay of 0.
     */
    private fun requete(cibleMs: Long) =
        PeriodicWorkRequestBuilder<RappelEpargneWorker>(1, TimeUnit.HOURS)
            .setInitialDelay((cibleMs - maintenant()).coerceAtLeast(0), TimeUnit.MILLISECONDS)
            .build()

    /**
     * Ramène dans l'écran qui va bien : la fiche, la liste ou le versement.
     */
    private fun ouvrir(context: Context, code: Int, quoi: String, objectifId: String?) =
        PendingIntent.getActivity(
            context,
            code,
            Intent(context, MainActivity::class.java)
                .setAction(ACTION)
                .putExtra(EXTRA_QUOI, quoi)
                .putExtra(EXTRA_OBJECTIF, objectifId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE,
        )

    /** Le bouton « Plus tard ». */
    private fun plusTard(context: Context) = PendingIntent.getBroadcast(
        context,
        ID + 3,
        Intent(context, PlusTardEpargne::class.java),
        android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE,
    )

    /**
     * La notification, en deux couches : le montant vit dans le contenu principal,
     * qu'Android masque tant qu'on n'a pas déverrouillé ; la version publique ne
     * montre que le titre et les noms.
     */
    fun construire(
        context: Context,
        aRappeler: List<ARappeler>,
        devise: Devise,
    ): Notification {
        // Null for an empty list as well as for several entries, so an empty list takes the group
        // branch.
        val seul = aRappeler.singleOrNull()

        val titre: String
        val texte: String
        val publicText: String
        val tapToucher: PendingIntent
        val bouton: NotificationCompat.Action?

        if (seul != null) {
            val objectif = seul.objectif
            titre = TextesEpargne.titreRappel(objectif.nom)
            texte = TextesEpargne.corpsRappel(
                montant = formatMontant(seul.montant, devise),
                r = objectif.rythme,
                suite = seul.serie,
            )
            // The title, with the name, stays public. Only the amount needs unlocking.
            publicText = "Déverrouille pour voir."
            tapToucher = ouvrir(context, ID + 1, QUOI_FICHE, objectif.id)
            bouton = NotificationCompat.Action(
                0,
                "Épargner",
                ouvrir(context, ID + 2, QUOI_VERSER, objectif.id),
            )
        } else {
            titre = "C'est le jour d'épargner"
            texte = TextesEpargne.corpsRappelPlusieurs(
                aRappeler.map { it.objectif.nom to formatMontant(it.montant, devise) },
            )
            // Names only, since this text shows on the locked screen.
            publicText = aRappeler.joinToString(" · ") { it.objectif.nom }
            // Same request code as the single-goal tap. FLAG_UPDATE_CURRENT replaces the extras,
            // because extras alone don't make two intents distinct.
            tapToucher = ouvrir(context, ID + 1, QUOI_LISTE, null)
            bouton = null
        }

        // Shown instead of the main notification while the screen is locked.
        val publique = NotificationCompat.Builder(context, CANAL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(titre)
            .setContentText(publicText)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()

        // The private layer with the amounts. Auto-cancel removes it once tapped.
        return NotificationCompat.Builder(context, CANAL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(titre)
            .setContentText(texte)
            .setStyle(NotificationCompat.BigTextStyle().bigText(texte))
            .setAutoCancel(true)
            .setContentIntent(tapToucher)
            .apply { if (bouton != null) addAction(bouton) }
            .addAction(0, "Plus tard", plusTard(context))
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(publique)
            .build()
    }

    fun envoyer(context: Context, notif: Notification) {
        // From Android 13, posting needs the runtime permission. Without it, the reminder is
        // dropped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // A fixed id makes each reminder replace the previous one instead of stacking.
        NotificationManagerCompat.from(context).notify(ID, notif)
    }
}
