package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.domain.QrTransfert
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Rayons
import tg.milawe.geze.domain.Reappro
import tg.milawe.geze.domain.RefusArrivee
import tg.milawe.geze.domain.RefusReappro
import tg.milawe.geze.domain.ResultatArrivee
import tg.milawe.geze.domain.ResultatDepart
import tg.milawe.geze.domain.ResultatReappro
import tg.milawe.geze.domain.Transferts
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

@OptIn(ExperimentalCoroutinesApi::class)
class GezeViewModel(
    val graph: Graphe,
) : ViewModel() {
    private val articles: StateFlow<List<Article>>

    val rayons: StateFlow<List<Rayon>>

    /** Les ajustements de stock : l'arrivée des transferts s'y appuie pour
     *  reconnaître un transfert déjà reçu. */
    private val ajustementsStock: StateFlow<List<AjustementStock>>

    private val _posteId: MutableStateFlow<String>

    /** Droits de celui qui utilise l'appareil : ce qu'il a le droit de faire. */
    private val droits: StateFlow<Set<Droit>>

    /** État d'accueil, qui porte le compte affiché. */
    private val accueil: StateFlow<AccueilEtat>

    /** Prépare le départ de [quantite] × [articleId] : met à jour l'article,
     *  enregistre l'ajustement de stock et retourne le texte du QR, ou null
     *  si le départ est refusé. */
    fun preparerTransfert(
        articleId: String,
        quantite: Int,
    ): String? {
        // The refusal is decided on the current articles snapshot. Writes launched by an earlier
        // call may not be reflected in it yet.
        val resultat = Transferts.preparerDepart(articleId, quantite, articles.value, numeroAppareil, prefixePoste, _posteId.value, maintenant()) { nouvelId() }
        return when (resultat) {
            is ResultatDepart.Refusee -> null
            is ResultatDepart.Prete -> {
                // The writes run in the background, so the QR text is returned before the article
                // and adjustment are stored.
                viewModelScope.launch {
                    graph.articles.modifier(resultat.article)
                    graph.catalogue.ajouterAjustement(resultat.ajustement)
                    marquerNeuves(resultat.article.id)
                }
                QrTransfert.ecrire(resultat.qr)
            }
        }
    }

    /** Reçoit un transfert scanné et retourne le message à montrer : la raison
     *  du refus, ou le compte rendu de la réception. */
    fun recevoirTransfert(texteQr: String): String {
        // An unreadable code stops here, and nothing is read from or written to the graph.
        val contenu = QrTransfert.lire(texteQr) ?: return "Ce code n'est pas un transfert Gézé."

        // Already-recorded stock adjustments are passed in so that a transfer scanned a second
        // time comes back as DEJA_RECU.
        val resultat = Transferts.preparerArrivee(contenu, articles.value, ajustementsStock.value, numeroAppareil, _posteId.value, maintenant()) { nouvelId() }
        return when (resultat) {
            is ResultatArrivee.Refusee ->
                when (resultat.raison) {
                    RefusArrivee.DEJA_RECU -> "Ce transfert est déjà entré dans votre stock."
                    RefusArrivee.SON_PROPRE_TRANSFERT ->
                        "Ce transfert vient de cet appareil — c'est l'autre poste qui doit le scanner."
                }
            is ResultatArrivee.Prete -> {
                // The receipt message is built at once and does not wait for the save to finish.
                // It only reports that the transfer was accepted.
                viewModelScope.launch { enregistrerTransfertRecu(resultat, graph) }
                "${contenu.quantite} × ${resultat.article.nom} reçus — ${contenu.sourceLisible}." +
                    if (resultat.articleCree) " Article créé dans votre catalogue." else ""
            }
        }
    }

    /** Enregistre un réapprovisionnement ([Reappro]) en une seule transaction.
     *  Retourne la raison du refus, ou null s'il est lancé. */
    fun reapprovisionner(
        lignes: List<LigneReappro>,
        remise: Long,
    ): RefusReappro? {
        // A missing right and a missing displayed account give the same refusal, so the caller
        // cannot tell them apart.
        if (!Equipe.peutReapprovisionner(droits.value)) return RefusReappro.RIEN_A_ENREGISTRER
        val compteAffiche = accueil.value.compteAffiche ?: return RefusReappro.RIEN_A_ENREGISTRER
        val resultat = Reappro.preparer(lignes, remise, articles.value, compteAffiche, maintenant(), _posteId.value)
        return when (resultat) {
            is ResultatReappro.Refuse -> resultat.raison
            is ResultatReappro.Prete -> {
                // All writes of the restock go through enUneFois, as a single transaction.
                viewModelScope.launch { graph.enUneFois { reapprovisionnerAction(resultat, graph) } }
                null
            }
        }
    }

    /** Change le nom d'un rayon ; refusé si vide, identique à un autre rayon, ou sans droit. */
    fun renommerRayon(
        rayonId: String,
        nom: String,
    ): Boolean {
        if (!peutGererArticles()) return false

        val rayon = rayons.value.find { it.id == rayonId } ?: return false
        // A name that nomPropre rejects refuses the rename before any duplicate check.
        val propre = Rayons.nomPropre(nom) ?: return false

        val existant = Rayons.existant(rayons.value, propre)
        // The rayon's own current name does not block the rename, so renaming to the same cleaned
        // name is accepted.
        if (existant != null && existant.id != rayonId) return false

        viewModelScope.launch {
            // Only the name and the modification date change; the other fields are copied from the
            // current rayon.
            graph.catalogue.modifierRayon(rayon.copy(nom = propre, modifie = maintenant()))
        }
        return true
    }

    /** Supprime un rayon. Réservé à qui peut supprimer du catalogue. */
    fun supprimerRayon(rayonId: String) {
        if (!peutSupprimerDuCatalogue()) return

        viewModelScope.launch { graph.catalogue.supprimerRayon(rayonId, maintenant()) }
    }

    /** Archive un article. Réservé à qui peut supprimer du catalogue. */
    fun supprimerArticle(articleId: String) {
        if (!peutSupprimerDuCatalogue()) return

        viewModelScope.launch { graph.articles.archiver(articleId, maintenant()) }
    }

    /** Supprime plusieurs articles d'un coup, en une seule transaction. */
    fun supprimerArticles(articleIds: Set<String>) {
        // An empty set returns here, so no empty transaction is opened.
        if (!peutSupprimerDuCatalogue() || articleIds.isEmpty()) return

        viewModelScope.launch {
            // One timestamp is taken once and shared by every archived article in the batch.
            val maintenant = maintenant()
            graph.enUneFois { supprimerArticlesAction(articleIds, graph, maintenant) }
        }
    }

    /** Crée un rayon ; refusé s'il y en a déjà un à ce nom ou sans droit. */
    fun creerRayon(nom: String) {
        if (!peutGererArticles()) return

        val propre = Rayons.nomPropre(nom) ?: return
        if (Rayons.existant(rayons.value, propre) != null) return

        viewModelScope.launch {
            // Creation and modification dates start out equal.
            val maintenant = maintenant()
            graph.catalogue.ajouterRayon(Rayon(nouvelId(), propre, maintenant, maintenant))
        }
    }
}
