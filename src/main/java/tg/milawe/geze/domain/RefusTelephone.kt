package tg.milawe.geze.domain

/** Cause pour laquelle un téléphone est refusé. */
sealed interface RefusTelephone {
    /** La place est arrêtée, depuis [depuis] si connu. */
    data class Arrete(val depuis: Long?) : RefusTelephone

    /** Le nombre de [telephones] admis est atteint. */
    data class Plein(val telephones: Int) : RefusTelephone
}
