package tg.milawe.geze.domain

/**
 * Une ligne de texte **riche** : une suite de morceaux au style propre, posée à un endroit
 * de la page, avec son alignement.
 */
data class LigneRiche(
    val x: Float,
    val y: Float,
    val morceaux: List<Morceau>,
    val alignement: Alignement = Alignement.GAUCHE,
) : Trace
