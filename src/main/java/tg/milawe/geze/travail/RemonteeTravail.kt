package tg.milawe.geze.travail

/** Le nom unique du travail de remontée. */
private const val TRAVAIL_REMONTEE = "remontee"
