/*
 * Declares the five Mouvement values; no behaviour is attached to any of them.
 */
package tg.milawe.geze

enum class Mouvement {
    VOISIN_GAUCHE,
    VOISIN_DROITE,
    ENTRE,
    SORT,
    AUCUN,
}
