package tg.milawe.geze

/** Ce que l'écran d'épargne montre : la liste, une fiche ou un versement. */
enum class QuoiEpargne { LISTE, FICHE, VERSER }
