package tg.milawe.geze.domain

/**
 * Le reçu d’une vente — tout le contenu imprimé sur le ticket.
 */
data class TicketVente(
    /** Nom de la boutique, en haut. */
    val nomBoutique: String,
    /** Ligne(s) sous le nom (adresse, slogan…). */
    val sousTitres: List<String> = emptyList(),
    /** « Reçu n° 0042 », ou null. */
    val numeroTexte: String? = null,
    /** Date de la vente, déjà mise en texte. */
    val dateTexte: String,
    /** « Par … », ou null. */
    val serviPar: String? = null,
    val lignes: List<LigneTicket>,
    /** Remise accordée, en unités (0 = aucune). */
    val remise: Long = 0,
    /** Pourcentage de la remise, ou null. */
    val remisePourcent: Int? = null,
    /** Montant réellement encaissé, ou null. */
    val encaisse: Long? = null,
    /** Client associé. */
    val client: String? = null,
    val telephoneClient: String? = null,
    /** « À payer au plus tard le … ». */
    val echeanceTexte: String? = null,
    /** Lignes facultatives en pied de reçu. */
    val pied: List<String> = emptyList(),
    /** Montant espèces reçu du client (pour calculer la monnaie), ou null. */
    val especesRecues: Long? = null,
    /** Moyen de paiement utilisé (« Wave », « Espèces »…), ou null. */
    val moyen: String? = null,
    /** Montant payé dans ce moyen, ou null. */
    val payeParMoyen: Long? = null,
    /** Retours de lignes de ce ticket. */
    val rendus: List<RenduTicket> = emptyList()
) {
    /** Total avant remise : les lignes d’origine, auxquelles seules les quantités retournées
     *  (valorisées) sont retirées. */
    val sousTotal: Long get() = lignes.sumOf { it.total } - rendus.sumOf { it.total }

    /**
     * Les lignes vendues puis, à la suite, une ligne à quantité négative par article rendu,
     * libellée « Rendu », avec le moment du retour s’il est connu.
     */
    val lignesAvecRendus: List<LigneTicket>
        get() = lignes + rendus.flatMap { rendu ->
            val quand = rendu.quand?.let { " $it" }.orEmpty()
            // Each returned line is repeated with its quantity negated, so it reads as a
            // deduction. The label carries the return time when known: "14:02" gives "Rendu 14:02
            // · …"; with no time there is no extra space.
            rendu.lignes.map { l ->
                LigneTicket("Rendu$quand · ${l.designation}", -l.quantite, l.prixUnitaire)
            }
        }

    /**
     * The remise is taken off after returns. With total 4500, encaisse 3000 leaves reste 1500,
     * while encaisse 5000 gives null. Change is only computed when encaisse is null: especesRecues
     * 5000 gives 500, and 4000 gives null.
     */
    val total: Long get() = sousTotal - remise
    /** Reste à payer (vente partiellement encaissée), null s’il n’y a rien de dû. */
    val reste: Long? get() = encaisse?.let { total - it }?.takeIf { it > 0 }
    /** Monnaie à rendre au client, ou null si elle ne s’applique pas. */
    val monnaieRendue: Long?
        get() = especesRecues?.takeIf { encaisse == null }?.let { it - total }
            ?.takeIf { it > 0 }
}
