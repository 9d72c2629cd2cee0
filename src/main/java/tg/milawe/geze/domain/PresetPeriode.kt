package tg.milawe.geze.domain

/** Les réglages de période du RAPPORT. */
enum class PresetPeriode { TOUT, AUJOURDHUI, SEPT_JOURS, TRENTE_JOURS, CE_MOIS, MOIS_DERNIER, CETTE_ANNEE, PERSONNALISE }
