package tg.milawe.geze.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.CleRendable
import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.domain.FormatTicket
import tg.milawe.geze.domain.LigneBrouillon
import tg.milawe.geze.domain.Panier
import tg.milawe.geze.domain.Rayons
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.RefusAnnulation
import tg.milawe.geze.domain.RefusRetour
import tg.milawe.geze.domain.ResultatAnnulation
import tg.milawe.geze.domain.ResultatRetour
import tg.milawe.geze.domain.Retours
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.domain.TicketTexte
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.remiseApresPanier

class GezeViewModel(private val graph: Graphe) : ViewModel() {

    fun rangerArticle(articleId: String, nomRayon: String) {
        // Without the right, or for an unknown article, nothing happens and nothing is reported.
        if (!peutGererArticles()) return
        val article = articles.value.firstOrNull { it.id == articleId } ?: return
        val nom = Rayons.nomPropre(nomRayon)
        viewModelScope.launch { rangerArticleAction(nom, graph, article) }
    }

    // Largeur du ticket texte en millimètres : 80 ou 58.
    private fun mmDuTicketTexte(): Int = if (_formatTicket.value == TicketTexte.FORMAT_80) 80 else 58

    val apercuLogoTicket: StateFlow<ImageBitmap?>

    val couleurRecu: StateFlow<CouleurRecu> = _couleurRecu
    fun choisirCouleurRecu(c: CouleurRecu) {
        _couleurRecu.value = c
        // Black is the default, so it is stored as null rather than by name.
        graph.boutique.ecrireCouleurRecu(if (c == CouleurRecu.NOIR) null else c.name)
    }

    val choixRecu: StateFlow<RecuPdf.ChoixRecu> = _choixRecu
    fun choisirRecu(c: RecuPdf.ChoixRecu) {
        _choixRecu.value = c
        graph.boutique.ecrireFormatRecu(c.name)
        // Un reçu en texte impose aussi la largeur du ticket.
        if (c.texte) _formatTicket.value = c.largeurTexte
    }

    val envoiWhatsApp: StateFlow<EnvoiWhatsApp.Format> = _envoiWhatsApp
    fun retenirEnvoiWhatsApp(f: EnvoiWhatsApp.Format) {
        _envoiWhatsApp.value = f
        graph.boutique.ecrireEnvoiWhatsApp(f.name)
    }

    val lieu: StateFlow<String> = _lieu
    fun majLieu(lieu: String) {
        graph.boutique.ecrireLieu(lieu)
        _lieu.value = lieu
    }

    val nomParkingRegle: StateFlow<String> = _nomParkingRegle
    /**
     * Both names expose the same flow.
     */
    val nomParking: StateFlow<String> = _nomParkingRegle
    fun majNomParking(nom: String) {
        graph.boutique.ecrireNomParking(nom)
        _nomParkingRegle.value = nom
    }

    /**
     * La page du reçu du profil, en image, à la largeur demandée.
     * null quand il n'y a pas de reçu.
     */
    fun apercuDesign(largeurPx: Int): ImageBitmap? =
        recuDuProfil()?.let { graph.dessin.enBitmap(it, largeurPx, 2600) }

    fun ouvrirTicket(venteId: String) { if (peutVoirLeTicket(venteId)) _ticketOuvert.value = venteId }

    // Voir un ticket dépend des droits, de la vente et du poste de ce téléphone.
    fun peutVoirLeTicket(venteId: String): Boolean =
        GestesDette.peutVoirLeTicket(
            droits.value,
            ventes.value.firstOrNull { it.id == venteId },
            graph.activite.entreeParQr(),
            graph.remontee.prefixePoste()
        )
    fun fermerTicket() { _ticketOuvert.value = null }

    val retourAPreparer: StateFlow<RetourAPreparer>

    /**
     * Only one of the ticket and the return sheet is open at a time.
     */
    fun ouvrirRetour(venteId: String) { _ticketOuvert.value = null; _retourOuvert.value = venteId }
    fun fermerRetour() { _retourOuvert.value = null }
    /**
     * Reopening the ticket goes through the same rights check as ouvrirTicket.
     */
    fun revoirTicket(venteId: String) { _retourOuvert.value = null; ouvrirTicket(venteId) }

    /** Rend les articles qu'on vient de cocher. null quand c'est parti, sinon pourquoi ça ne part pas. */
    fun rendreArticles(venteId: String, quantites: Map<CleRendable, Int>, remettreEnStock: Boolean): String? {
        // A sale missing from the list is treated as cancelled and gets the same message as
        // RefusRetour.ANNULEE.
        val vente = ventes.value.firstOrNull { it.id == venteId }
            ?: return "Cette vente est annulée : il n’y a plus rien à rendre."
        val argent = vente.operationId?.let { id -> operations.value.firstOrNull { it.id == id } }
        // La caisse d'où sort l'argent rendu : le compte courant, sinon celui par défaut,
        // sinon celui de l'opération de la vente.
        val compte = compteCourantId()
            ?: reglages.value?.compteParDefautId
            ?: argent?.compteId

        // An unknown poste is recorded as "patron". When no caisse is found an empty account id
        // goes in, and the check below stops any return that moves money.
        return when (val reponse = Retours.preparer(
            vente,
            lignesVente.value,
            operations.value,
            dettes.value,
            articles.value,
            quantites,
            remettreEnStock,
            compte.orEmpty(),
            _posteId.value ?: "patron",
            maintenant(),
            { UUID.randomUUID().toString() }
        )) {
            is ResultatRetour.Refuse -> when (reponse.raison) {
                RefusRetour.ANNULEE ->
                    "Cette vente est annulée : il n’y a plus rien à rendre."
                RefusRetour.RIEN_CHOISI ->
                    "Choisissez ce que le client rend."
                RefusRetour.TROP ->
                    "C’est plus que ce qui reste sur le ticket."
            }
            is ResultatRetour.Pret -> {
                // Sans caisse, on ne sait pas d'où sort l'argent : rien ne part.
                if (reponse.operation != null && compte == null) {
                    return "Il n’y a pas de caisse pour rendre cet argent."
                }
                // The write runs in the background, so null means accepted, not yet saved.
                viewModelScope.launch { graph.ventes.rendre(reponse) }
                null
            }
        }
    }

    // Annule une vente : le calcul dans Ventes, l'effet dans le dépôt des ventes et les rappels.
    fun annulerVente(venteId: String): RefusAnnulation? {
        // A sale that is no longer listed counts as already cancelled, so a second cancel is
        // refused.
        val vente = ventes.value.firstOrNull { it.id == venteId } ?: return RefusAnnulation.DEJA_ANNULEE
        return when (val r = Ventes.annuler(
            vente, lignesVente.value, operations.value, dettes.value, articles.value,
            maintenant(), _posteId.value ?: "patron")
        ) {
            is ResultatAnnulation.Refusee -> r.raison
            is ResultatAnnulation.Prete -> {
                // The time is taken before the launch, so the cancel is dated when the user asked,
                // not when the write runs.
                val quand = maintenant()
                viewModelScope.launch {
                    graph.ventes.annuler(r, quand)
                    // La dette liée à la vente annulée n'a plus de rappel.
                    r.detteId?.let { graph.rappels.annuler(it) }
                }
                // The ticket closes right away, without waiting for the write to finish.
                _ticketOuvert.value = null
                null
            }
        }
    }

    // Aperçu en direct du ticket
    val nomBoutique: StateFlow<String> = _nomBoutique
    val sousTitreTicket: StateFlow<String> = _sousTitreTicket
    val piedTicket: StateFlow<String> = _piedTicket
    /**
     * Starts from an empty ApercuTicket() and stays live five seconds after the last collector
     * leaves, so a brief gap in collection does not restart it.
     */
    val apercuTicket: StateFlow<ApercuTicket> = _formatTicket
        .combine(_nomBoutique) { fmt, nom -> fmt to nom }
        .combine(_sousTitreTicket) { (fmt, nom), sous -> Triple(fmt, nom, sous) }
        .combine(_piedTicket) { (fmt, nom, sous), pied -> ApercuTicket(fmt, nom, sous, pied) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ApercuTicket())

    /**
     * Only the in-memory value changes, and nothing is written to graph.boutique.
     */
    fun choisirFormatTicket(format: FormatTicket) { _formatTicket.value = format }
    fun majNomBoutique(nom: String) { graph.boutique.ecrireNom(nom); _nomBoutique.value = nom }
    fun majSousTitreTicket(texte: String) { graph.boutique.ecrireSousTitre(texte); _sousTitreTicket.value = texte }
    fun majPiedTicket(pied: String) { graph.boutique.ecrirePied(pied); _piedTicket.value = pied }

    // Feuille de vente : panier et remise

    fun ouvrirFeuilleVente() {
        // A cart that already has lines is kept, so reopening the sheet does not lose a sale in
        // progress.
        if (_draftVente.value.lignes.isEmpty()) { _draftVente.value = DraftVente(); _articlesCrees.value = emptyList() }
    }
    fun abandonnerVente() { _draftVente.value = DraftVente(); _articlesCrees.value = emptyList() }

    fun venteRecherche(texte: String) { _draftVente.value = _draftVente.value.copy(texte = texte) }
    fun venteAjouter(s: SuggestionArticle) {
        val d = _draftVente.value
        val lignes = Panier.ajouter(d.lignes, s.nom, s.prixUnitaire, s.articleId)
        // The search text is cleared after each add.
        _draftVente.value = d.avecPanier(lignes).copy(texte = "")
    }
    private fun DraftVente.avecPanier(lignes: List<LigneBrouillon>): DraftVente {
        val total = lignes.sumOf { it.total }
        // The discount is recomputed from the new total each time the cart changes.
        return copy(lignes = lignes, remise = remiseApresPanier(total, remise, remisePourcent))
    }
}
