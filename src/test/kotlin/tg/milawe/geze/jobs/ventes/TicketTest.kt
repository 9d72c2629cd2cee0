/*
 * Exercises the sale ticket end to end. Sales are either made through the screens (new sale, cart,
 * cash, validate) or seeded directly through graphe.ventes. The tests then drive the ticket list,
 * receipt preview, cancellation, return, SMS and share actions. Outcomes are checked against the
 * sales repository, the view model's stock, and the intents the activity starts, which are
 * captured through Robolectric's shadow of the activity.
 */
package tg.milawe.geze.jobs.ventes

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Vente

/** Les tâches du ticket (26, 28–34) : la vente écrite, revue, annulée, rendue et envoyée. */
@RunWith(RobolectricTestRunner::class)
class TicketTest : EnCaisse() {

    /**
     * One snapshot of the repository flow, not a live view; callers re-read it after each action.
     */
    private fun ventes() = runBlocking { graphe.ventes.observerToutes().first() }

    private fun stockDe(nom: String) = vm.catalogueEntier.value.firstOrNull { it.nom == nom }?.stock

    /** La prochaine activité que l'application a demandé d'ouvrir (partage, SMS…). */
    private fun demandee(): Intent {
        var i: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so successive calls
        // yield successive launches, first the SMS and then the chooser.
        runCatching { attendreQue { shadowOf(regle.activity).nextStartedActivity?.also { i = it } != null } }
            .onFailure { throw AssertionError("rien d'ouvert ; à l'écran : " + ecrit(), it) }
        return i!!
    }

    /** Une vente de Savon payée comptant par un client neuf qui laisse son numéro. */
    private fun venteAKofi() {
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        // The client's number typed here is the one the SMS address must carry later.
        clientNeuf("Kofi", "90112233")
        encaisserEtValider()
    }

    @Test
    fun t26_uneVenteComptantSEnregistreEtBaisseLeStock() {
        passerLAccueil()
        article("Savon", 500, stock = 5)
        nouvelleVente()
        ajouterAuPanier("Sav", "Savon")
        encaisserEtValider()
        // The first sale of a new install is numbered 1; its stock then drops from 5 to 4.
        assertEquals(1, ventes().single().numero)
        attendreQue { stockDe("Savon") == 4 }
        attendreQue { amenerDesc("Ticket 1") }
    }

    @Test
    fun t28_laListeDesVentesSeChercheParArticle() {
        passerLAccueil()
        val t = System.currentTimeMillis()
        runBlocking {
            // Seeds v0 and v1 numbered 1 and 2, lines without an article id, so only the
            // designation distinguishes them.
            listOf("Savon", "Riz").forEachIndexed { i, nom ->
                graphe.ventes.ajouter(
                    Vente(id = "v$i", numero = i + 1, creeLe = t, modifieLe = t),
                    listOf(LigneVente("l$i", "v$i", nom, 1, 500, null, t, t)),
                )
            }
        }
        toucher("Ventes")
        attendreQue { amenerDesc("Ticket 1") && amenerDesc("Ticket 2") }
        toucherDesc("Rechercher")
        saisir("Riz")
        // Searching Riz must hide ticket 1, whose only line is Savon.
        attendreQue { !amenerDesc("Ticket 1") }
        assertTrue(amenerDesc("Ticket 2"))
    }

    @Test
    fun t29_leTicketSOuvreEtMontreSonRecu() {
        passerLAccueil()
        article("Savon", 500, stock = 5)
        venteFaiteEtTicketOuvert("Sav", "Savon")
        attendre("Savon", exact = false)
        toucher("A5 · demi-feuille")
        // Either outcome ends the wait, so a missing preview fails on the assertion below instead
        // of by timeout.
        attendreQue { presentDesc("Aperçu du reçu A5 · demi-feuille") || present("Aperçu indisponible.") }
        assertTrue(presentDesc("Aperçu du reçu A5 · demi-feuille"))
    }

    @Test
    fun t30_uneVenteAnnuleeRendSonStock() {
        passerLAccueil()
        article("Savon", 500, stock = 5)
        venteFaiteEtTicketOuvert("Sav", "Savon")
        attendreQue { stockDe("Savon") == 4 }
        toucher("Annuler cette vente")
        toucher("Confirmer")
        // The cancelled sale no longer appears in the repository's list, and its unit returns: 4 →
        // 5.
        attendreQue { ventes().isEmpty() }
        attendreQue { stockDe("Savon") == 5 }
    }

    @Test
    fun t31_unArticleRenduRevientAuStock() {
        passerLAccueil()
        article("Savon", 500, stock = 5)
        venteFaiteEtTicketOuvert("Sav", "Savon")
        attendreQue { stockDe("Savon") == 4 }
        toucher("Rendre des articles")
        // One tap puts one Savon in the return, so the button reads Rendre 500 followed by more
        // text, hence the substring match.
        toucherDesc("Un Savon de plus")
        toucher("Rendre 500", exact = false)
        attendreQue { stockDe("Savon") == 5 }
        attendre("Revoir le ticket")
    }

    @Test
    fun t32_leTicketPartParSmsEtParLaFeuilleDePartage() {
        passerLAccueil()
        article("Savon", 500, stock = 5)
        venteAKofi()
        toucherDesc("Ticket ${ventes().single().numero}")
        toucher("SMS")
        val sms = demandee()
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // The SMS address starts with smsto:+ and still contains the digits typed, so the number
        // is written with a leading plus.
        assertTrue(sms.data.toString(), sms.data.toString().startsWith("smsto:+") && "90112233" in sms.data.toString())
        assertTrue(sms.getStringExtra("sms_body").orEmpty().isNotBlank())
        toucher("Autre…")
        val partage = demandee()
        assertEquals(Intent.ACTION_CHOOSER, partage.action)
        // The chooser wraps the actual send intent under EXTRA_INTENT; the receipt text travels in
        // that inner intent.
        val texte = partage.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertTrue(texte, texte.orEmpty().contains("Savon"))
    }

    @Test
    fun t33_leRecuPartEnImageParLeFournisseurDeFichiers() {
        passerLAccueil()
        article("Savon", 500, stock = 5)
        venteFaiteEtTicketOuvert("Sav", "Savon")
        toucher("A5 · demi-feuille")
        toucher("Envoyer le reçu")
        toucher("Image")
        val partage = demandee()
        assertEquals(Intent.ACTION_CHOOSER, partage.action)
        val envoi = partage.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", envoi.type)
        val uri = envoi.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared as a content URI from the app's file provider rather than as a raw
        // file path.
        assertEquals("tg.milawe.geze.fichiers", uri.authority)
        // Le fichier partagé : dans le cache de l'application, sous le nom du reçu.
        val fichier = java.io.File(regle.activity.cacheDir, "exports").listFiles()!!.single()
        assertTrue(uri.toString().endsWith(fichier.name))
        // Bytes 1 to 3 of any PNG file are the ASCII letters PNG of its signature.
        assertEquals("PNG", String(fichier.readBytes(), 1, 3))
    }

    @Test
    fun t34_lesAchatsDUnClientSeVoientDepuisSaFiche() {
        passerLAccueil()
        article("Savon", 500, stock = 5)
        val t = System.currentTimeMillis()
        runBlocking {
            // An unrelated sale numbered 99 with no client, to check it stays out of Kofi's
            // purchases.
            graphe.ventes.ajouter(
                Vente(id = "v-autre", numero = 99, creeLe = t, modifieLe = t),
                listOf(LigneVente("l-autre", "v-autre", "Riz", 1, 800, null, t, t)),
            )
        }
        venteAKofi()
        // Kofi's sale is the only one not numbered 99.
        val deKofi = ventes().single { it.numero != 99 }.numero
        attendreQue { amenerDesc("Ticket 99") }
        toucherDesc("Clients")
        // L'écran des ventes quitté (le ticket y porte aussi le nom du client).
        attendreQue { !present("Nouvelle vente") }
        toucher("Kofi")
        toucher("Ses achats")
        // The client's purchases must show Kofi's ticket and not ticket 99; on failure the current
        // sales search text is reported with the screen.
        runCatching { attendreQue { amenerDesc("Ticket $deKofi") && !amenerDesc("Ticket 99") } }
            .onFailure { throw AssertionError(vm.ventesEtat.value.recherche + " ; " + ecrit(), it) }
    }
}
