/*
 * Drives debts in the personal notebook through the screens. A loan noted from the plus button
 * becomes a debt plus its creating operation. Its sheet is then opened, partly repaid, corrected,
 * deleted, shared and given a reminder. ouvrirLePretAKofi runs onboarding, notes a 5 000 loan to
 * one person, opens that debt's sheet and returns the stored debt. Assertions read the debt and
 * operation flows as snapshots polled by attendreQue. The reminder test swaps in a synchronous
 * test WorkManager, which travauxRendus clears after each test.
 */
package tg.milawe.geze.jobs.dettes

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.SensDette

/** Tâches 47–55 : les dettes du carnet personnel, depuis le départ de l'application. */
@RunWith(RobolectricTestRunner::class)
class DettesTest : Depart() {

    /**
     * Each call takes one emission of the repository flow as a snapshot.
     */
    private fun dettes(): List<Dette> = runBlocking { graphe.dettes.observerToutes().first() }
    private fun operations(): List<Operation> = runBlocking { graphe.operations.observerToutes().first() }

    /** Le carnet ouvert, un prêt de 5 000 à Kofi noté, puis la fiche de cette dette ouverte. */
    private fun ouvrirLePretAKofi(): Dette {
        passerLAccueil("Personnel")
        // pret flips the first toggle, and personne adds the other party before saving.
        noter("5000", "Sacs de riz", personne = "Kofi", pret = true)
        attendreQue { dettes().isNotEmpty() }
        toucher("Dettes")
        toucher("Kofi")
        attendre("Détail de la dette")
        // single() also proves that the note produced only one debt.
        return dettes().single()
    }

    @Test fun job54_unPretNoteDepuisLePlus_creeLaDetteEtSonOperation() {
        passerLAccueil("Personnel")
        noter("5000", "Sacs de riz", personne = "Kofi", pret = true)
        attendreQue { dettes().isNotEmpty() && operations().isNotEmpty() }
        val dette = dettes().single()
        // An outgoing amount marked as a loan becomes a debt owed to the user, ON_ME_DOIT, for the
        // full 5 000.
        assertEquals(SensDette.ON_ME_DOIT, dette.sens)
        assertEquals(5_000L, dette.montantInitial)
        assertEquals("Sacs de riz", dette.motif)
        val op = operations().single()
        // The operation links back to the debt with the CREATION role.
        assertEquals(dette.id, op.detteId)
        assertEquals(RoleDette.CREATION, op.roleDette)
    }

    @Test fun job47_laListeDesDettesMontreLePretEtLeTotal() {
        passerLAccueil("Personnel")
        toucher("Dettes")
        // Before any loan the list shows its empty message; after one, it shows the name and the
        // total heading.
        attendre("Aucune dette pour l'instant.", exact = false)
        noter("3000", "Avance", personne = "Ama", pret = true)
        toucher("Dettes")
        attendre("Ama")
        assertTrue(present("AU TOTAL, ON VOUS DOIT"))
    }

    @Test fun job48_laFicheDUneDetteSOuvreEtSeReferme() {
        ouvrirLePretAKofi()
        assertTrue(present("RESTE À RÉGLER"))
        toucherIcone("Revenir")
        attendre("AU TOTAL, ON VOUS DOIT")
    }

    @Test fun job49_unRemboursementPartielEstEnregistre() {
        val dette = ouvrirLePretAKofi()
        toucher("Enregistrer un remboursement")
        attendre("Ce que Kofi rend")
        // Repays 2 000 of 5 000; the "Il restera" preview must appear before saving.
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("2000")
        attendre("Il restera", exact = false)
        toucher("Enregistrer le remboursement")
        // The repayment is a separate operation tied to the debt with the role REMBOURSEMENT.
        attendreQue { operations().any { it.detteId == dette.id && it.roleDette == RoleDette.REMBOURSEMENT } }
        assertEquals(2_000L, operations().single { it.roleDette == RoleDette.REMBOURSEMENT }.montant)
    }

    @Test fun job50_corrigerLeMontantDeDepart() {
        val dette = ouvrirLePretAKofi()
        toucherIcone("Corriger la dette")
        attendre("Montant de départ")
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("6000")
        toucher("Enregistrer les corrections")
        attendreQue { dettes().single().montantInitial == 6_000L }
        // The correction keeps the same debt id rather than creating a new debt.
        assertEquals(dette.id, dettes().single().id)
    }

    @Test fun job50_uneDatePreciseOuvreLeCalendrierQuandUneEcheanceEstDejaPosee() {
        // L'échéance posée à une semaine, « Une date précise » ouvre encore le calendrier.
        ouvrirLePretAKofi()
        toucherIcone("Corriger la dette")
        toucher("Pas d'échéance")
        toucher("Dans une semaine")
        // The due-date row is found by its click label; with a date already set, "Une date
        // précise" must still open the calendar.
        toucherAction("Échéance")
        toucher("Une date précise")
        attendre("DATE DE REMBOURSEMENT")
    }

    @Test fun job52_supprimerLaDetteEtSesMouvements() {
        val dette = ouvrirLePretAKofi()
        toucher("Supprimer cette dette")
        attendre("Supprimer la dette et tous ses mouvements ?")
        toucher("Supprimer")
        attendreQue { dettes().none { it.id == dette.id } }
        // Both the debt and every operation linked to it disappear.
        attendreQue { operations().none { it.detteId == dette.id } }
    }

    @Test fun job53_relancerOuvreLePartageAvecLeMessage() {
        ouvrirLePretAKofi()
        toucher("Relancer")
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The started activity may be recorded on the activity's shadow or on the application's,
        // so both are checked.
        val lance = shadowOf(regle.activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, lance.action)
        @Suppress("DEPRECATION")
        val envoi = lance.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envoi.action)
        // A chooser wraps a SEND intent whose text names the borrower.
        assertTrue(envoi.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Kofi"))
    }

    /** Le WorkManager de test (tâche 55) est un statique : il ne doit pas servir aux tests suivants. */
    @After fun travauxRendus() = androidx.work.impl.WorkManagerImpl.setDelegate(null)

    @Test fun job55_uneEcheanceAvecRappelPlanifieEtNotifieLaVeille() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        // Must run before the app schedules work: synchronous executors and an unconfined
        // dispatcher make work run on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx,
            Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor())
                .setWorkerCoroutineContext(Dispatchers.Unconfined).build(),
        )
        // The notification permission is granted up front so the reminder can post its
        // notification.
        shadowOf(ctx).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val dette = ouvrirLePretAKofi()
        toucherIcone("Corriger la dette")
        toucher("Pas d'échéance")
        toucher("Dans une semaine")
        // The first toggle on the correction sheet turns on the reminder, which is stored as the
        // set {1}.
        regle.onAllNodes(isToggleable())[0].performClick()
        toucher("Enregistrer les corrections")
        attendreQue { dettes().single().rappels == setOf(1) }

        // Le rappel de la veille attend sous son nom ; son heure venue, la notification le dit.
        val travaux = WorkManager.getInstance(ctx)
        // The unique work name combines the debt id and the reminder value 1.
        val nom = "rappel-${dette.id}-1"
        attendreQue { travaux.getWorkInfosForUniqueWork(nom).get().any { it.state == WorkInfo.State.ENQUEUED } }
        val travail = travaux.getWorkInfosForUniqueWork(nom).get().first()
        // Marking the initial delay as met runs the enqueued work at once instead of waiting.
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setInitialDelayMet(travail.id)
        val notifications = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        // The notification id is the hash code of "dette-" plus the debt id, computed the same way
        // here.
        attendreQue { notifications.getNotification("dette-${dette.id}".hashCode()) != null }
        val texte = notifications.getNotification("dette-${dette.id}".hashCode())
            .extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        assertTrue(texte, texte.startsWith("Kofi vous doit"))
    }
}
