package tg.milawe.geze.jobs.ventes

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import tg.milawe.geze.BancLocal
import tg.milawe.geze.entrerEnPatronDUneBoutique
import tg.milawe.geze.MainActivity
import tg.milawe.geze.appGraph
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.ui.GezeViewModel

/**
 * Le départ commun des ventes, du stock et du catalogue : le banc local tient lieu de serveur,
 * l'application démarre comme sur un téléphone neuf, l'accueil des nouveaux est passé comme le
 * patron d'une boutique ; le catalogue du test est posé par le graphe, puis tout se fait aux écrans.
 */
abstract class EnCaisse : BancLocal() {

    @get:Rule
    val regle = createAndroidComposeRule<MainActivity>()

    protected val graphe get() = regle.activity.appGraph

    /** Le modèle que tiennent les écrans de l'activité. */
    protected val vm get() = ViewModelProvider(regle.activity)[GezeViewModel::class.java]

    // Pendant un changement d'écran, la lecture de l'arbre peut échouer un instant : rien n'est vu.
    protected fun present(texte: String, exact: Boolean = true) = runCatching {
        regle.onAllNodes(hasText(texte, substring = !exact)).fetchSemanticsNodes().isNotEmpty()
    }.getOrDefault(false)

    protected fun presentDesc(desc: String) = runCatching {
        regle.onAllNodes(hasContentDescription(desc)).fetchSemanticsNodes().isNotEmpty()
    }.getOrDefault(false)

    protected fun attendre(texte: String, exact: Boolean = true) {
        // Faute de le voir venir, l'échec dit ce que l'écran montre.
        runCatching { regle.waitUntil(30_000) { present(texte, exact) } }
            .onFailure { throw AssertionError("« $texte » absent ; à l'écran : " + ecrit(), it) }
    }

    /** Les textes et descriptions de tous les nœuds affichés. */
    protected fun ecrit(): String =
        regle.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().flatMap { racine ->
            fun tous(n: androidx.compose.ui.semantics.SemanticsNode): List<androidx.compose.ui.semantics.SemanticsNode> =
                listOf(n) + n.children.flatMap { tous(it) }
            tous(racine)
        }.flatMap { n ->
            n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription).orEmpty()
        }.joinToString(" | ")

    protected fun attendreQue(condition: () -> Boolean) = regle.waitUntil(30_000, condition)

    /** Le champ de saisie qui suit l'étiquette [etiquette] (ordre de l'arbre) : sa valeur est remplacée. */
    protected fun remplir(etiquette: String, texte: String) {
        attendre(etiquette)
        val noeuds = regle.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().flatMap { racine ->
            fun tous(n: androidx.compose.ui.semantics.SemanticsNode): List<androidx.compose.ui.semantics.SemanticsNode> =
                listOf(n) + n.children.flatMap { tous(it) }
            tous(racine)
        }
        val champs = noeuds.filter { androidx.compose.ui.semantics.SemanticsActions.SetText in it.config }
        val apres = noeuds.drop(noeuds.indexOfFirst {
            it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().any { t -> t.text == etiquette }
        })
        val rang = champs.indexOf(apres.first { it in champs })
        regle.onAllNodes(hasSetTextAction())[rang].also { runCatching { it.performScrollTo() } }
            .performTextReplacement(texte)
    }

    protected fun toucher(texte: String, exact: Boolean = true) {
        runCatching { regle.waitUntil(30_000) { amener(hasText(texte, substring = !exact)) } }
            .onFailure { throw AssertionError("« $texte » absent ; à l'écran : " + ecrit(), it) }
        val noeud = regle.onAllNodes(hasText(texte, substring = !exact)).onFirst()
        // Dans une liste ou une rangée qui défile, le nœud est d'abord amené à l'écran.
        runCatching { noeud.performScrollTo() }
        noeud.performClick()
    }

    /** Amène à l'écran, dans une liste paresseuse qui défile, le nœud que [cible] désigne ; vrai s'il y est. */
    protected fun amener(cible: androidx.compose.ui.test.SemanticsMatcher): Boolean {
        fun vu() = runCatching { regle.onAllNodes(cible).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)
        if (!vu()) {
            val listes = runCatching { regle.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().size }.getOrDefault(0)
            for (i in 0 until listes) {
                runCatching { regle.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(cible) }
                if (vu()) break
            }
        }
        return vu()
    }

    protected fun amenerDesc(desc: String) = amener(hasContentDescription(desc))

    protected fun toucherDesc(desc: String) {
        regle.waitUntil(30_000) { amenerDesc(desc) }
        // Par l'action de clic du nœud : une liste qui se tasse encore ne détourne pas le toucher.
        val noeud = regle.onAllNodes(hasContentDescription(desc)).onFirst()
        if (androidx.compose.ui.semantics.SemanticsActions.OnClick in noeud.fetchSemanticsNode().config) {
            noeud.performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        } else {
            noeud.performClick()
        }
    }

    /** Le premier champ de saisie de l'écran ouvert. */
    protected fun saisir(texte: String): SemanticsNodeInteraction =
        regle.onAllNodes(hasSetTextAction()).onFirst().also { it.performTextInput(texte) }

    /** Le dernier champ de saisie : celui de la feuille ouverte par-dessus l'écran. */
    protected fun saisirDansLaFeuille(texte: String): SemanticsNodeInteraction =
        regle.onAllNodes(hasSetTextAction()).onLast().also { it.performTextInput(texte) }

    /** Passe l'accueil des nouveaux comme patron d'une boutique, jusqu'à l'écran d'accueil. */
    protected fun passerLAccueil(prenom: String = "Afi") {
        regle.entrerEnPatronDUneBoutique(prenom)
        attendre("Ventes")
    }

    /** Un article du catalogue, écrit par le graphe avec son premier comptage. */
    protected fun article(
        nom: String,
        prix: Long,
        stock: Int = 0,
        reference: String? = null,
        rayonId: String? = null,
        seuil: Int? = null,
    ): String {
        val id = "a-" + nom.lowercase().replace(' ', '-')
        val maintenant = System.currentTimeMillis()
        runBlocking {
            graphe.articles.creer(
                Article(
                    id = id, nom = nom, prix = prix, rayonId = rayonId, seuilAlerte = seuil,
                    reference = reference, creeLe = maintenant, modifieLe = maintenant,
                ),
                StockCalcule.premierComptage(id, stock, maintenant, null),
            )
        }
        return id
    }

    /** Un rayon du catalogue, écrit par le graphe. */
    protected fun rayon(nom: String): String {
        val id = "r-" + nom.lowercase()
        val maintenant = System.currentTimeMillis()
        runBlocking { graphe.catalogue.ajouterRayon(Rayon(id = id, nom = nom, creeLe = maintenant, modifieLe = maintenant)) }
        return id
    }

    /** Les articles du catalogue tels qu'écrits en base. */
    protected fun articles(): List<Article> = runBlocking { graphe.articles.observerTous().first() }

    /** Depuis l'onglet Ventes, une vente neuve ouverte. */
    protected fun nouvelleVente() {
        toucher("Ventes")
        toucher("Nouvelle vente")
        attendre("Article ou désignation…")
    }

    /** Dans la vente ouverte : cherche [recherche] et prend la suggestion [nom]. */
    protected fun ajouterAuPanier(recherche: String, nom: String) {
        saisir(recherche)
        attendre(nom)
        regle.onAllNodes(hasText(nom)).onFirst().performClick()
        attendreQue { vm.draftVente.value.lignes.any { it.designation == nom } }
    }

    /** Le panier encaissé comptant et la vente validée ; retour à la liste des ventes. */
    /** Au panier ouvert, un client neuf [nom] qui laisse son [numero] porte la vente. */
    protected fun clientNeuf(nom: String, numero: String) {
        toucher("Comptant ▾")
        saisirDansLaFeuille(nom)
        toucher("Nouveau : « $nom »")
        attendre("Nouveau client")
        saisirDansLaFeuille(numero)
        toucher("Enregistrer et continuer")
        attendre("$nom ▾")
    }

    protected fun encaisserEtValider() {
        val avant = runBlocking { graphe.ventes.observerToutes().first() }.size
        toucher("Encaisser ", exact = false)
        toucher("Valider")
        attendreQue { runBlocking { graphe.ventes.observerToutes().first() }.size > avant }
        attendreQue { amener(hasText("Nouvelle vente")) }
    }

    /** Une vente de [nom] faite de bout en bout, puis son ticket ouvert depuis la liste. */
    protected fun venteFaiteEtTicketOuvert(recherche: String, nom: String) {
        nouvelleVente()
        ajouterAuPanier(recherche, nom)
        encaisserEtValider()
        val vente = runBlocking { graphe.ventes.observerToutes().first() }.first()
        toucherDesc("Ticket ${vente.numero}")
        attendre("Le ticket")
    }

    protected fun toucherNomme(desc: String) = regle.onNodeWithContentDescription(desc).performClick()
}
