package tg.milawe.geze.jobs.depart

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tg.milawe.geze.allerAuPrenomDuPatron
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.formatMontant

/**
 * Tâches 9, 11 et 16 : l'accueil des nouveaux avec la photo, l'écran d'accueil qui montre ce qui
 * est noté, la calculatrice ouverte depuis l'accueil.
 */
class AccueilTest : Depart() {

    /**
     * Tâche 9 : le rôle, la photo choisie dans le téléphone, le prénom, l'activité et la devise ;
     * un prénom vide ne laisse pas avancer.
     */
    @Test
    fun job9_laccueilDesNouveauxAvecLaPhoto() {
        regle.allerAuPrenomDuPatron()
        // Sans prénom, « Continuer » ne mène nulle part.
        toucher("Continuer")
        assertTrue(present("Comment vous appelez-vous ?"))
        toucherNomme("Ajouter une photo")
        choisirUnePhoto()
        attendreQue { regle.onAllNodes(androidx.compose.ui.test.hasContentDescription("Changer la photo")).fetchSemanticsNodes().isNotEmpty() }
        toucher("Continuer")
        regle.onNode(hasSetTextAction()).performTextInput("  Yao   Mensah ")
        toucher("Continuer")
        toucher("Parking")
        toucher("Continuer")
        toucher("EUR (€)")
        toucher("Commencer")
        attendre("Bonjour Yao Mensah")
        attendreQue { runBlocking { graphe.reglages.observer().first() }?.devise == Devise.EUR }
        assertEquals("Yao Mensah", graphe.profil.lireNom())
        assertTrue(graphe.profil.chargerPhoto() != null)
        assertEquals(RoleAppareil.PATRON, graphe.activite.lireRole())
        assertEquals(Activite.PARKING, graphe.activite.lire())
    }

    /**
     * Tâche 9, l'étape Google : la question se pose une fois l'identifiant client lu ; « Relier mon compte Google »
     * va jusqu'au refus du serveur de licences, puis « Plus tard » mène au prénom.
     */
    @Test
    fun job9_lEtapeGoogleJusquAuRefus() {
        connexionGoogleDuBanc(activite)
        toucher("Le téléphone du patron")
        toucher("Continuer")
        toucher("Relier mon compte Google")
        attendre("Ce serveur ne délivre pas de licence.")
        toucher("Plus tard")
        toucher("Continuer")
        attendre("Comment vous appelez-vous ?")
    }

    /** Tâche 11 : l'écran d'accueil salue le patron et montre l'opération notée, avec son montant. */
    @Test
    fun job11_lecranDAccueilMontreCeQuiEstNote() {
        entrerEnPatron()
        attendre("Bonjour Ama")
        // Une sortie notée dans la caisse de la boutique : l'accueil la montre dans sa liste.
        noter("Loyer", TypeOperation.SORTIE, 7500)
        defiler("Loyer")
        attendre(formatMontant(7500, Devise.XOF, avecSymbole = false), sousChaine = true)
    }

    /** Tâche 16 : la calculatrice, ouverte par la porte « Calcul » de l'accueil ; la division par zéro est refusée. */
    @Test
    fun job16_laCalculatrice() {
        entrerEnPatron()
        toucher("Calcul")
        attendre("AC")
        for (t in listOf("1", "2", "Multiplier", "3", "Égale")) toucherNomme(t)
        attendre("36")
        for (t in listOf("AC", "5", "Diviser", "0", "Égale")) toucherNomme(t)
        attendre("On ne divise pas par zéro")
    }
}
