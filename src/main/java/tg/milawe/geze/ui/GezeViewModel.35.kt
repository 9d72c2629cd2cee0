package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.datetime.LocalDate
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Articles
import tg.milawe.geze.domain.Echeances
import tg.milawe.geze.domain.LigneBrouillon
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Panier
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.StockCalcule
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId
import tg.milawe.geze.domain.remiseDepuisPourcent

class GezeViewModel : ViewModel() {

    private val graph: Graphe

    private val _activite: MutableStateFlow<Activite>

    /** État du panier de vente en cours de saisie (l'écran d'encaissement). */
    private val _draftVente = MutableStateFlow(DraftVente())

    /** Dernier choix « enregistrer » de l'ajout d'article au panier. */
    private val _garderArticle = MutableStateFlow(true)

    /** Articles créés depuis le panier de vente. */
    private val _articlesCrees = MutableStateFlow<List<Article>>(emptyList())

    private val _ligneRetiree = MutableStateFlow<LigneRetiree?>(null)
    val ligneRetiree: StateFlow<LigneRetiree?> = _ligneRetiree

    /**
     * The upstream stays active 5 s after the last subscriber leaves, and reads false until first
     * computed.
     */
    val venteEnCours: StateFlow<Boolean> = _draftVente
        .map { it.lignes.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val personnes: StateFlow<List<Personne>>
    private val articles: StateFlow<List<Article>>
    private val _posteId = MutableStateFlow("")

    // --- Vente : panier de vente ------------------------------------------

    /**
     * Ajoute au panier de vente une ligne au nom [nom]. Si un article du même nom existe, la
     * ligne lui est liée ; sinon, si [enregistrer], l'article est créé dans le catalogue et
     * n'existe sinon que pour cette vente. [reference] (optionnelle) est posée sur l'article.
     */
    fun venteAjouterNouveau(
        nom: String,
        prixUnitaire: Long,
        enregistrer: Boolean,
        reference: String? = null,
    ) {
        val libelle = nom.trim()
        if (libelle.isEmpty()) return
        // Référence nettoyée : écartée si vide ou déjà portée par un article d'un autre nom.
        val ref = reference?.trim()?.takeIf { it.isNotEmpty() }?.takeIf { il ->
            Articles.parReference(articles.value + _articlesCrees.value, il)
                ?.let { Normalisation.normaliser(it.nom) == Normalisation.normaliser(libelle) } != false
        }
        // The reference is kept if no article carries it, or if the one that does has the same
        // normalised name as this line.
        _garderArticle.value = enregistrer
        // The search covers articles created during this session too, so a name added twice before
        // the catalogue refreshes links to the same article instead of creating a second one.
        val existant = Articles.existant(articles.value + _articlesCrees.value, libelle)
        // An existing reference is never replaced; one is only set when the article has none.
        if (existant != null && existant.reference == null && ref != null) {
            // L'article existe sans référence : on la lui pose.
            viewModelScope.launch {
                graph.articles.modifier(existant.copy(reference = ref, modifieLe = maintenant()))
            }
        }
        // A null id leaves the line unlinked, so the article exists only in this sale.
        val articleId = existant?.id
            ?: if (enregistrer) {
                val id = nouvelId()
                val now = maintenant()
                val article = Article(
                    id = id,
                    nom = libelle,
                    prixUnitaire = prixUnitaire,
                    creeLe = now,
                    modifieLe = now,
                    reference = ref,
                )
                // Ajouté à la liste locale avant l'écriture en base.
                _articlesCrees.value = _articlesCrees.value + article
                viewModelScope.launch {
                    // The new article is written with an initial stock count of zero dated at its
                    // creation.
                    graph.articles.creer(
                        article,
                        StockCalcule.premierComptage(
                            articleId = id,
                            quantite = 0,
                            avant = now,
                            posteId = _posteId.value,
                        ),
                    )
                }
                marquerNeuves(id)
                id
            } else {
                null
            }
        val d = _draftVente.value
        val nouvellesLignes = Panier.ajouter(d.lignes, libelle, prixUnitaire, articleId)
        _draftVente.value = avecPanier(
            d, nouvellesLignes,
        ).copy(recherche = "")
    }

    /** Remplace les lignes du panier via [bloc]. */
    private fun majPanier(bloc: (List<LigneBrouillon>) -> List<LigneBrouillon>) {
        val d = _draftVente.value
        _draftVente.value = avecPanier(d, bloc(d.lignes))
    }

    /** Augmente la quantité de la ligne [index]. */
    fun ventePlus(index: Int) = majPanier { Panier.incrementer(it, index) }

    /** Diminue la quantité de la ligne [index]. Une ligne à 1 qui sort du panier peut être rétablie. */
    fun venteMoins(index: Int) {
        // Only the last removed line is kept; a later removal replaces it.
        val lignes = _draftVente.value.lignes
        // À qté 1, la ligne sort du panier : elle est gardée pour une annulation éventuelle.
        lignes.getOrNull(index)?.takeIf { it.quantite <= 1 }
            ?.let { _ligneRetiree.value = LigneRetiree(it, index) }
        // The line is captured before decrementing, since afterwards the index may point at
        // another line or none.
        majPanier { Panier.decrementer(it, index) }
    }

    /** Annule la sortie de ligne : la ligne revient à sa position (mêmes valeurs). */
    fun annulerRetrait() {
        val r = _ligneRetiree.value ?: return
        // Cleared before reinserting, so a second call does nothing.
        _ligneRetiree.value = null
        majPanier { Panier.reinserer(it, r.index, r.ligne) }
    }

    /** Ferme la fenêtre d'annulation du dernier retrait. */
    fun oublierLeRetrait() {
        _ligneRetiree.value = null
    }

    /** Édition directe de la quantité d'une ligne. */
    fun venteQuantite(index: Int, quantite: Int) = majPanier { Panier.changerQuantite(it, index, quantite) }

    /** Édition du prix unitaire d'une ligne. */
    fun ventePrix(index: Int, prixUnitaire: Long) = majPanier { Panier.changerPrix(it, index, prixUnitaire) }

    /** Remise sur la vente, bornée entre 0 et le sous-total. */
    fun venteRemise(montant: Long) {
        val d = _draftVente.value
        // Saisie directe du montant : le pourcentage saisi est effacé.
        _draftVente.value = d.copy(remise = montant.coerceIn(0L, d.sousTotal), remisePctSaisi = null)
    }

    /** Remise en pourcentage du sous-total. */
    fun venteRemisePourcent(pourcent: Int) {
        val d = _draftVente.value
        val remise = remiseDepuisPourcent(d.sousTotal, pourcent)
        // The percentage is kept only if it yields a discount; 0 %, or a subtotal of 0, stores
        // null.
        _draftVente.value = d.copy(remise = remise, remisePctSaisi = pourcent.takeIf { it > 0 && remise > 0 })
    }

    /** Choix du client de la vente. */
    fun venteClient(id: String?, nom: String?) {
        _draftVente.value = _draftVente.value.copy(clientId = id, clientNom = nom)
    }

    fun venteCreerClient(nom: String, telephone: String) {
        if (!peutGererClients()) return
        val libelle = nom.trim()
        if (libelle.isEmpty()) return
        val tel = telephone.trim().takeIf { it.isNotBlank() }
        // Clients are matched by normalised name, and the first match wins.
        val existant = personnes.value.firstOrNull {
            Normalisation.normaliser(it.nom) == Normalisation.normaliser(libelle)
        }
        if (existant != null) {
            // Client déjà connu sans téléphone : on lui ajoute celui saisi.
            if (existant.telephone == null && tel != null) {
                viewModelScope.launch { graph.personnes.ajouter(existant.copy(telephone = tel, modifieLe = maintenant())) }
                marquerNeuves(existant.id)
            }
            // The existing client is selected even when nothing was updated.
            venteClient(existant.id, existant.nom)
            return
        }
        val id = nouvelId()
        val now = maintenant()
        viewModelScope.launch {
            graph.personnes.ajouter(
                Personne(id = id, nom = libelle, creeLe = now, modifieLe = now, telephone = tel, activite = _activite.value),
            )
        }
        marquerNeuves(id)
        venteClient(id, libelle)
    }

    /**
     * Choix du mode d'encaissement du panier : comptant ou crédit. Changer de mode remet
     * l'encaissé saisi au total sur le comptant, à vide sur le crédit.
     */
    fun venteModeEncaisser(credit: Boolean) {
        val d = _draftVente.value
        _draftVente.value = avecEcheanceSiCredit(
            // Basculer le mode réinitialise l'encaissé saisi : le dû au comptant, rien à crédit.
            d.copy(credit = credit, encaisseTexte = if (credit) "" else d.total.toString()),
        )
    }

    /** Saisie du montant encaissé du panier : chiffres seuls, sans zéros de tête, 9 chiffres
     * au plus. Pose l'échéance par défaut si un reste est dû. */
    fun venteEncaisse(texte: String) {
        // "0012a34" becomes "1234", and "000" becomes an empty string.
        val propre = texte.filter { it.isDigit() }.trimStart('0').take(9)
        _draftVente.value = avecEcheanceSiCredit(_draftVente.value.copy(encaisseTexte = propre))
    }

    /** Pose l'échéance par défaut si un reste est dû (total > encaissé) et qu'aucune
     * échéance n'est encore fixée. */
    private fun avecEcheanceSiCredit(draft: DraftVente): DraftVente {
        // The amount collected is capped at the total: total 10000 with 12000 entered leaves 0
        // due, with 4000 leaves 6000.
        val reste = draft.total - draft.encaisseSaisi.coerceAtMost(draft.total)
        // A due date already set, even by the user, is never overwritten.
        return if (reste > 0 && draft.echeance == null) {
            draft.copy(echeance = Echeances.parDefaut(aujourdHui()))
        } else {
            draft
        }
    }

    fun venteEcheance(date: LocalDate?) {
        // A null date clears the due date, but the next amount typed with a balance still due sets
        // the default again.
        _draftVente.value = _draftVente.value.copy(echeance = date)
    }

    fun venteRappelVeille(actif: Boolean) {
        _draftVente.value = _draftVente.value.copy(rappelVeille = actif)
    }

}
