package tg.milawe.geze.travail

/** Le nom unique du travail de reprise de la sauvegarde auto. */
private const val TRAVAIL_REPRISE = "sauvegarde-auto-reprise"

/** Le nom unique du travail de sauvegarde auto. */
private const val TRAVAIL_SAUVEGARDE = "sauvegarde-auto"
