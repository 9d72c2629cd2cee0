package tg.milawe.geze.ui.ecrans

/** Ce que couvre le journal : ce téléphone seul, ou toute la boutique. */
enum class PorteeJournal { CE_TELEPHONE, TOUTE_LA_BOUTIQUE }
