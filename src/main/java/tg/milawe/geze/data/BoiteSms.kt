/*
 * Reads money SMS from the phone inbox and watches for new ones, keeping permission checks and
 * content-provider details out of the domain. lire queries the inbox from a given time and keeps
 * only senders accepted by FluxSms.expediteurDArgent. surveiller registers an observer on the SMS
 * provider and returns the function that unregisters it. peutPrevenir tells whether both receiving
 * SMS and posting notifications are allowed.
 */
package tg.milawe.geze.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Telephony
import androidx.core.content.ContextCompat
import kotlin.io.use
import tg.milawe.geze.depots.BoiteSmsDepot
import tg.milawe.geze.domain.FluxSms

/**
 * Accès au téléphone : sa boîte d'arrivée, d'où l'on relit les textos d'argent,
 * et ce qui permet de prévenir le patron de leur arrivée. La mécanique de la
 * permission et de l'observation reste ici, le domaine ne voit que ce qu'il lui faut.
 */
class BoiteSms(private val context: Context) : BoiteSmsDepot {

    override fun autorisee(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) ==
            PackageManager.PERMISSION_GRANTED

    override fun peutPrevenir(): Boolean {
        val recoit = ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) ==
            PackageManager.PERMISSION_GRANTED
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that it counts as
        // granted.
        val notifie = Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        return recoit && notifie
    }

    override fun lire(depuisMillis: Long): List<FluxSms.MessageBrut> {
        // Returns an empty list rather than throwing when READ_SMS is missing or the query yields
        // no cursor.
        if (!autorisee()) return emptyList()
        val messages = mutableListOf<FluxSms.MessageBrut>()
        val colonnes = arrayOf(Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY)
        // Selects messages dated at or after depuisMillis, oldest first, so a call with 0 reads
        // the whole inbox.
        val curseur = context.contentResolver.query(
            Telephony.Sms.Inbox.CONTENT_URI,
            colonnes,
            "${Telephony.Sms.DATE} >= ?",
            arrayOf(depuisMillis.toString()),
            "${Telephony.Sms.DATE} ASC",
        ) ?: return emptyList()
        curseur.use {
            val iId = it.getColumnIndexOrThrow(Telephony.Sms._ID)
            val iExp = it.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)
            val iDate = it.getColumnIndexOrThrow(Telephony.Sms.DATE)
            val iTexte = it.getColumnIndexOrThrow(Telephony.Sms.BODY)
            while (it.moveToNext()) {
                // Rows with a null address or body are skipped instead of failing.
                val expediteur = it.getString(iExp) ?: continue
                // The sender is checked before the body is read, so other texts never leave the
                // cursor.
                if (!FluxSms.expediteurDArgent(expediteur)) continue  // on filtre au plus tôt
                val texte = it.getString(iTexte) ?: continue
                messages.add(
                    FluxSms.MessageBrut(
                        id = it.getLong(iId),
                        expediteur = expediteur,
                        recuLe = it.getLong(iDate),
                        corps = texte,
                    ),
                )
            }
        }
        return messages
    }

    override fun surveiller(surArrivee: () -> Unit): () -> Unit {
        // onChange runs on the main thread and does not say which message changed; the callback
        // only signals that something did.
        val observateur = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) = surArrivee()
        }
        return try {
            // Passing true also reports changes on URIs below the SMS root, such as the inbox.
            context.contentResolver.registerContentObserver(
                Telephony.Sms.CONTENT_URI,
                true,
                observateur,
            )
            // The caller must invoke this function to unregister, or the observer stays
            // registered.
            val arret = { context.contentResolver.unregisterContentObserver(observateur) }
            arret
        } catch (_: SecurityException) {
            // Sans permission, rien à observer : l'arrêt est sans effet.
            {}
        }
    }
}
