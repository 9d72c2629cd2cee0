/*
 * Posts a notification for an incoming SMS once that message has been read from the inbox and
 * counted by a scan. onReceive filters by action, sender and settings right away, then hands the
 * slow part to a coroutine on a shared IO scope while goAsync keeps the broadcast open. The
 * coroutine waits for the message to reach the inbox, runs ScanSms, and notifies only if that scan
 * added this very message.
 */
package tg.milawe.geze.travail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.appGraph
import tg.milawe.geze.ui.PrevenirSms
import tg.milawe.geze.ui.ScanSms
import tg.milawe.geze.ui.formatMontant

class SonnetteSms : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
        // A long SMS arrives in several parts, and the sender is taken from the first one.
        val expediteur = messages.firstOrNull()?.originatingAddress ?: return

        val graphe = context.appGraph

        if (!PrevenirSms.doitPrevenir(expediteur, graphe.lectureSms.actif(), graphe.lectureSms.prevenir(), NotificationSms.gezeALEcran)) return
        if (!graphe.boiteSms.autorisee() || !graphe.boiteSms.peutPrevenir()) return

        // Joining all parts gives the full body, which is used to match the message once it lands
        // in the inbox.
        val apercu = messages.joinToString("") { it.messageBody ?: "" }

        // Without goAsync the broadcast counts as handled when onReceive returns, and the process
        // could be stopped before the coroutine ends.
        val pendante = goAsync()
        portee.launch {
            try {
                val relevee = PrevenirSms.attendre(
                    lire = { graphe.boiteSms.lire(graphe.lectureSms.depuis()) },
                    corps = apercu,
                    essais = ESSAIS,
                    pas = PAS_MS,
                ) ?: return@launch

                val ajouts = ScanSms(graphe.boiteSms, graphe.lectureSms, graphe.pays).passer() ?: return@launch
                // Skips the notice when the scan added other messages but not the one that
                // triggered this broadcast.
                if (ajouts.none { it.idSms == relevee.id }) return@launch

                // Checked again because the app may have come to the screen during the wait.
                if (NotificationSms.gezeALEcran) return@launch

                val reglages = graphe.reglages.observer().first()
                val devise = reglages?.devise ?: Devise.XOF
                val texte = PrevenirSms.texte(ajouts) { montant -> formatMontant(montant, devise) } ?: return@launch

                NotificationSms.annoncer(context, texte)
            } finally {
                // Runs on every exit path, including early returns and exceptions, so the pending
                // broadcast is always released.
                pendante.finish()
            }
        }
    }

    private companion object {
        private const val ESSAIS = 12
        private const val PAS_MS = 500L

        /**
         * Kept in the companion so it outlives each receiver instance. SupervisorJob stops one
         * failed launch from cancelling later ones.
         */
        private val portee = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
