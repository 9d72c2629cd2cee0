/*
 * Shows, and later removes, one notification about money SMS messages waiting to be filed.
 * annoncer checks the permission, declares the channel, then posts under the fixed ID. A tap opens
 * MainActivity with ACTION, and a separate public version stands in on the lock screen. effacer
 * cancels that same ID, so a new announcement replaces the previous one instead of stacking.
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
import tg.milawe.geze.MainActivity
import tg.milawe.geze.R
import tg.milawe.geze.ui.PrevenirSms

/**
 * La notification des SMS d'argent à ranger, quand Gézé n'est pas à l'écran.
 * Un appui ouvre les suggestions à ranger.
 */
object NotificationSms {

    /** Vrai tant que MainActivity est visible : aucune notification de SMS. */
    @Volatile
    var gezeALEcran = false

    /**
     * Set as the action of the tap intent.
     */
    const val ACTION = "tg.milawe.geze.A_RANGER"
    /**
     * Serves as both the notification ID and the PendingIntent request code.
     */
    const val ID = 424270
    private const val CANAL = "sms"

    fun declarerCanal(context: Context) {
        // Notification channels exist only from Android 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CANAL, "SMS d'argent", NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = "Un SMS d'argent est arrivé, Gézé fermé : l'opération attend d'être rangée." },
        )
    }

    /** Gézé à l'écran : la notification n'a plus lieu d'être. */
    fun effacer(context: Context) {
        NotificationManagerCompat.from(context).cancel(ID)
    }

    fun annoncer(context: Context, texte: PrevenirSms.Texte) {
        // From Android 13, posting needs POST_NOTIFICATIONS; without it the method returns
        // silently and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Declaring before every post does no harm: recreating an existing channel only updates
        // its name and description.
        declarerCanal(context)
        // FLAG_UPDATE_CURRENT refreshes an existing intent with the same request code. CLEAR_TOP
        // removes activities stacked above MainActivity.
        val ouvrir = PendingIntent.getActivity(
            context,
            ID,
            Intent(context, MainActivity::class.java)
                .setAction(ACTION)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Écran verrouillé : le seul nombre d'opérations, sans montant.
        val publique = NotificationCompat.Builder(context, CANAL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(texte.verrouille)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
        // PRIVATE hides title and body on a locked screen, where the public version appears
        // instead.
        NotificationManagerCompat.from(context).notify(
            ID,
            NotificationCompat.Builder(context, CANAL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(texte.titre)
                .setContentText(texte.corps)
                .setAutoCancel(true)
                .setContentIntent(ouvrir)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPublicVersion(publique)
                .build(),
        )
    }
}
