package tg.milawe.geze.domain

/**
 * Une imprimante Bluetooth que le téléphone sait joindre : son nom et son adresse.
 */
data class ImprimanteConnue(val nom: String, val adresse: String)
