package tg.milawe.geze.jobs.depart

import android.Manifest
import android.app.NotificationManager
import androidx.lifecycle.Lifecycle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.travail.NotificationSms
import tg.milawe.geze.ui.PrevenirSms

/**
 * Tâches 1, 7 et 14 : ce que le départ arme (canaux, rappels), les nouveautés demandées au serveur
 * avant l'accueil, et la notification des SMS effacée tant que Gézé est à l'écran.
 */
class OuvertureTest : Depart() {

    init {
        // Le banc annonce une version plus récente que celle installée.
        serveur.nouveautes = JsonObjet().put(
            "annonce",
            JsonObjet().put("versionCode", 26120101).put("versionNom", "2.61").put("lien", "https://geze.example/apk")
                .put("note", "Plus rapide."),
        )
    }

    private fun travaux(nom: String) =
        WorkManager.getInstance(activite).getWorkInfosForUniqueWork(nom).get()
            .filter { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }

    /** Tâche 1 : l'ouverture arme les canaux et le rappel d'épargne ; sans bilan, pas de rappel du soir. */
    @Test
    fun job1_leDepartArmeLesCanauxEtLesRappels() {
        entrerEnPatron()
        attendre("Bonjour Ama")
        val canaux = activite.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
        assertTrue(canaux.containsAll(listOf("sms", "rappel_soir", "bilan_hebdo", "bilan_mensuel", "epargne", "sauvegarde_en_ligne")))
        assertEquals(1, travaux("rappel-epargne-heure").size)
        assertTrue(travaux("rappel-du-soir").isEmpty())
        // Aucun appairage : la remontée périodique n'est pas armée.
        assertEquals(null, graphe.remontee.appairage())
    }

    /** Tâche 14 : avant l'accueil, l'annonce du serveur pour une version plus récente est retenue. */
    @Test
    fun job14_lesNouveautesDuServeurSontLuesAuDepart() {
        attendreQue { modele.annonceMaj.value != null }
        assertEquals("2.61", modele.annonceMaj.value!!.versionNom)
        assertEquals(26120101, modele.annonceMaj.value!!.versionCode)
    }

    /** Tâche 7 : Gézé à l'écran efface la notification des SMS à ranger ; hors de l'écran, elle reste. */
    @Test
    fun job7_laNotificationDesSmsSEffaceQuandGezeRevient() {
        entrerEnPatron()
        shadowOf(activite.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(activite.getSystemService(NotificationManager::class.java))
        regle.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(NotificationSms.gezeALEcran)
        NotificationSms.annoncer(activite, PrevenirSms.Texte("1 SMS à ranger", "Flooz : 5 000 F reçus", "1 opération"))
        assertTrue(notifications.allNotifications.isNotEmpty())
        regle.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(NotificationSms.gezeALEcran)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
