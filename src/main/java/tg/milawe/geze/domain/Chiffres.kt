package tg.milawe.geze.domain

import kotlin.math.roundToInt

/** Le domaine des chiffres de vente : tout ce qui se calcule dessus. */
object Chiffres {

    /** Le net d'une vente : lignes moins remise, jamais sous zéro. */
    fun totalVente(lignes: List<LigneVente>?, remise: Long): Long {
        val aLaCaisse = (lignes ?: emptyList()).sumOf { it.quantite * it.prixUnitaire }
        // A discount larger than the lines gives zero. For example, 2 × 500 minus 1200 gives 0,
        // not -200.
        return (aLaCaisse - remise).coerceAtLeast(0L)
    }

    /**
     * La somme des nets d'une liste de ventes.
     *
     * @param lignesParVente les lignes déjà chargées, par id de vente.
     */
    fun total(ventes: List<Vente>, lignesParVente: Map<String, List<LigneVente>>): Long {
        var total = 0L
        for (v in ventes) {
            // A sale with no loaded lines counts as zero.
            total += totalVente(lignesParVente[v.id], v.remise)
        }
        return total
    }

    /**
     * Les chiffres de la période, mis en regard de la précédente : l'évolution en pourcentage, ou
     * `null` si la période précédente n'a rien rapporté.
     */
    fun sur(
        ventes: List<Vente>,
        ventesPrecedentes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        creditsEnCours: Int,
    ): ChiffresVentes {
        val total = total(ventes, lignesParVente)
        // The previous sales' lines must also be in lignesParVente, or they count as zero.
        val precedent = total(ventesPrecedentes, lignesParVente)
        return ChiffresVentes(
            total = total,
            nbVentes = ventes.size,
            nbCredits = creditsEnCours,
            ecartPourcent = if (precedent <= 0) null else ((total - precedent) * 100.0 / precedent).roundToInt(),
        )
    }
}
