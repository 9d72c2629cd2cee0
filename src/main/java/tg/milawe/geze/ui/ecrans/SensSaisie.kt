package tg.milawe.geze.ui.ecrans

/** Le sens d'une saisie : sortie, entrée ou transfert. */
internal enum class SensSaisie {
    SORTIE,
    ENTREE,
    TRANSFERT,
}
