package tg.milawe.geze.jobs.depart

import android.app.KeyguardManager
import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import tg.milawe.geze.domain.Devise

/**
 * Tâches 15, 143 et 146 : la page des réglages et sa recherche, le profil (nom, photo, devise),
 * le verrouillage (verrou du téléphone, montants masqués, captures bloquées).
 */
class ReglagesTest : Depart() {

    private fun reglages() = runBlocking { graphe.reglages.observer().first() }

    /** Tâche 15 : le thème se règle sur la page ; la recherche mène à la page trouvée, ou dit « rien ». */
    @Test
    fun job15_laPageDesReglagesEtSaRecherche() {
        entrerEnPatron()
        ouvrirReglage("Thème")
        toucher("Sombre")
        attendreQue { reglages()?.modeSombre == true }
        // La loupe : un mot sans réglage, puis un mot qui en trouve un.
        toucher("Chercher un réglage")
        attendre("Rechercher dans les réglages")
        regle.onNode(hasSetTextAction()).performTextInput("zzz")
        attendre("Rien pour « zzz »")
        regle.onNode(hasSetTextAction()).performTextReplacement("papier")
        toucherNomme("Imprimante")
        attendre("Autoriser le Bluetooth")
    }

    /** Tâche 143 : le profil change le prénom, la photo (sélecteur d'Android) et la devise. */
    @Test
    fun job143_leProfilChangeNomPhotoEtDevise() {
        entrerEnPatron()
        ouvrirReglage("Mon profil")
        toucher("Nom")
        regle.onNode(hasSetTextAction()).performTextReplacement("Kofi")
        attendreQue { graphe.profil.lireNom() == "Kofi" }
        toucher("Photo")
        choisirUnePhoto()
        attendre("Changer")
        assertTrue(graphe.profil.chargerPhoto() != null)
        toucher("Devise")
        toucher("EUR")
        attendreQue { reglages()?.devise == Devise.EUR }
    }

    /**
     * Tâche 146 : avec un code sur le téléphone, le verrou s'allume et les montants se masquent ;
     * la fenêtre refuse les captures ; après une longue absence, Gézé se verrouille au retour.
     */
    @Test
    fun job146_leVerrouLesMontantsEtLesCaptures() {
        shadowOf(activite.application.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        entrerEnPatron()
        assertTrue(activite.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        ouvrirReglage("Verrouillage")
        attendre("Les captures d'écran de Gézé sont bloquées.")
        assertTrue("verrou du téléphone", modele.verrouTelephoneDisponible())
        regle.onAllNodes(isToggleable())[0].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        attendreQue { graphe.verrou.actif() }
        regle.onAllNodes(isToggleable())[1].performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        attendreQue { reglages()?.montantsMasques == true }
        // Une absence plus longue que la grâce : au retour, le verrou est demandé.
        regle.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        regle.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        attendreQue { modele.verrouille.value }
        assertEquals(true, modele.verrouActif.value)
    }
}
