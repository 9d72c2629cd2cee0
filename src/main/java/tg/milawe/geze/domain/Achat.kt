package tg.milawe.geze.domain

/**
 * Un achat qu'on propose à la boutique.
 */
sealed interface Achat {
    /** Prendre un module, dans la formule de son choix. */
    data class Prendre(val module: Module, val formule: Formule) : Achat

    /** Une façon d'appliquer un module. */
    data class Application(val module: Module, val facon: FaconApplication) : Achat

    /** Des téléphones en plus. */
    data class Telephones(val enPlus: Int) : Achat

    /** La seconde moitié d'un paiement. */
    data object SecondeMoitie : Achat

    /** Un forfait cloud pour un nombre d'années. */
    data class Cloud(val forfait: Forfait, val ans: Int) : Achat

    /** Prolonger l'utilisation, éventuellement en deux fois. */
    data class Prolonger(val ans: Int, val enDeuxFois: Boolean = false) : Achat
}
