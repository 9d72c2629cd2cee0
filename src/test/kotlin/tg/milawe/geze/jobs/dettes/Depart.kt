package tg.milawe.geze.jobs.dettes

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import org.junit.Rule
import org.robolectric.shadows.ShadowToast
import tg.milawe.geze.BancLocal
import tg.milawe.geze.MainActivity
import tg.milawe.geze.appGraph
import tg.milawe.geze.ui.GezeViewModel

/**
 * Le départ commun des tâches de ce dossier : GezeApp et MainActivity démarrent comme sur un
 * téléphone neuf, le serveur de Gézé est le banc local, et l'accueil des nouveaux se passe en
 * touchant ses écrans comme le patron le ferait.
 */
abstract class Depart : BancLocal() {

    @get:Rule
    val regle = createAndroidComposeRule<MainActivity>()

    val graphe get() = regle.activity.appGraph

    /** Le modèle que l'écran tient (celui de l'activité). */
    val vm: GezeViewModel get() = ViewModelProvider(regle.activity)[GezeViewModel::class.java]

    fun present(texte: String, exact: Boolean = true) =
        regle.onAllNodes(hasText(texte, substring = !exact)).fetchSemanticsNodes().isNotEmpty()

    fun attendre(texte: String, exact: Boolean = true) = regle.waitUntil(30_000) { present(texte, exact) }

    fun attendreQue(condition: () -> Boolean) = regle.waitUntil(30_000, condition)

    /** Le nœud au texte donné (le premier s'il y en a plusieurs), amené à l'écran. */
    fun noeud(texte: String, exact: Boolean = true): SemanticsNodeInteraction {
        // Une liste paresseuse ne compose que ce qui est à l'écran : on la fait défiler jusqu'au texte.
        regle.waitForIdle()
        if (!present(texte, exact)) {
            val listes = regle.onAllNodes(hasScrollToNodeAction())
            repeat(listes.fetchSemanticsNodes().size) { i ->
                if (!present(texte, exact)) runCatching { listes[i].performScrollToNode(hasText(texte, substring = !exact)) }
            }
        }
        attendre(texte, exact)
        return regle.onAllNodes(hasText(texte, substring = !exact)).onFirst()
    }

    fun toucher(texte: String, exact: Boolean = true) {
        val n = noeud(texte, exact)
        runCatching { n.performScrollTo() }
        n.performClick()
        regle.waitForIdle()
    }

    /** Un bouton-icône, par son libellé (clicNomme). */
    fun toucherIcone(libelle: String) {
        regle.waitForIdle()
        if (regle.onAllNodes(hasContentDescription(libelle, substring = true)).fetchSemanticsNodes().isEmpty()) {
            val listes = regle.onAllNodes(hasScrollToNodeAction())
            repeat(listes.fetchSemanticsNodes().size) { i ->
                runCatching { listes[i].performScrollToNode(hasContentDescription(libelle, substring = true)) }
            }
        }
        regle.waitUntil(30_000) { regle.onAllNodes(hasContentDescription(libelle, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        regle.onAllNodes(hasContentDescription(libelle, substring = true)).onFirst().performClick()
        regle.waitForIdle()
    }

    /** Un élément qui ne se nomme que par l'action de son clic (onClickLabel). */
    fun toucherAction(libelle: String) {
        val m = SemanticsMatcher("clic « $libelle »") { it.config.getOrNull(SemanticsActions.OnClick)?.label == libelle }
        regle.waitUntil(30_000) { regle.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        regle.onAllNodes(m)[0].apply { runCatching { performScrollTo() } }.performClick()
        regle.waitForIdle()
    }

    /**
     * Tape [texte] dans le champ dont l'étiquette est [etiquette] : l'étiquette dans le champ, sinon
     * le premier champ posé sous elle.
     */
    fun taper(etiquette: String, texte: String) {
        attendre(etiquette, exact = false)
        val dedans = regle.onAllNodes(hasSetTextAction().and(hasText(etiquette, substring = true)))
        val champ = if (dedans.fetchSemanticsNodes().isNotEmpty()) dedans[0] else {
            val haut = regle.onAllNodes(hasText(etiquette, substring = true)).fetchSemanticsNodes().first().boundsInRoot.top
            val champs = regle.onAllNodes(hasSetTextAction())
            val rang = champs.fetchSemanticsNodes().withIndex()
                .filter { it.value.boundsInRoot.top >= haut }.minBy { it.value.boundsInRoot.top }.index
            champs[rang]
        }
        runCatching { champ.performScrollTo() }
        champ.performTextInput(texte)
        regle.waitForIdle()
    }

    fun dernierMessage(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * L'accueil des nouveaux, passé comme le patron : son téléphone, « plus tard » pour Google,
     * le prénom, l'[activite] (« Personnel », « Boutique », « Parking ») et la devise proposée ;
     * puis l'écran d'accueil attendu.
     */
    fun passerLAccueil(activite: String = "Personnel", prenom: String = "Afi") {
        attendre("Bienvenue dans Gézé")
        toucher("Le téléphone du patron")
        toucher("Continuer")
        toucher("Plus tard")
        toucher("Continuer")
        regle.onNode(hasSetTextAction()).performTextInput(prenom)
        toucher("Continuer")
        toucher(activite)
        toucher("Continuer")
        toucher("Commencer")
        attendre("Accueil")
        regle.waitUntil(30_000) { !present("Bienvenue dans Gézé") }
        // Les réglages écrits, le compte par défaut lu : la saisie est prête.
        attendreQue { vm.reglages.value != null && vm.accueil.value.comptes.isNotEmpty() }
    }

    /**
     * Note une opération depuis le « + » de la barre : [montant], [pour] quoi, et, si [pret],
     * un prêt à [personne] ; l'écran se referme sur l'onglet d'où il s'est ouvert.
     */
    fun noter(montant: String, pour: String, entree: Boolean = false, personne: String? = null, pret: Boolean = false) {
        toucherIcone("Ajouter")
        attendre("Nouvelle opération")
        if (entree) toucher("Entrée")
        taper("Montant", montant)
        taper("Pour quoi ?", pour)
        if (personne != null) {
            taper("Chercher ou ajouter une personne", personne)
            toucher("Ajouter")
            attendre("$personne  ✕")
        }
        // L'interrupteur « C'est un prêt » (ou « un emprunt ») est le premier de la page.
        if (pret) regle.onAllNodes(isToggleable())[0].apply { runCatching { performScrollTo() } }.performClick()
        toucher("Enregistrer")
        regle.waitUntil(30_000) { !present("Nouvelle opération") }
    }
}

private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]
