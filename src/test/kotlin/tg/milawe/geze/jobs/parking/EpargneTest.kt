package tg.milawe.geze.jobs.parking

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.MainActivity
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.LieuEpargne
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.ReglageRappel
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.travail.RappelEpargneWorker
import tg.milawe.geze.travail.RappelsEpargne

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

    private fun objectifs() = runBlocking { graphe.epargne.observerObjectifs().first() }

    /** L'accueil passé, l'épargne ouverte ; [nom] touché s'il est donné (sa fiche). */
    private fun alEpargne(nom: String? = null) {
        regle.passerLAccueil("Personnel")
        regle.toucher("Épargne")
        if (nom != null) {
            regle.toucher(nom)
            regle.attendre("PROCHAINE ÉTAPE")
        }
    }

    // 83
    @Test
    fun mesObjectifsSontListes() {
        objectif("Ma moto")
        objectif("Terrain pour maman")
        alEpargne()
        regle.attendre("MES OBJECTIFS")
        regle.attendre("Ma moto")
        regle.attendre("Terrain pour maman")
    }

    // 84
    @Test
    fun unObjectifSeCreeAvecSonRythmeEtSonRappel() {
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
    fun laFicheDUnObjectifSOuvre() {
        objectif("Ma moto", deja = 20_000)
        alEpargne("Ma moto")
        regle.attendre("C'est fait, je l'ai mis de côté")
        regle.attendre("Reprendre de l'argent")
    }

    // 86
    @Test
    fun unVersementEstNote() {
        val o = objectif("Ma moto")
        alEpargne("Ma moto")
        regle.toucher("C'est fait, je l'ai mis de côté")
        regle.attendre("Combien as-tu épargné ?")
        regle.toucherContenant("J'ai épargné ")
        regle.attendre("C'est noté")
        regle.waitUntil(10_000) {
            runBlocking { graphe.epargne.observerVersements().first() }.any { it.objectifId == o.id && it.montant == o.montant }
        }
    }

    // 87
    @Test
    fun reprendreSousCadenasPrevientLeTemoinSurWhatsApp() {
        val o = objectif("Ma moto", deja = 20_000, cadenas = true, temoin = "Kossi" to "22890112233")
        alEpargne("Ma moto")
        regle.toucher("Reprendre de l'argent")
        regle.taper("5000")
        val tenir = hasContentDescription("Appuie 2 secondes pour reprendre", substring = true)
        regle.waitUntil(10_000) { regle.onAllNodes(tenir).fetchSemanticsNodes().isNotEmpty() }
        regle.onNode(tenir).performSemanticsAction(SemanticsActions.OnClick)
        regle.toucher("Ouvrir WhatsApp")
        val intention = shadowOf(regle.activity).nextStartedActivity
        assertTrue(intention.data.toString().startsWith("https://wa.me/22890112233"))
        regle.waitUntil(10_000) {
            runBlocking { graphe.epargne.observerVersements().first() }.any { it.objectifId == o.id && it.montant == -5_000L }
        }
    }

    // 88
    @Test
    fun unObjectifAtteintSeFeteEtSePartage() {
        val o = objectif("Ma moto", cible = 100_000, deja = 50_000)
        runBlocking { graphe.epargne.ecrireObjectif(o.copy(deja = 100_000)) }
        alEpargne("Ma moto")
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
    fun unObjectifEnRetardSeRepousse() {
        val o = objectif("Ma moto", depuis = 60)
        alEpargne("Ma moto")
        regle.toucher("Choisir comment continuer")
        regle.attendre("LA DATE NE TIENT PLUS")
        regle.toucher("Choisir…")
        regle.toucher("Repousser la date")
        regle.toucher("Valider")
        regle.waitUntil(10_000) { objectifs().single().fin > o.fin }
    }

    // 90
    @Test
    fun unObjectifSeSupprime() {
        objectif("Ma moto")
        alEpargne("Ma moto")
        regle.toucher("Supprimer")
        regle.attendre("Garder")
        regle.toucher("Supprimer")
        regle.waitUntil(10_000) { objectifs().none { it.supprimeLe == null } }
    }

    // 91
    @Test
    fun leRappelDeLHeureEpargnerOuPlusTard() {
        regle.passerLAccueil("Personnel")
        val o = objectif("Ma moto", rythme = Rythme.JOUR)
        graphe.rappelsEpargne.ecrire(o.id, ReglageRappel(true, null, java.time.LocalTime.now().hour))
        val app = regle.activity.application
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        runBlocking { TestListenableWorkerBuilder<RappelEpargneWorker>(app).build().doWork() }

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val rappel = notifications.getNotification(RappelsEpargne.ID)
        assertNotNull(rappel)
        assertEquals(listOf("Épargner", "Plus tard"), rappel.actions.map { it.title.toString() })
        // « Épargner » ouvre le versement de l'objectif.
        val epargner = shadowOf(rappel.actions[0].actionIntent).savedIntent
        regle.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(regle.activity, epargner) }
        regle.attendre("Combien as-tu épargné ?")
        // « Plus tard » retire la notification.
        rappel.actions[1].actionIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(notifications.getNotification(RappelsEpargne.ID))
    }
}
