package tg.milawe.geze.domain

/** De qui est le SMS, et ce qu'on en a su lire. */
data class SmsLu(
    val operateur: OperateurSms?,
    val nature: NatureSms,
    val montantCentimes: Long?,
    val fraisCentimes: Long?,
    val soldeCentimes: Long?,
    val correspondantNom: String?,
    val correspondantNumero: String?,
    val reference: String?,
    /** Le jour et l'heure tels qu'écrits. */
    val dateTexte: String?,
)
