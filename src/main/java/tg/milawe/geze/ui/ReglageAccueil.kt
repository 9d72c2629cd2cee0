package tg.milawe.geze.ui

/** Un réglage de l'accueil. */
enum class ReglageAccueil { ROLE, GOOGLE, NOM, MODULE, DEVISE }
