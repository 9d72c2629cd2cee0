package tg.milawe.geze.domain

/**
 * Les prix de Gèze que l'app affiche :
 *
 *  - **L'application : 150 000, en trois versements de 50 000.**
 *  - **Une deuxième activité : 100 000.**
 *  - **Un téléphone en plus : 1 000 par mois ou 12 000 par an, jusqu'à cinq.**
 */
object PrixGeze {
    const val APPLICATION: Long = 150_000
    /** Le nombre de versements pour payer l'application. */
    const val VERSEMENTS = 3

    /**
     * Integer division: 150 000 / 3 = 50 000 exactly. A total that doesn't divide by VERSEMENTS
     * would lose the remainder.
     */
    const val VERSEMENT: Long = APPLICATION / VERSEMENTS

    const val DEUXIEME_ACTIVITE: Long = 100_000

    /** Le prix d'un téléphone en plus, au mois. */
    const val TELEPHONE_PAR_MOIS: Long = 1_000
    /** Le prix d'un téléphone en plus, à l'année. */
    const val TELEPHONE_PAR_AN: Long = 12_000

    /** Le nombre maximal de téléphones en plus. */
    const val TELEPHONES_EN_PLUS_MAX = 5
}
