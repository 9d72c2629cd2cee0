package tg.milawe.geze.ui.ecrans

/** Filtres rapides du carnet. */
private enum class FiltreDette { TOUT, ON_ME_DOIT, JE_DOIS, RETARD, A_JOUR }
