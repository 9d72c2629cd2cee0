package tg.milawe.geze.jobs.equipe

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import tg.milawe.geze.BancLocal
import tg.milawe.geze.allerAuPrenomDuPatron
import tg.milawe.geze.finirLAccueil
import tg.milawe.geze.MainActivity
import tg.milawe.geze.appGraph

/**
 * Le départ commun des tâches de l'équipe, du suivi, du compte et de la sauvegarde : le banc
 * local tient lieu de serveur, l'application démarre comme sur un téléphone neuf et l'accueil
 * des nouveaux est passé comme le patron d'une boutique ; [ouvrirReglage] mène ensuite à une
 * page des réglages par le menu de l'accueil.
 */
abstract class EnBoutique : BancLocal() {

    @get:Rule
    val regle = createAndroidComposeRule<MainActivity>()

    protected val graphe get() = regle.activity.appGraph

    protected fun present(texte: String, exact: Boolean = true) =
        regle.onAllNodes(hasText(texte, substring = !exact)).fetchSemanticsNodes().isNotEmpty()

    protected fun attendre(texte: String, exact: Boolean = true) = attendreQue("« $texte »") { present(texte, exact) }

    protected fun attendreQue(condition: () -> Boolean) = attendreQue("la condition", condition)

    /** Attend [condition] ; sinon l'échec dit ce que l'écran montrait. */
    private fun attendreQue(quoi: String, condition: () -> Boolean) {
        try {
            regle.waitUntil(30_000, condition)
        } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
            throw AssertionError("$quoi n'est pas venu ; l'écran montre : ${textes()}", e)
        }
    }

    /** Les textes de l'écran, de haut en bas. */
    protected fun textes(): List<String> = regle.onAllNodes(
        androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.Text),
        useUnmergedTree = true,
    ).fetchSemanticsNodes().flatMap { n -> n.config[androidx.compose.ui.semantics.SemanticsProperties.Text].map { it.text } }

    protected fun toucher(texte: String) {
        attendre(texte)
        val noeud = regle.onNodeWithText(texte)
        runCatching { noeud.performScrollTo() }
        noeud.performClick()
    }

    /** Passe l'accueil des nouveaux comme patron, d'une boutique sans autre [activite], jusqu'à l'écran d'accueil. */
    protected fun passerLAccueil(prenom: String = "Afi", activite: String? = null) {
        regle.allerAuPrenomDuPatron()
        regle.finirLAccueil(prenom, activite)
        regle.waitUntil(30_000) {
            regle.onAllNodes(androidx.compose.ui.test.hasContentDescription("Ouvrir le menu"))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Le modèle de l'activité, celui que ses écrans tiennent (pour lire ce qu'un appareil photo lirait). */
    protected val modele get() = androidx.lifecycle.ViewModelProvider(regle.activity)[tg.milawe.geze.ui.GezeViewModel::class.java]

    /**
     * Branche ce téléphone au banc par « Sauvegarde en ligne et suivi » : la demande part, le banc
     * l'accepte comme Gézé à la main, puis « Venir aux nouvelles ».
     */
    protected fun brancher(boutique: String = "Chez Afi") {
        ouvrirReglage("Sauvegarde en ligne et suivi")
        attendre("Demander le branchement")
        regle.onNode(hasSetTextAction()).performScrollTo().performTextInput(boutique)
        toucher("Demander le branchement")
        attendre("Venir aux nouvelles")
        serveur.trancher(graphe.licence.numeroAppareil(), accepter = true)
        toucher("Venir aux nouvelles")
        attendreQue { graphe.remontee.appairage() != null }
        attendre("Débrancher ce téléphone")
    }

    /** Depuis l'accueil : le menu, puis la page des réglages nommée [titre]. */
    protected fun ouvrirReglage(titre: String) {
        regle.onNodeWithContentDescription("Ouvrir le menu").performClick()
        attendre("Chercher un réglage")
        toucher(titre)
    }
}
