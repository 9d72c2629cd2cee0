package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate

/**
 * La recherche globale : filtre des opérations selon une requête texte (souple) et des filtres.
 *
 * Pour un montant, on compare sur les **chiffres** seulement de la requête
 * (106 500 → "106500").
 */
object Recherche {

    /** Opérations retenues. [nomsPersonnes] fournit le nom pour une requête texte libre. */
    @Suppress("LongParameterList")
    fun filtrer(
        operations: List<Operation>,
        criteres: CriteresRecherche,
        nomsPersonnes: Map<String, String>,
        dateDe: (Long) -> LocalDate,
    ): List<Operation> {
        // The query is normalised once. If it comes out empty, the text test is skipped and only
        // the filters apply.
        val q = Normalisation.normaliser(criteres.requete)
        return operations.filter { op ->
            (criteres.type == null || op.type == criteres.type) &&
                (criteres.personneId == null || op.personneId == criteres.personneId) &&
                (criteres.categorieId == null || op.categorieId == criteres.categorieId) &&
                (criteres.compteId == null || op.compteId == criteres.compteId) &&
                (!criteres.queReappros || op.designation == Reappro.MOTIF) &&
                criteres.plage.contient(dateDe(op.dateMillis)) &&
                (q.isEmpty() || matcheTexte(op, q, nomsPersonnes))
        }
    }

    private fun matcheTexte(op: Operation, q: String, noms: Map<String, String>): Boolean {
        // Champs textuels : sous-chaîne souple (accents et casse escamotés).
        if (op.designation != null && Normalisation.normaliser(op.designation).contains(q)) return true
        // A personneId missing from the map cannot match by name.
        val nomPersonne = op.personneId?.let { noms[it] }
        if (nomPersonne != null && Normalisation.normaliser(nomPersonne).contains(q)) return true
        // Montant : comparaison sur les chiffres seuls.
        val chiffres = q.filter { it.isDigit() }
        // The digits are matched as a substring of the amount's decimal form, so "106 500" also
        // matches 1106500. A query with no digits skips this test.
        if (chiffres.isNotEmpty() && op.montant.toString().contains(chiffres)) return true
        return false
    }
}
