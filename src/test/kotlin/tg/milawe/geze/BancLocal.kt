package tg.milawe.geze

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Before
import org.robolectric.shadows.ShadowServiceManager
import tg.milawe.geze.stubs.FournisseurGoogleLocal
import tg.milawe.geze.stubs.ServeurLocal

/**
 * Le banc commun des tests qui démarrent l'application : le serveur de Gézé est le banc local,
 * posé avant le lancement de l'activité (les champs de cette classe passent avant la règle de la
 * sous-classe) et arrêté après le test ; les racines de partage repartent à neuf avant chaque test.
 */
abstract class BancLocal {

    protected val serveur: ServeurLocal = ServeurLocal().demarrer().also { System.setProperty("geze.serveur", it.adresse) }

    @Before
    fun partageNeuf() = racinesDePartageNeuves()

    @After
    fun arreterLeBanc() {
        serveur.arreter()
        System.clearProperty("geze.serveur")
    }

    /**
     * La connexion Google du banc : le fournisseur de stubs/ répond aux demandes de Credential Manager, comme
     * Play services sur un téléphone sans service d'identifiants du système (celui de Robolectric ne répond jamais).
     */
    protected fun connexionGoogleDuBanc(activite: Context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        FournisseurGoogleLocal.inscrire(activite)
    }
}

/**
 * L'accueil des nouveaux jusqu'au prénom : le téléphone du patron, puis l'étape Google laissée pour plus tard (elle se
 * pose une fois l'identifiant client lu, parfois un instant après le rôle).
 */
fun ComposeTestRule.allerAuPrenomDuPatron() {
    fun present(texte: String) = onAllNodes(hasText(texte)).fetchSemanticsNodes().isNotEmpty()
    waitUntil(30_000) { present("Bienvenue dans Gézé") }
    onNodeWithText("Le téléphone du patron").performClick()
    onNodeWithText("Continuer").performClick()
    waitUntil(30_000) { present("Plus tard") }
    onNodeWithText("Plus tard").performClick()
    onNodeWithText("Continuer").performClick()
    waitUntil(30_000) { present("Comment vous appelez-vous ?") }
}

/**
 * Le prénom tapé, puis l'[activite] touchée par son nom, ou sans elle celle proposée (une boutique), et la devise
 * proposée (les francs CFA), jusqu'à la sortie de l'accueil des nouveaux.
 */
fun ComposeTestRule.finirLAccueil(prenom: String, activite: String? = null) {
    onNode(hasSetTextAction()).performTextInput(prenom)
    onNodeWithText("Continuer").performClick()
    activite?.let { onNodeWithText(it).performClick() }
    onNodeWithText("Continuer").performClick()
    onNodeWithText("Commencer").performClick()
    waitUntil(30_000) { onAllNodes(hasText("Bienvenue dans Gézé")).fetchSemanticsNodes().isEmpty() }
}

/** L'accueil des nouveaux passé comme le patron d'une boutique. */
fun ComposeTestRule.entrerEnPatronDUneBoutique(prenom: String) {
    allerAuPrenomDuPatron()
    finirLAccueil(prenom)
}
