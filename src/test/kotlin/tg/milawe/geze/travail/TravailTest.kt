/*
 * Robolectric tests of background work: reminders, notifications and WorkManager jobs scheduled
 * through ctx.appGraph. Before each test, a test WorkManager with synchronous executors is
 * installed and notifications are allowed; after it, the default time zone is restored and the
 * WorkManager delegate is cleared. A test arms a job, then uses the test driver to mark its delay
 * or constraints as met, which runs the worker at once. Results are read from Robolectric's shadow
 * NotificationManager, polling when a worker finishes on another thread. ilEst moves the JVM
 * default zone so that the local hour fits the case under test.
 */
package tg.milawe.geze.travail

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.ListenableWorker
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.ZoneOffset
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.appGraph
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.Forfait
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.RythmeSauvegarde
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.ui.PrevenirSms

@RunWith(RobolectricTestRunner::class)
class TravailTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    /**
     * Getters, so each access reads the WorkManager installed by avant rather than one captured at
     * construction.
     */
    private val travaux get() = WorkManager.getInstance(ctx)
    /**
     * getTestDriver gives null unless the test WorkManager was initialised, which avant does
     * first.
     */
    private val pilote get() = WorkManagerTestInitHelper.getTestDriver(ctx)!!
    /**
     * Captured when JUnit creates the instance for each test, before any ilEst call, so apres can
     * put the process-wide zone back.
     */
    private val zoneAvant = java.util.TimeZone.getDefault()

    @Before fun avant() {
        // With synchronous executors, enqueuing and the driver's calls run the work on the calling
        // thread, and Unconfined starts coroutine workers there too.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx,
            Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor())
                .setWorkerCoroutineContext(Dispatchers.Unconfined).build(),
        )
        // Granted so that code checking POST_NOTIFICATIONS before posting finds it allowed.
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Le WorkManager de test est un statique : laissé en place, il servirait aux tests suivants avec l'application de celui-ci. */
    @After fun apres() {
        java.util.TimeZone.setDefault(zoneAvant)
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
    }

    /** Le fuseau où il est [heure] h en ce moment. */
    private fun ilEst(heure: Int) {
        val utc = Instant.fromEpochMilliseconds(maintenant()).toLocalDateTime(TimeZone.UTC).hour
        // Offset from UTC, kept in -12..+11: at 14 h UTC, asking for 19 gives floorMod(17, 24) -
        // 12 = 5, so UTC+5; asking for 15 at 22 h UTC gives floorMod(5, 24) - 12 = -7, so UTC-7.
        val decalage = Math.floorMod(heure - utc + 12, 24) - 12
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(ZoneOffset.ofHours(decalage)))
    }

    /**
     * Read in the current default zone, so after ilEst it gives that zone's date.
     */
    private fun aujourdhui() = Instant.fromEpochMilliseconds(maintenant()).toLocalDateTime(TimeZone.currentSystemDefault()).date

    private fun notification(id: Int): Notification? =
        shadowOf(ctx.getSystemService(NotificationManager::class.java)).getNotification(id)

    private fun titre(id: Int) = notification(id)?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /** Les workers suspendus sur Room finissent sur un autre fil : on attend la notification. */
    private fun attendre(condition: () -> Boolean) {
        // Up to 100 rounds of 50 ms, about 5 s; on timeout it returns quietly and the assertion
        // that follows fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /** Le travail en place sous ce nom, sinon le dernier fini. */
    private fun travail(nom: String): WorkInfo =
        travaux.getWorkInfosForUniqueWork(nom).get().let { l -> l.firstOrNull { !it.state.isFinished } ?: l.last() }

    @Test fun rappelEpargne_aLHeure_notifie_etPlusTardLEfface() {
        // 19 h is set before aujourdhui() so the objective's day and the reminder hour agree.
        ilEst(19)
        val jour = aujourdhui()
        runBlocking {
            ctx.appGraph.reglages.initialiser(Devise.XOF, "c1")
            ctx.appGraph.epargne.ecrireObjectif(
                Objectif(
                    id = "o1", nom = "Moto", dessin = "moto", cible = 100_000, creation = jour, fin = jour.plusJours(100),
                    rythme = Rythme.JOUR, montant = 1_000, serieDepuis = jour, lieu = LieuEpargne.TIRELIRE,
                    creeLe = 0, modifieLe = 0,
                ),
            )
        }
        RappelsEpargne.armer(ctx)
        // Marks the initial delay as elapsed, so the delayed reminder runs now instead of at its
        // planned time.
        pilote.setInitialDelayMet(travail("rappel-epargne-heure").id)
        attendre { notification(RappelsEpargne.ID) != null }
        assertTrue(titre(RappelsEpargne.ID)!!.contains("Moto"))

        // « Plus tard » passe par le récepteur déclaré dans le manifeste.
        notification(RappelsEpargne.ID)!!.actions.last().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notification(RappelsEpargne.ID))
    }

    @Test fun rappelDette_laVeille_notifieCeQuiResteDu() {
        val dette = Dette(
            id = "d1", sens = SensDette.ON_ME_DOIT, montantInitial = 5_000, motif = "Sacs de riz",
            echeanceMillis = maintenant() + 3 * 86_400_000L, rappels = setOf(1),
            dateMillis = maintenant(), creeLe = 0, modifieLe = 0,
        )
        runBlocking {
            ctx.appGraph.reglages.initialiser(Devise.XOF, "c1")
            ctx.appGraph.dettes.ajouter(dette)
        }
        ctx.appGraph.rappels.replanifier(dette)
        // The work is found by nomUnique("d1", 1) and the notification by the hash of
        // etiquette("d1"), so both must match what replanifier used.
        pilote.setInitialDelayMet(travail(nomUnique("d1", 1)).id)
        val id = etiquette("d1").hashCode()
        attendre { notification(id) != null }
        assertEquals("Gézé · Une échéance demain", titre(id))
        assertTrue(notification(id)!!.extras.getCharSequence(Notification.EXTRA_TEXT)!!.startsWith("Sacs de riz vous doit"))

        // Annulée : plus rien en attente.
        ctx.appGraph.rappels.annuler("d1")
        // Cancelled work counts as finished, and travail falls back to the last entry.
        assertTrue(travail(nomUnique("d1", 1)).state.isFinished)
    }

    @Test fun rappelCloud_dansLesQuinzeDerniersJours_uneSeuleFoisParFin() {
        // The end is 10 days away, inside the 15-day window, so planifier posts at once; the
        // assertion follows without any wait.
        val cloud = EtatCloud(soumis = true, forfait = Forfait.SOLO, fin = maintenant() + 10 * 86_400_000L)
        ctx.appGraph.rappelCloud.planifier(cloud, "Boutique")
        assertNotNull(notification(RappelsCloud.ID))
        assertTrue(titre(RappelsCloud.ID)!!.startsWith("Votre sauvegarde en ligne se termine"))

        ctx.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // The same end date a second time posts nothing, even after the first notification was
        // cleared.
        ctx.appGraph.rappelCloud.planifier(cloud, "Boutique")
        assertNull(notification(RappelsCloud.ID))
    }

    @Test fun rappelDuSoir_avant20hSeRecale_a20hNotifie() {
        ctx.appGraph.bilans.definirActif(RythmeBilan.QUOTIDIEN, true)
        ctx.appGraph.planRappelSoir.appliquer(true)
        ilEst(15)
        // At 15 h the worker runs but must not post; the same unique work is then run again at 21
        // h.
        pilote.setInitialDelayMet(travail("rappel-du-soir").id)
        assertNull(notification(idNotif(RythmeBilan.QUOTIDIEN)))

        ilEst(21)
        pilote.setInitialDelayMet(travail("rappel-du-soir").id)
        attendre { notification(idNotif(RythmeBilan.QUOTIDIEN)) != null }
        assertEquals("Rien de noté aujourd'hui", titre(idNotif(RythmeBilan.QUOTIDIEN)))
    }

    @Test fun notificationSms_ouvreARanger_etGezeALEcranLEfface() {
        NotificationSms.annoncer(ctx, PrevenirSms.Texte("Argent reçu · 2 000 F", "Ama · Toucher pour ranger", "Gézé · 1 opération à ranger"))
        val intention = shadowOf(notification(NotificationSms.ID)!!.contentIntent).savedIntent
        assertEquals("tg.milawe.geze.A_RANGER", intention.action)
        NotificationSms.effacer(ctx)
        assertNull(notification(NotificationSms.ID))
    }

    @Test fun veilleLicence_sansCompte_sArrete() {
        ctx.appGraph.planVeilleLicence.appliquer(true)
        // Running the job with no account makes it stop itself, which WorkManager reports as
        // CANCELLED.
        pilote.setAllConstraintsMet(travail("veille_licence").id)
        assertEquals(WorkInfo.State.CANCELLED, travail("veille_licence").state)
    }

    @Test fun remontee_armeeSiAppairee_etSonTourReussit() {
        ctx.appGraph.planRemontee.appliquer(true)
        assertEquals(WorkInfo.State.ENQUEUED, travail("remontee").state)
        // The worker is built and run directly, outside the WorkManager queue; doWork suspends,
        // hence runBlocking.
        val resultat = runBlocking { TestListenableWorkerBuilder<RemonteeWorker>(ctx).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), resultat)
        ctx.appGraph.planRemontee.appliquer(false)
        assertEquals(WorkInfo.State.CANCELLED, travail("remontee").state)
    }

    @Test fun sauvegardeAuto_repriseAuRetourDuReseau_tenteLaCopie() {
        val g = ctx.appGraph
        g.sauvegardeAuto.definirRythme(RythmeSauvegarde.QUOTIDIEN)
        // No provider for this authority is registered in the test, so the copy attempt is
        // expected to record a failure; that failure shows the resumed job ran.
        g.sauvegardeAuto.definirDossier("content://tg.exemple.nuage/tree/geze")
        g.planSauvegardeAuto.reprendreDesQueLeReseauRevient()
        assertNull(g.sauvegardeAuto.dernierEchec())
        pilote.setAllConstraintsMet(travail("sauvegarde-auto-reprise").id)
        attendre { g.sauvegardeAuto.dernierEchec() != null }
        assertNotNull(g.sauvegardeAuto.dernierEchec())
    }
}
