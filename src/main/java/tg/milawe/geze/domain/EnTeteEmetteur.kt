package tg.milawe.geze.domain

/**
 * L’en-tête de l’émetteur posé sur les documents commerciaux.
 */
data class EnTeteEmetteur(val nom: String, val adresse: String = "", val contact: String = "")
