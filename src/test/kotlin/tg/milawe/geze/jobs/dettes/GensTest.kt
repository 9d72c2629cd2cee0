package tg.milawe.geze.jobs.dettes

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Personne

/**
 * Tâches 68, 70 et 71 : les clients de la boutique, les personnes du carnet, les catégories.
 * L'écran est celui d'un téléphone courant : sur le petit écran par défaut de Robolectric, les portes
 * de l'accueil passent sous la barre des onglets, et les toucher touche l'onglet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GensTest : Depart() {

    private fun personnes(): List<Personne> =
        runBlocking { graphe.personnes.observerToutes().first() }.filter { it.supprimeLe == null }
    private fun categories(): List<Categorie> = runBlocking { graphe.categories.observerToutes().first() }
    private fun archivees(): List<Categorie> = runBlocking { graphe.categories.observerArchivees().first() }

    /** Le répertoire du téléphone : un seul contact, Ama, et son numéro. */
    class Repertoire : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(p ?: arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER))
                .apply { addRow(arrayOf("Ama", "+228 90 11 22 33")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** Deux clients au carnet de la boutique : Kofi (avec numéro) et Afiwa (sans). */
    private fun deuxClients() {
        val t = System.currentTimeMillis()
        runBlocking {
            graphe.personnes.ajouter(Personne("p-kofi", "Kofi", t, t, telephone = "90112233", activite = Activite.BOUTIQUE))
            graphe.personnes.ajouter(Personne("p-afiwa", "Afiwa", t, t, activite = Activite.BOUTIQUE))
        }
    }

    @Test fun job68_lesClientsSeCherchentSeFiltrentEtLeurFicheSOuvre() {
        passerLAccueil("Boutique")
        deuxClients()
        toucher("Clients")
        attendre("2 au carnet")
        attendre("Afiwa")
        // Le filtre « Avec numéro » écarte Afiwa.
        toucher("Avec numéro", exact = false)
        regle.waitUntil(10_000) { !present("Afiwa") }
        toucher("Tous", exact = false)
        attendre("Afiwa")
        // La recherche.
        taper("Chercher un client", "kof")
        regle.waitUntil(10_000) { !present("Afiwa") }
        toucher("Kofi")
        attendre("Ses achats")
        attendre("90112233")
        attendreQue { vm.clients.value.fiches.map { it.nom } == listOf("Kofi") }
    }

    @Test fun job70_unePersonnePriseDansLesContactsSAppelleDepuisSaFiche() {
        Robolectric.setupContentProvider(Repertoire::class.java, ContactsContract.AUTHORITY)
        passerLAccueil("Personnel")
        toucher("Personnes")
        toucherIcone("Ajouter une personne")
        attendre("Son nom")
        toucher("Prendre dans mes contacts")
        val ombre = shadowOf(regle.activity)
        val choix = ombre.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, choix.intent.action)
        ombre.receiveResult(
            choix.intent, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")),
        )
        attendre("Ama")
        toucher("Enregistrer")
        attendreQue { personnes().any { it.nom == "Ama" } }
        assertEquals("+228 90 11 22 33", personnes().single { it.nom == "Ama" }.telephone)

        toucher("Ama")
        toucher("Appeler")
        val appel = generateSequence { ombre.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL }
        assertEquals("tel:+22890112233", appel?.data.toString())
    }

    @Test fun job71_uneCategorieCreeeRenommeeArchiveePuisReactivee() {
        passerLAccueil("Personnel")
        toucher("Catégories")
        toucherIcone("Nouvelle catégorie")
        taper("Nom", "Essence moto")
        toucher("Enregistrer")
        attendreQue { categories().any { it.nom == "Essence moto" } }
        val id = categories().single { it.nom == "Essence moto" }.id

        toucherIcone("Essence moto")
        toucher("Renommer")
        regle.onAllNodes(hasSetTextAction())[0].performTextReplacement("Carburant moto")
        toucher("Enregistrer")
        attendreQue { categories().any { it.id == id && it.nom == "Carburant moto" } }

        // Renommée, sa fiche reste ouverte.
        toucher("Archiver")
        attendreQue { archivees().any { it.id == id } }
        toucherIcone("Réactiver Carburant moto")
        attendreQue { categories().any { it.id == id } && archivees().none { it.id == id } }
    }

    /** Les erreurs que l'écran arrête : un nom de catégorie déjà pris, un client sans nom. */
    @Test fun uneCategorieEnDoubleEtUnClientSansNomSontRefuses() {
        passerLAccueil("Personnel")
        toucher("Catégories")
        toucherIcone("Nouvelle catégorie")
        taper("Nom", "Loyer maison")
        toucher("Enregistrer")
        attendreQue { categories().count { it.nom == "Loyer maison" } == 1 }
        toucherIcone("Nouvelle catégorie")
        taper("Nom", "loyer maison")
        toucher("Enregistrer")
        attendre("existe déjà", exact = false)
        assertEquals(1, categories().count { it.nom.equals("Loyer maison", ignoreCase = true) })
        assertTrue(vm.creerClient("  ", "90000000").not())
    }
}
