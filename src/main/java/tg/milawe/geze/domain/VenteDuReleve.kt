package tg.milawe.geze.domain

/**
 * Une vente du relevé.
 */
data class VenteDuReleve(
    val venteId: String,
    val numero: Int,
    val prefixe: String?,
    val creeLe: Long,
    val clientId: String?,
    val client: String?,
    val lignes: List<LigneVente>,
    val sousTotal: Long,
    val remise: Long,
    /** Remise saisie en pourcentage, le cas échéant. */
    val remisePourcent: Int?,
    val remisePar: String?,
    val vendeur: String?,
    val total: Long,
    val encaisse: Long,
    val reste: Long,
    val annuleeLe: Long?,
    val moyen: MoyenPaiement? = null,
    /** Part de l'encaissé qui n'est pas en espèces. */
    val horsBillets: Long = 0,
    val annulePar: String? = null,
    /** Part de la remise accordée par grâce (0 = aucune). */
    val gracie: Long = 0,
    val graciePar: String? = null,
    val gracieLe: Long? = null,
    /** Ce que le client a payé, moyen par moyen. */
    val parMoyen: Map<MoyenPaiement, Long> = emptyMap(),
    /** Valeur des articles rendus. */
    val valeurRendue: Long = 0,
    /** Part du rendu remboursée en argent. */
    val renduEnArgent: Long = 0,
    val retours: List<RetourDuReleve> = emptyList(),
) {
    /**
     * Never negative: with encaisse 5000 and horsBillets 7000, this gives 0, not -2000.
     */
    val especes get() = (encaisse - horsBillets).coerceAtLeast(0)
    val annulee get() = annuleeLe != null

    /** La remise moins la part graciée. */
    val remiseAuComptoir get() = remise - gracie
    val numeroTexte get() = Ventes.numeroTexte(numero, prefixe)
    val nbArticles get() = lignes.sumOf { it.quantite }

    /** Les lignes qui n'ont pas été rendues. */
    val achetees: List<LigneVente> get() = lignes.filterNot(Retours::estLigneRendue)

    val mode: ModeVente
        get() = when {
            // Cancellation wins over any payment state.
            annulee -> ModeVente.ANNULEE
            // Plus rien à payer : vente soldée.
            reste <= 0 -> ModeVente.ESPECES
            // Reached only when reste is positive, so a reste at or above total means nothing was
            // paid. A zero-total sale stops at the check above and counts as ESPECES.
            reste >= total -> ModeVente.A_CREDIT
            else -> ModeVente.EN_PARTIE
        }
}
