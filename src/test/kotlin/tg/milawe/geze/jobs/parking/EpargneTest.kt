package tg.milawe.geze.jobs.parking

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tg.milawe.geze.MainActivity
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.travail.RappelsEpargne
import tg.milawe.geze.ui.formatMontant

/**
 * Les travaux de l'épargne (JOBS.md §I), chacun depuis le départ : l'accueil passé pour un
 * carnet personnel, puis « Épargne » sur l'écran d'accueil. Les objectifs dont un test a besoin
 * sont bâtis par [Epargne.creer] et écrits dans le graphe, comme l'écran de création le fait.
 */
@RunWith(RobolectricTestRunner::class)
class EpargneTest {

    @get:Rule(order = 0)
    val banc = BancParking()

    @get:Rule(order = 1)
    val regle = createAndroidComposeRule<MainActivity>()

    private fun objectif(
        nom: String, cible: Long = 120_000, deja: Long = 0, depuis: Int = 0, rythme: Rythme = Rythme.SEMAINE,
        cadenas: Boolean = false, temoin: Pair<String, String>? = null,
    ): Objectif {
        val creation = aujourdHui().moinsJours(depuis)
        val o = Epargne.creer(
            id = "obj-$nom", nom = nom, dessin = "moto", cible = cible, deja = deja, creation = creation,
            fin = creation.plusJours(180), rythme = rythme, lieu = LieuEpargne.PORTEFEUILLE, compteId = null,
            cadenas = cadenas, temoinNom = temoin?.first, temoinNumero = temoin?.second,
            maintenant = System.currentTimeMillis(),
        )!!
        runBlocking { graphe.epargne.ecrireObjectif(o) }
        return o
    }

    private val ctx get() = ApplicationProvider.getApplicationContext<Application>()
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))
    private val zoneAvant = java.util.TimeZone.getDefault()

    /** Le fuseau et le WorkManager de test (tâche 91) sont des statiques : rendus aux tests suivants. */
    @After fun rendre() {
        java.util.TimeZone.setDefault(zoneAvant)
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
    }

    /**
     * Attend [condition] en laissant courir le fil principal : ce qu'on y poste (la fin d'une écriture du
     * modèle, un toast, un récepteur) n'y passe pas tant que l'horloge tenue seule avance.
     */
    private fun attendreSurLeFil(condition: () -> Boolean) =
        regle.attendreQue { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** Le fuseau où il est [heure] h en ce moment (comme TravailTest). */
    private fun ilEst(heure: Int) {
        val utc = java.time.Instant.now().atZone(java.time.ZoneOffset.UTC).hour
        val decalage = Math.floorMod(heure - utc + 12, 24) - 12
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(decalage)))
    }

    private fun objectifs() = runBlocking { graphe.epargne.observerObjectifs().first() }

    /** L'accueil passé, l'épargne ouverte ; [nom] touché s'il est donné (sa fiche, où paraît [attendu]). */
    private fun alEpargne(nom: String? = null, attendu: String = "PROCHAINE ÉTAPE") {
        regle.passerLAccueil("Personnel")
        regle.toucher("Épargne")
        if (nom != null) {
            // Le premier nœud à son nom : la carte de « Mes objectifs », qui ouvre sa fiche.
            regle.attendre(nom)
            regle.cliquer(regle.onAllNodes(hasText(nom)).onFirst())
            regle.poser()
            regle.attendre(attendu)
        }
    }

    // 83
    @Test
    fun job83_mesObjectifsSontListes() {
        objectif("Ma moto")
        objectif("Terrain pour maman")
        alEpargne()
        regle.attendre("MES OBJECTIFS")
        regle.attendre("Ma moto")
        regle.attendre("Terrain pour maman")
    }

    // 83 : sur l'écran d'accueil, la carte « Mon épargne » range les objectifs l'un sous l'autre.
    @Test
    fun job83_lAccueilMontreLesObjectifsLUnSousLAutre() {
        objectif("Ma moto")
        objectif("Terrain pour maman")
        regle.passerLAccueil("Personnel")
        regle.attendre("MON ÉPARGNE")
        regle.attendre("Terrain pour maman")
        fun haut(nom: String) = regle.onAllNodes(hasText(nom)).onFirst().fetchSemanticsNode().positionInRoot.y
        assertTrue(haut("Ma moto") != haut("Terrain pour maman"))
    }

    // 84
    @Test
    fun job84_unObjectifSeCreeAvecSonRythmeEtSonRappel() {
        alEpargne()
        regle.toucher("Créer mon premier objectif")
        regle.attendre("Pour quoi épargnes-tu ?")
        regle.attendre("Ma moto")
        regle.taperDans("Ma moto", "Ma moto rouge")
        regle.toucher("Continuer")
        regle.attendre("Combien, et pour quand ?")
        regle.taper("120000")
        regle.toucher("Continuer")
        regle.attendre("À quel rythme ?")
        regle.toucher("Continuer")
        regle.toucher("Créer mon objectif")
        regle.attendre("PROCHAINE ÉTAPE")
        val cree = objectifs().single()
        assertEquals("Ma moto rouge", cree.nom)
        assertEquals(120_000L, cree.cible)
        assertEquals(Rythme.SEMAINE, cree.rythme)
        assertEquals(true, graphe.rappelsEpargne.tous()[cree.id]?.actif)
    }

    // 85
    @Test
    fun job85_laFicheDUnObjectifSOuvre() {
        objectif("Ma moto", deja = 20_000)
        alEpargne("Ma moto")
        regle.attendre("C'est fait, je l'ai mis de côté")
        regle.attendre("Reprendre de l'argent")
    }

    // 86
    @Test
    fun job86_unVersementEstNote() {
        val o = objectif("Ma moto")
        alEpargne("Ma moto")
        regle.toucher("C'est fait, je l'ai mis de côté")
        regle.attendre("Combien as-tu épargné ?")
        regle.toucherContenant("J'ai épargné ")
        regle.attendre("C'est noté")
        regle.attendreQue {
            runBlocking { graphe.epargne.observerVersements().first() }.any { it.objectifId == o.id && it.montant == o.montant }
        }
    }

    // 87
    @Test
    fun job87_reprendreSousCadenasPrevientLeTemoinSurWhatsApp() {
        val o = objectif("Ma moto", deja = 20_000, cadenas = true, temoin = "Kossi" to "22890112233")
        alEpargne("Ma moto", "Reprendre de l'argent")
        regle.toucher("Reprendre de l'argent")
        regle.taper("5000")
        val tenir = hasContentDescription("Appuie 2 secondes pour reprendre", substring = true)
        regle.attendreQue { regle.onAllNodes(tenir).fetchSemanticsNodes().isNotEmpty() }
        regle.onNode(tenir).performSemanticsAction(SemanticsActions.OnClick)
        regle.toucher("Ouvrir WhatsApp")
        val intention = shadowOf(regle.activity).nextStartedActivity
        assertTrue(intention.data.toString().startsWith("https://wa.me/22890112233"))
        regle.attendreQue {
            runBlocking { graphe.epargne.observerVersements().first() }.any { it.objectifId == o.id && it.montant == -5_000L }
        }
    }

    // 88
    @Test
    fun job88_unObjectifAtteintSeFeteEtSePartage() {
        val o = objectif("Ma moto", cible = 100_000, deja = 50_000)
        runBlocking { graphe.epargne.ecrireObjectif(o.copy(deja = 100_000)) }
        alEpargne("Ma moto", "Le fêter ✦")
        regle.toucher("Le fêter ✦")
        regle.attendre("TU AS TENU !")
        regle.toucher("Partager ma réussite")
        val intention = shadowOf(regle.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, intention.action)
        val partage = intention.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(partage.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Ma moto"))
    }

    // 89
    @Test
    fun job89_unObjectifEnRetardSeRattrapeOuSeRepousse() {
        val moto = objectif("Ma moto", depuis = 70)
        val terrain = objectif("Terrain", depuis = 70)
        val zone = kotlinx.datetime.TimeZone.currentSystemDefault()
        val retard = Epargne.retard(terrain, emptyList(), aujourdHui(), zone)!!
        /** Sur la fiche ouverte, le lien du retard ; la [posture] choisie dans la liste, puis validée. */
        fun choisir(posture: String) {
            regle.toucher("Rattraper ou repousser : choisis comment tu continues.")
            // Rien ne se valide sans un choix.
            regle.attendre("Choisis d'abord")
            // La liste s'ouvre dans une fenêtre à part (Popup) : l'horloge tenue avance jusqu'à ce qu'elle paraisse.
            regle.toucher("Choisir…")
            regle.toucher(posture)
            regle.toucher("Valider")
        }
        /** Le petit message (un toast) qui confirme le choix. */
        fun confirme(debut: String) = attendreSurLeFil { ShadowToast.getTextOfLatestToast()?.startsWith(debut) == true }
        alEpargne("Ma moto")
        choisir("Rattraper sur 3 semaines")
        confirme("C'est noté : ")
        assertEquals(Epargne.retard(moto, emptyList(), aujourdHui(), zone)!!.rattrapage, objectifs().first { it.id == moto.id }.rattrapage)
        regle.toucher("Revenir")
        regle.attendre("Terrain")
        regle.cliquer(regle.onAllNodes(hasText("Terrain")).onFirst())
        regle.attendre("PROCHAINE ÉTAPE")
        choisir("Repousser la date")
        confirme("C'est noté : ta nouvelle date est le ")
        assertEquals(retard.nouvelleFin, objectifs().first { it.id == terrain.id }.fin)
        assertTrue(retard.nouvelleFin > terrain.fin)
    }

    /** Tâche 89, la date de fin passée : rattraper n'a plus de sens, seule la nouvelle date est proposée. */
    @Test
    fun job89_apresLaFinSeulRepousserEstPropose() {
        objectif("Ma moto", depuis = 200)
        alEpargne("Ma moto")
        regle.toucher("Rattraper ou repousser : choisis comment tu continues.")
        regle.toucher("Choisir…")
        regle.attendre("Repousser la date")
        assertTrue(regle.onAllNodes(hasText("Rattraper sur 3 semaines")).fetchSemanticsNodes().isEmpty())
    }

    // 91
    /**
     * Tâche 91. GezeApp arme le tour de chaque heure dès le départ, avant que le test ne puisse poser
     * le WorkManager de test : le test le pose puis arme comme GezeApp.onCreate, à 19 h (le rappel
     * par défaut est à 18 h, trois heures durant). « Plus tard » passe par le récepteur du manifeste.
     */
    @Test
    fun job91_leRappelDEpargneNotifieEtPlusTardLEfface() {
        ilEst(19)
        val o = objectif("Ma moto", rythme = Rythme.JOUR)
        alEpargne()
        regle.attendre("Ma moto")
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx,
            Configuration.Builder().setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor())
                .setWorkerCoroutineContext(Dispatchers.Unconfined).build(),
        )
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        RappelsEpargne.armer(ctx)
        val travail = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("rappel-epargne-heure").get().single()
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setInitialDelayMet(travail.id)
        attendreSurLeFil { notifications.getNotification(RappelsEpargne.ID) != null }
        val rappel = notifications.getNotification(RappelsEpargne.ID)
        val devise = runBlocking { graphe.reglages.observer().first() }?.devise ?: Devise.XOF
        assertEquals("epargne", rappel.channelId)
        assertTrue(rappel.extras.getCharSequence(Notification.EXTRA_TITLE)!!.contains("moto"))
        assertTrue(rappel.extras.getCharSequence(Notification.EXTRA_TEXT)!!.contains(formatMontant(o.montant, devise)))
        assertEquals(listOf("Épargner", "Plus tard"), rappel.actions.map { it.title.toString() })
        // « Épargner » rouvre Gézé sur le versement de cet objectif (l'intention EPARGNE, tâche 5).
        val epargner = shadowOf(rappel.actions.first().actionIntent).savedIntent
        assertEquals(RappelsEpargne.ACTION, epargner.action)
        assertEquals(o.id to RappelsEpargne.QUOI_VERSER, epargner.getStringExtra(RappelsEpargne.EXTRA_OBJECTIF) to epargner.getStringExtra(RappelsEpargne.EXTRA_QUOI))
        rappel.actions.last().actionIntent.send()
        attendreSurLeFil { notifications.getNotification(RappelsEpargne.ID) == null }
        // Plus tard n'a rien versé.
        assertTrue(runBlocking { graphe.epargne.observerVersements().first() }.none { it.objectifId == o.id })
    }

    // 90
    @Test
    fun job90_unObjectifSeSupprime() {
        objectif("Ma moto")
        alEpargne("Ma moto")
        regle.toucher("Supprimer")
        regle.attendre("Garder")
        regle.toucher("Supprimer")
        regle.attendreQue { objectifs().none { it.supprimeLe == null } }
    }

}
