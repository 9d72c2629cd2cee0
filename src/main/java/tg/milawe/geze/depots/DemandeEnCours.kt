package tg.milawe.geze.depots

/** Une demande en cours : son adresse et son secret. */
data class DemandeEnCours(val adresse: String, val secret: String)
