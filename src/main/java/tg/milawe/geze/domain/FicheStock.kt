package tg.milawe.geze.domain

/**
 * Fiche stock : état courant d'une référence, son dernier comptage et les lignes détaillées,
 * dont celles antérieures au comptage.
 */
data class FicheStock(
    val stock: Int,
    val comptage: AjustementStock,
    val arrive: Int,
    val vendu: Int,
    val lignes: List<LigneFicheStock>,
    val avantComptage: List<LigneFicheStock>
)
