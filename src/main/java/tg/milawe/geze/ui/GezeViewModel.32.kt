package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.AlerteStock
import tg.milawe.geze.domain.AlertesVues
import tg.milawe.geze.domain.Articles
import tg.milawe.geze.domain.Clients
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.RefusCorrection
import tg.milawe.geze.domain.ResultatCorrection
import tg.milawe.geze.domain.Stock
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.domain.TriArticle
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.DetailClient
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.maintenant

/**
 * Holds the lists, filters and seen-alert keys behind the screens; each write to storage is
 * launched on viewModelScope, so a `true` or `null` result means accepted, not yet saved.
 */
class GezeViewModel(private val graph: Graphe) : ViewModel() {
    private val operations: StateFlow<List<Operation>>

    private val dettes: StateFlow<List<Dette>>

    private val ventes: StateFlow<List<Vente>>

    val personnes: StateFlow<List<Personne>>

    private val articles: StateFlow<List<Article>>

    private val lignesVente: StateFlow<List<LigneVente>>

    private val _posteId: MutableStateFlow<String>

    private val droits: StateFlow<Set<Droit>?>

    private val detail: StateFlow<DetailDetteEtat>

    /** Le client ouvert dans la fiche de détail, `null` si elle est fermée. */
    private val _clientOuvert: MutableStateFlow<String?>
    private val ficheClient: StateFlow<DetailClient?>

    /** Recherche, tri et rayon choisi de l'onglet Articles. */
    private val _rechercheArticles: MutableStateFlow<String>
    val rechercheArticles: StateFlow<String>
    private val _triArticles: MutableStateFlow<TriArticle>
    val triArticles: StateFlow<TriArticle>
    private val _rayonChoisi: MutableStateFlow<String?>
    val rayonChoisi: StateFlow<String?>

    val listeRayons: StateFlow<List<Rayon>>

    val catalogueEntier: StateFlow<List<FicheArticle>>

    val catalogue: StateFlow<List<FicheArticle>>

    val alertesStock: StateFlow<List<AlerteStock>>

    /** Les clés des alertes de stock déjà vues. */
    private val _alertesVues: MutableStateFlow<Set<String>>
    val alertesVues: StateFlow<Set<String>>

    /** Marque le client comme supprimé, s'il peut l'être, et ferme sa fiche. */
    fun supprimerClient(personneId: String): Boolean {
        if (!peutGererClients()) return false
        // La fiche ouverte sert si c'est celle de ce client, sinon on la recalcule.
        val fiche = ficheClient.value?.takeIf { it.personneId == personneId }
            ?: Clients.detail(personneId, personnes.value, dettes.value, operations.value, ventes.value, lignesVente.value)
            ?: return false
        if (!fiche.peutSupprimer) return false
        val personne = personnes.value.firstOrNull { it.id == personneId } ?: return false
        val now = maintenant()
        viewModelScope.launch {
            // Soft delete: the record is rewritten with modifieLe and supprimeLe both set to the
            // same instant, taken when the call was made rather than when the launched write runs.
            graph.personnes.ajouter(personne.copy(modifieLe = now, supprimeLe = now))
        }
        // The open sheet is closed right away, before the launched write has finished.
        _clientOuvert.value = null
        return true
    }

    /** Supprime les clients qui peuvent l'être ; rend (supprimés, refusés). */
    fun supprimerClients(personneIds: Set<String>): Pair<Int, Int> {
        // Without the right, every requested id counts as refused and nothing is written.
        if (!peutGererClients()) return 0 to personneIds.size
        // Each id is checked against the lists as they are now, so an unknown id or one that
        // cannot be deleted lands in the refused side.
        val (partants, restants) = personneIds.partition { id ->
            val client = Clients.detail(id, personnes.value, dettes.value, operations.value, ventes.value, lignesVente.value)
            client != null && client.peutSupprimer
        }
        if (partants.isNotEmpty()) {
            // One instant is shared by every deletion in this batch.
            val now = maintenant()
            viewModelScope.launch {
                // The writes for all deleted clients go through one enUneFois block.
                graph.enUneFois {
                    for (id in partants) {
                        // The list is read again when the launched block runs; an id no longer
                        // found there is skipped.
                        val personne = personnes.value.firstOrNull { it.id == id } ?: continue
                        graph.personnes.ajouter(personne.copy(modifieLe = now, supprimeLe = now))
                    }
                }
            }
        }
        return partants.size to restants.size
    }

    /** Marque toutes les alertes données comme vues. */
    fun marquerToutesAlertesVues(cles: Set<String>) {
        // Also covers an empty set, so an empty set or one with no new key never triggers a write.
        if (_alertesVues.value.containsAll(cles)) return
        _alertesVues.value = _alertesVues.value + cles
        graph.alertesVues.ecrire(_alertesVues.value)
    }

    /** Marque une alerte comme vue. */
    fun marquerAlerteVue(cle: String) {
        // An alert already seen leaves the set untouched and writes nothing.
        if (cle in _alertesVues.value) return
        _alertesVues.value = _alertesVues.value + cle
        graph.alertesVues.ecrire(_alertesVues.value)
    }

    /** Nettoie les alertes vues d'après les alertes actuelles ; n'écrit que si l'ensemble a changé. */
    fun nettoyerAlertesVues(actuelles: Set<String>) {
        val nettoyees = AlertesVues.nettoyer(_alertesVues.value, actuelles)
        if (nettoyees != _alertesVues.value) {
            _alertesVues.value = nettoyees
            graph.alertesVues.ecrire(nettoyees)
        }
    }

    fun majRechercheArticles(q: String) { _rechercheArticles.value = q }
    fun majTriArticles(t: TriArticle) { _triArticles.value = t }
    fun majRayonChoisi(id: String?) { _rayonChoisi.value = id }

    /** Nom de l'article qui porte déjà ce code, sauf [saufId], ou null. */
    fun referenceEnConflit(code: String, saufId: String? = null): String? =
        Articles.parReference(articles.value, code)?.takeIf { it.id != saufId }?.nom

    /** Suggestion tirée de l'article qui porte ce code, ou null. */
    fun articleParCode(code: String): SuggestionArticle? =
        Articles.parReference(articles.value, code)?.let {
            SuggestionArticle(it.nom, it.prix, it.id)
        }

    fun creerArticle(
        nom: String,
        prix: Long,
        prixAchat: Long? = null,
        stock: Int = 0,
        seuilAlerte: Int? = null,
        nomRayon: String = "",
        reference: String? = null,
    ): Boolean {
        if (!peutGererArticles()) return false
        val code = reference?.trim()?.takeIf { it.isNotEmpty() }
        if (code != null) {
            // Un code déjà pris par un article d'un autre nom est refusé.
            val pris = Articles.parReference(articles.value, code)
            // Reusing a code is allowed only when both names match after normalisation, so the
            // same article can be entered again under its own code.
            if (pris != null && Normalisation.normaliser(pris.nom) != Normalisation.normaliser(nom.trim())) return false
        }
        // Le prix d'achat n'est gardé que si le poste peut voir la marge.
        val prixAchatEffectif = if (peutVoirLaMarge()) prixAchat else null
        val nomNettoye = nom.trim()
        // A name of only spaces is refused, after the code check has already run on the trimmed
        // name.
        if (nomNettoye.isEmpty()) return false
        // The existing article is looked up on the current list before the launch, so the launched
        // creation works from that snapshot.
        val existant = Articles.existant(articles.value, nomNettoye)
        viewModelScope.launch {
            creerArticleEnCours(
                rayon = nomRayon,
                existant = existant,
                vm = this@GezeViewModel,
                prix = prix,
                prixAchat = prixAchatEffectif,
                seuilAlerte = seuilAlerte,
                reference = code,
                nomNettoye = nomNettoye,
                stock = stock,
            )
        }
        return true
    }

    /** Modifie une fiche ; refuse un code ou un nom déjà pris par un autre article. */
    fun modifierArticle(
        articleId: String,
        nom: String,
        prix: Long,
        prixAchat: Long?,
        seuilAlerte: Int?,
        nomRayon: String,
        reference: String? = null,
    ): Boolean {
        if (!peutGererArticles()) return false
        val courant = articles.value.firstOrNull { it.id == articleId } ?: return false
        // Un code déjà pris par un autre article est refusé.
        val code = reference?.trim()?.takeIf { it.isNotEmpty() }
        if (code != null) {
            val pris = Articles.parReference(articles.value, code)
            // The article may keep its own code; only another article holding it causes a refusal.
            if (pris != null && pris.id != articleId) return false
        }
        // Equipe decides from the rights whether the new purchase price or the stored one is kept.
        val prixEffectif = Equipe.prixAchatApresEdition(prixAchat, courant.prixAchat, droits.value)
        val nomNettoye = nom.trim()
        if (nomNettoye.isEmpty()) return false
        val existant = Articles.existant(articles.value, nomNettoye)
        // Renaming to a name already used by another article is refused.
        if (existant != null && existant.id != articleId) return false
        viewModelScope.launch {
            modifierArticleEnCours(
                rayon = nomRayon,
                vm = this@GezeViewModel,
                fiche = courant,
                nomNettoyé = nomNettoye,
                prix = prix,
                prixAchatFinal = prixEffectif,
                seuilAlerte = seuilAlerte,
                reference = code,
            )
        }
        return true
    }

    fun corrigerStock(articleId: String, compte: Int, motif: String? = null): RefusCorrection? {
        // The rights check is done here only; corrigerStockInterne itself does not check rights.
        if (!Equipe.peutCorrigerLeStock(droits.value)) return RefusCorrection.SANS_DROIT
        return corrigerStockInterne(articleId, compte, motif)
    }

    private fun corrigerStockInterne(
        articleId: String,
        compte: Int,
        motif: String?,
    ): RefusCorrection? {
        // The poste id and the time are read when the call is made, not when the writes run.
        val correction = Stock.corriger(
            articleId = articleId,
            compte = compte,
            articles = articles.value,
            motif = motif,
            posteId = _posteId.value,
            maintenant = maintenant(),
        )
        when (correction) {
            is ResultatCorrection.Refusee -> return correction.raison
            is ResultatCorrection.Prete -> viewModelScope.launch {
                // The article is saved first, then the adjustment is recorded, and marquerNeuves
                // runs last.
                graph.articles.modifier(correction.article)
                graph.catalogue.ajouterAjustement(correction.ajustement)
                marquerNeuves(correction.article.id)
            }
        }
        return null
    }
}
