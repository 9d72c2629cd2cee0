package tg.milawe.geze.stubs

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tg.milawe.geze.data.ClientRemontee
import tg.milawe.geze.data.SauvegardeJson
import tg.milawe.geze.depots.ResultatAppairage
import tg.milawe.geze.depots.ResultatCompte
import tg.milawe.geze.depots.ResultatDemande
import tg.milawe.geze.depots.ResultatDescente
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.ResultatInvitation
import tg.milawe.geze.depots.ResultatNouvelles
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.depots.ResultatSonde
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.LotRemontee
import tg.milawe.geze.domain.ReponseDemande
import tg.milawe.geze.domain.Serveur
import tg.milawe.geze.domain.Vente

@RunWith(RobolectricTestRunner::class)
class ServeurLocalTest {
    private val serveur = ServeurLocal().demarrer().also { System.setProperty("geze.serveur", it.adresse) }

    @After
    fun fin() {
        serveur.arreter()
        System.clearProperty("geze.serveur")
    }

    @Test
    fun `le patron se fait brancher, invite un poste, remonte une vente que le poste descend`() {
        val patron = ClientRemontee(Serveur.adresse, null)
        val secret = (patron.demanderAppairage("111", "Chez Awa", Activite.BOUTIQUE.name) as ResultatDemande.Posee).secret
        assertEquals(ReponseDemande.EN_ATTENTE, (patron.nouvellesDemande("111", secret) as ResultatNouvelles.Su).etat)
        serveur.trancher("111", accepter = true)
        val (etat, _, _, apparie) = patron.nouvellesDemande("111", secret) as ResultatNouvelles.Su
        assertEquals(ReponseDemande.ACCEPTEE, etat)
        val branche = ClientRemontee(Serveur.adresse, apparie!!.jeton)

        val invitation = branche.inviterPoste() as ResultatInvitation.Ouverte
        val poste = ClientRemontee(Serveur.adresse, null).rejoindre(invitation.defi, "222", Activite.BOUTIQUE) as ResultatAppairage.Apparie
        assertEquals(ResultatSonde.Entre("222"), branche.sonderInvitation(invitation.defi, invitation.secret))
        assertEquals(apparie.boutiqueId, poste.boutiqueId)

        val vente = Vente(id = "v1", numero = 1, creeLe = 1_000, modifieLe = 1_000)
        val ligne = LigneVente(id = "l1", venteId = "v1", designation = "Savon", quantite = 2, prixUnitaire = 500, creeLe = 1_000, modifieLe = 1_000)
        val lot = LotRemontee(Devise.XOF, emptyList(), emptyList(), emptyList(), emptyList(), listOf(vente), listOf(ligne),
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), 1_000)
        val accuse = (branche.envoyer(lot, apparie.boutiqueId, 2_000, "Chez Awa", "Africa/Lome", "", "") as ResultatEnvoi.Recu).accuse
        assertEquals(1_000L, accuse.curseurAttendu)
        assertEquals(2, accuse.rangees)

        val descente = ClientRemontee(Serveur.adresse, poste.jeton).descendre(0) as ResultatDescente.Recue
        assertEquals(listOf(vente), SauvegardeJson.lire(descente.contenu!!)!!.ventes)
        assertEquals(ResultatDescente.Recue(null, descente.curseur), ClientRemontee(Serveur.adresse, poste.jeton).descendre(descente.curseur))
        val restauree = SauvegardeJson.lire((branche.restaurer() as ResultatRestauration.Recue).sauvegarde)!!
        assertEquals(listOf(ligne), restauree.lignesVente)
        assertEquals("Chez Awa", restauree.nomBoutique)
    }

    @Test
    fun `les licences sont toujours refusees et un telephone retire perd sa place`() {
        val client = ClientRemontee(Serveur.adresse, null)
        assertEquals(403, (client.compte("111", GoogleLocal.jeton(), false) as ResultatCompte.Refuse).code)
        assertTrue(client.appairer("GZ-CODE") is ResultatAppairage.Refuse)
        assertTrue(ClientRemontee(Serveur.adresse, "inconnu").restaurer().let { it is ResultatRestauration.Refuse && it.code == 401 })
    }
}
