package tg.milawe.geze.travail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

/** Le bouton « Plus tard » du rappel d'épargne : la notification s'en va, rien n'est versé. */
class PlusTardEpargne : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationManagerCompat.from(context).cancel(RappelsEpargne.ID)
    }
}
