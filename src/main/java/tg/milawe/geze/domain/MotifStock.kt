package tg.milawe.geze.domain

/** Motif d'une correction de stock, avec son libellé. */
enum class MotifStock(val libelle: String) {
    /**
     * Declaration order fixes each entry's ordinal and the order of entries.
     */
    INVENTAIRE("Inventaire"),
    CASSE("Casse"),
    OUBLI("Oubli de saisie"),
    MANQUANT("Manquant"),
}
