package tg.milawe.geze.ui

import kotlin.collections.emptyList
import kotlin.collections.emptyMap
import kotlin.collections.emptySet
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.Rapports
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.TypeRapport

/**
 * État de l'écran des rapports.
 */
data class RapportsEtat(
    val pret: Boolean = false,
    val devise: Devise = Devise.XOF,
    val type: TypeRapport = TypeRapport.CLIENTS,
    val croisement: Rapports.Croisement = Rapports.Croisement.RAYON_MOIS,
    val tableau: TableauRapport? = null,
    val periode: String = "",
    val granularite: Granularite = Granularite.MOIS,
    val plage: PlageDates? = null,
    val comptes: List<Pair<String, String>> = emptyList(),
    val comptesChoisis: Set<String> = emptySet(),
    val activite: Activite = Activite.PERSONNEL,
    val iconesCategories: Map<String, String> = emptyMap(),
)
