package tg.milawe.geze.jobs.parking

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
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
