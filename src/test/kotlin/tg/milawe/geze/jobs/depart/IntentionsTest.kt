package tg.milawe.geze.jobs.depart

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.MainActivity
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.travail.RappelSoirWorker

/**
 * Tâches 3 à 6 : Gézé ouvert, une notification touchée lui remet son intention (onNewIntent,
 * l'activité étant singleTop) et l'écran demandé s'ouvre.
 */
class IntentionsTest : Depart() {

    private val fuseau = TimeZone.getDefault()

    @After
    fun rendreLeFuseau() = TimeZone.setDefault(fuseau)

    private fun intention(action: String) = Intent(activite, MainActivity::class.java).setAction(action)

    /**
     * L'écran d'accueil a laissé la place à [titre]. L'horloge des écrans est avancée à la main :
     * certains écrans animent sans fin et ne seraient jamais au repos.
     */
    private fun ouvert(titre: String) {
        regle.mainClock.autoAdvance = false
        val fin = System.currentTimeMillis() + 20_000
        while (!(present(titre) && !present("Bonjour Ama"))) {
            check(System.currentTimeMillis() < fin) { "« $titre » ne s'est pas ouvert" }
            regle.mainClock.advanceTimeBy(100)
        }
    }

    /**
     * Tâche 3 : le bilan du soir part à 20 h (le fuseau du téléphone posé pour qu'il y soit) ; sa
     * notification touchée ouvre l'analyse.
     */
    @Test
    fun job3_laNotificationDuBilanOuvreLAnalyse() {
        entrerEnPatron()
        shadowOf(activite.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        graphe.bilans.definirActif(RythmeBilan.QUOTIDIEN, true)
        TimeZone.setDefault(fuseauDuSoir())
        val resultat = runBlocking { TestListenableWorkerBuilder<RappelSoirWorker>(activite).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), resultat)
        val notification = shadowOf(activite.getSystemService(NotificationManager::class.java)).getNotification(424242)
        val touche = shadowOf(notification.contentIntent).savedIntent
        assertEquals("tg.milawe.geze.action.BILAN", touche.action)
        nouvelleIntention(touche)
        ouvert("Analyse")
    }

    /** Tâche 4 : « à ranger » ouvre les suggestions des SMS. */
    @Test
    fun job4_lIntentionARangerOuvreLesSuggestionsSms() {
        entrerEnPatron()
        nouvelleIntention(intention("tg.milawe.geze.A_RANGER"))
        ouvert("À ranger")
    }

    /** Tâche 5 : le rappel d'épargne ouvre l'épargne et retire sa notification. */
    @Test
    fun job5_leRappelDEpargneOuvreLEpargne() {
        entrerEnPatron()
        nouvelleIntention(intention("tg.milawe.geze.EPARGNE").putExtra("quoi", "liste"))
        ouvert("MON ÉPARGNE")
    }

    /** Tâche 6 : la notification de fin de forfait ouvre la sauvegarde en ligne. */
    @Test
    fun job6_laNotificationCloudOuvreLaSauvegardeEnLigne() {
        entrerEnPatron()
        nouvelleIntention(intention("tg.milawe.geze.SAUVEGARDE_EN_LIGNE"))
        ouvert("Demander le branchement")
        assertTrue(graphe.remontee.appairage() == null)
    }

    companion object {
        /** Un fuseau où il est à présent entre 21 h et 22 h. */
        fun fuseauDuSoir(): TimeZone {
            val heureUtc = ((System.currentTimeMillis() / 3_600_000L) % 24).toInt()
            var decalage = 21 - heureUtc
            if (decalage < -12) decalage += 24
            if (decalage > 14) decalage -= 24
            return TimeZone.getTimeZone(String.format("GMT%+03d:00", decalage))
        }
    }
}
