/*
 * Lists the pricing modes, each carrying its displayed label.
 */
package tg.milawe.geze.domain

enum class ModeTarif(val nom: String) {
    PASSAGE("Au passage"),
    HEURE("À l'heure"),
    JOUR("Au jour"),
    SANS("Sans encaissement"),
}
