package tg.milawe.geze.domain

/**
 * Critères combinables de la recherche globale & avancée.
 *
 * [queReappros] ne garde que les approvisionnements.
 */
data class CriteresRecherche(
    val requete: String = "",
    val type: TypeOperation? = null,
    val personneId: String? = null,
    val categorieId: String? = null,
    val compteId: String? = null,
    val queReappros: Boolean = false,
    val plage: PlageDates = PlageDates.TOUT,
    val enginId: String? = null,
)
