package tg.milawe.geze.jobs.dettes

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.shadows.ShadowDialog
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsActions
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.domain.Packs
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.SensDette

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
        regle.waitUntil(30_000) { !present("Afiwa") }
        toucher("Tous", exact = false)
        attendre("Afiwa")
        // La recherche.
        taper("Chercher un client", "kof")
        regle.waitUntil(30_000) { !present("Afiwa") }
        toucher("Kofi")
        attendre("Ses achats")
        attendre("90112233")
        attendreQue { vm.clients.value.fiches.map { it.nom } == listOf("Kofi") }
    }

    /**
     * Tâche 69 : deux clients créés par « Nouveau client », l'un renommé depuis sa fiche, puis
     * les deux choisis d'un appui long et supprimés ensemble.
     */
    @Test fun job69_desClientsCreesModifiesPuisSupprimesEnLot() {
        passerLAccueil("Boutique")
        toucher("Clients")
        dialogueClient("Nouveau client", "Yao", "90445566")
        attendre("1 au carnet")
        dialogueClient("Nouveau client", "Kossi")
        attendre("2 au carnet")
        assertEquals("90445566", personnes().single { it.nom == "Yao" }.telephone)
        assertEquals(null, personnes().single { it.nom == "Kossi" }.telephone)

        toucher("Yao")
        dialogueClient("Modifier", "Yao Mensah")
        attendre("Yao Mensah")
        attendreQue { personnes().any { it.nom == "Yao Mensah" && it.telephone == "90445566" } }

        noeud("Yao Mensah").performTouchInput { longClick() }
        toucher("Kossi")
        toucher("Supprimer 2")
        attendreQue { personnes().none { it.nom == "Yao Mensah" || it.nom == "Kossi" } }
        attendre("0 au carnet")
    }

    /**
     * Le dialogue d'un client, ouvert par le bouton [ouvrir] : son champ « Nom » y prend le focus,
     * et une fois un nom tapé, la règle le dit occupé pour toujours (« pending measure/layout » :
     * la fenêtre du dialogue n'est plus remesurée sous Robolectric ; aucun état n'y change, rien
     * ne s'y recompose). Toute recherche de nœud attend ce repos ; le dialogue se mène donc
     * l'horloge tenue, par les actions de ses nœuds pris dans l'arbre de sa fenêtre. Le [nom]
     * remplace celui du champ, le [telephone] s'ajoute.
     */
    private fun dialogueClient(ouvrir: String, nom: String, telephone: String = "") {
        val bouton = regle.onAllNodes(hasText(ouvrir).or(hasContentDescription(ouvrir)))
        regle.waitUntil(10_000) { bouton.fetchSemanticsNodes().isNotEmpty() }
        val clic = bouton[0].fetchSemanticsNode().config[SemanticsActions.OnClick]
        val pas = { repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); regle.mainClock.advanceTimeBy(16) } }
        regle.mainClock.autoAdvance = false
        try {
            clic.action!!.invoke()
            pas()
            val champs = noeudsDuDialogue().filter { SemanticsActions.SetText in it.config }
            champs[0].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(nom))
            if (telephone.isNotEmpty()) champs[1].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(telephone))
            pas()
            noeudsDuDialogue().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Enregistrer" } == true }
                .config[SemanticsActions.OnClick].action!!.invoke()
            pas()
        } finally {
            regle.mainClock.autoAdvance = true
        }
    }

    /** Les nœuds (fusionnés) de la fenêtre du dernier dialogue ouvert. */
    private fun noeudsDuDialogue(): List<SemanticsNode> {
        val vues = generateSequence(listOf<View>(ShadowDialog.getLatestDialog().window!!.decorView)) { niveau ->
            niveau.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null }
        }.flatten()
        return vues.filterIsInstance<ViewRootForTest>().first().semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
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

    /**
     * Tâche 72 : le pack « Construction » ajouté depuis le profil, puis retiré. Le profil a deux
     * « Ajouter » : celui de la photo (plus haut) et celui du pack ; on touche celui du pack.
     */
    @Test fun job72_lePackConstructionSAjoutePuisSeRetireDuProfil() {
        passerLAccueil("Personnel")
        toucherIcone("Ouvrir le menu")
        toucher("Mon profil")
        toucherAction("Catégories métier")
        val duPack = hasText("Ajouter").and(hasText("Photo").not())
        regle.waitUntil(30_000) { regle.onAllNodes(duPack).fetchSemanticsNodes().isNotEmpty() }
        regle.onAllNodes(duPack)[0].performScrollTo().performClick()
        attendreQue { Packs.aCreer(PackActivite.CONSTRUCTION, categories()).isEmpty() }
        assertEquals(8, categories().count { it.nom in Packs.categories(PackActivite.CONSTRUCTION).map { m -> m.nom } })
        toucher("Retirer")
        attendreQue { archivees().count { it.nom == "Ciment" || it.nom == "Sable" } == 2 }
        assertTrue(categories().none { it.nom == "Ciment" })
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

    /**
     * Les refus sur lesquels repose la tâche 69 : un client qui doit encore ne se supprime ni en
     * lot (l'autre part, et l'écran dit combien sont gardés) ni depuis sa fiche ; un client ne
     * prend pas le nom d'un autre, même écrit autrement.
     */
    @Test fun unClientQuiDoitEncoreEstGardeEtUnNomDejaPorteEstRefuse() {
        passerLAccueil("Boutique")
        deuxClients()
        val t = System.currentTimeMillis()
        runBlocking {
            graphe.dettes.ajouter(
                Dette("d-kofi", SensDette.ON_ME_DOIT, 5_000, personneId = "p-kofi", motif = "Riz", dateMillis = t, creeLe = t, modifieLe = t),
            )
        }
        toucher("Clients")
        attendreQue { vm.clients.value.fiches.any { it.nom == "Kofi" && !it.aJour } }
        assertFalse(vm.modifierClient("p-afiwa", " KOFI ", ""))

        noeud("Kofi").performTouchInput { longClick() }
        toucher("Afiwa")
        toucher("Supprimer 2")
        attendreQue { personnes().none { it.id == "p-afiwa" } }
        assertEquals("1 supprimé(s), 1 gardé(s) : ils ont encore des crédits ou des achats", dernierMessage())

        toucher("Kofi")
        toucher("Supprimer")
        attendreQue { dernierMessage()?.startsWith("Kofi ne peut pas être supprimé") == true }
        assertTrue(personnes().any { it.id == "p-kofi" })
    }
}
