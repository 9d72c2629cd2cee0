package tg.milawe.geze.domain

/** Couleur d’un mouvement dans le journal. */
enum class TonJournal { ACCENT, ENTREE, SORTIE, ATTENUE }
