package tg.milawe.geze.ui.ecrans

/** Ce que la feuille « caisse » est en train de faire. */
enum class FeuilleCaisse { OUVERTURE, CORRECTION, COMPTAGE }
