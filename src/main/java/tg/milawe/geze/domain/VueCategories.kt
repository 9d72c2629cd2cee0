package tg.milawe.geze.domain

import kotlin.math.round
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import tg.milawe.geze.ui.versDateLocale

/**
 * Le détail « ventilation » : les dépenses et les rentrées d’une période,
 * une ligne par catégorie, avec le poids relatif de chaque catégorie et la
 * comparaison au mois d’avant pour la période « Ce mois-ci ».
 */
object VueCategories {

    /** Intervalle [début, fin) de la période demandée. */
    fun intervalle(p: PeriodeCategories, aujourdHui: LocalDate): Pair<LocalDate, LocalDate> {
        // Periods are half-open: the end date is the first day after the period, so callers must
        // test j < fin.
        val premierDuMois = LocalDate(aujourdHui.year, aujourdHui.monthNumber, 1)
        return when (p) {
            PeriodeCategories.CE_MOIS ->
                premierDuMois to premierDuMois.plus(1, DateTimeUnit.MONTH)
            // In January this reaches back to December of the previous year.
            PeriodeCategories.MOIS_DERNIER ->
                premierDuMois.minus(1, DateTimeUnit.MONTH) to premierDuMois
            PeriodeCategories.CETTE_ANNEE ->
                LocalDate(aujourdHui.year, 1, 1) to LocalDate(aujourdHui.year + 1, 1, 1)
        }
    }

    /** Un mouvement compte s’il est vivant, hors transfert et catégorisé. */
    private fun Operation.compte(): Boolean =
        supprimeLe == null && transfertId == null && categorieId != null

    fun lire(
        categories: List<Categorie>,
        operations: List<Operation>,
        periode: PeriodeCategories,
        aujourdHui: LocalDate,
        jourDe: (Long) -> LocalDate = { it.versDateLocale() },
    ): VueDesCategories {
        val (debut, fin) = intervalle(periode, aujourdHui)
        val sur = operations.filter {
            it.compte()
                && jourDe(it.dateMillis).let { j -> j >= debut && j < fin }
        }
        // The !! cannot fail: compte() has already dropped operations without a category.
        val sorties = sur.filter { it.type == TypeOperation.SORTIE }.groupBy { it.categorieId!! }
        val entrees = sur.filter { it.type == TypeOperation.ENTREE }.groupBy { it.categorieId!! }

        // Operations whose category is deleted or does not match the flow get no line and stay out
        // of the group total.
        val actives = categories.filter { it.supprimeLe == null }
        // La comparaison au mois précédent n’existe qu’en période « Ce mois-ci ».
        val avant = if (periode == PeriodeCategories.CE_MOIS)
            intervalle(PeriodeCategories.MOIS_DERNIER, aujourdHui)
        else null

        // Dépenses : les catégories de sortie, et les catégories mixtes sauf
        // celles qui n’ont que des rentrées sur la période.
        val categoriesSorties = actives.filter { c ->
            when (c.pour) {
                PourFlux.SORTIE -> true
                PourFlux.ENTREE -> false
                // A mixed category with no movement at all still lists under expenses, at zero. A
                // mixed category with both flows appears in both groups.
                PourFlux.TOUS -> c.id in sorties || c.id !in entrees
            }
        }
        val categoriesEntrees = actives.filter { c ->
            when (c.pour) {
                PourFlux.SORTIE -> false
                PourFlux.ENTREE -> true
                PourFlux.TOUS -> c.id in entrees
            }
        }
        return VueDesCategories(
            depenses = groupe(categoriesSorties, sorties, totalAvant(avant, operations, jourDe, TypeOperation.SORTIE)),
            rentrees = groupe(categoriesEntrees, entrees, totalAvant(avant, operations, jourDe, TypeOperation.ENTREE)),
        )
    }

    private fun totalAvant(
        avant: Pair<LocalDate, LocalDate>?,
        operations: List<Operation>,
        jourDe: (Long) -> LocalDate,
        type: TypeOperation,
    ): Long? = avant?.let { (debut, fin) ->
        operations
            .filter {
                // This reads the full list rather than sur, because sur holds only the current
                // period.
                it.compte() && it.type == type
                    && jourDe(it.dateMillis).let { j -> j >= debut && j < fin }
            }
            .sumOf { it.montant }
    }

    private fun groupe(
        actives: List<Categorie>,
        mouvements: Map<String, List<Operation>>,
        totalAvant: Long?,
    ): GroupeCategories {
        val brutes = actives.map { c ->
            c to (mouvements[c.id]?.sumOf { it.montant } ?: 0L)
        }
        val total = brutes.sumOf { it.second }
        // Le plus gros poste sert de référence au ratio de chaque ligne.
        val maximum = brutes.maxOfOrNull { it.second }?.takeIf { it > 0 } ?: 1L
        val lignes = brutes
            .sortedWith(
                compareByDescending<Pair<Categorie, Long>> { it.second }
                    .thenBy { c -> Normalisation.normaliser(c.first.nom) }
            )
            .map { (c, montant) ->
                LigneCategorie(
                    categorie = c,
                    montant = montant,
                    nb = mouvements[c.id]?.size ?: 0,
                    barre = montant.toFloat() / maximum,
                    partPourcent = if (total > 0) {
                        // Each percentage is rounded on its own, so the sum can miss 100. For
                        // example, three equal lines give 33 + 33 + 33 = 99.
                        round(montant.toDouble() * 100.0 / total.toDouble())
                            .toInt()
                    } else 0,
                )
            }
        return GroupeCategories(total = total, totalAvant = totalAvant, lignes = lignes)
    }

    /**
     * Totaux mensuels d’une catégorie sur les six derniers mois, du plus
     * ancien au mois en cours.
     */
    fun sixMois(
        categorieId: String,
        operations: List<Operation>,
        aujourdHui: LocalDate,
        jourDe: (Long) -> LocalDate = { it.versDateLocale() },
        type: TypeOperation = TypeOperation.SORTIE,
    ): List<Pair<LocalDate, Long>> {
        val premierDuMois = LocalDate(aujourdHui.year, aujourdHui.monthNumber, 1)
        val mouvements = operations.filter {
            it.compte() && it.categorieId == categorieId && it.type == type
        }
        // Counting down from 5 puts the oldest month first. If today is in March, the months run
        // from October to March.
        return (5 downTo 0).map { reculon ->
            val mois = premierDuMois.minus(reculon, DateTimeUnit.MONTH)
            mois to mouvements
                .filter { jourDe(it.dateMillis).let { j -> j >= mois && j < mois.plus(1, DateTimeUnit.MONTH) } }
                .sumOf { it.montant }
        }
    }
}
