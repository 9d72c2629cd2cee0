package tg.milawe.geze.domain

/**
 * Le filtre d'auteur du journal des mouvements.
 */
sealed interface FiltreJournal {
    /** Tout le monde confondu. */
    data object Tous : FiltreJournal

    /** Un seul opérateur. */
    data class Une(val operateurId: String) : FiltreJournal

    /** Le patron seul. */
    data object LePatron : FiltreJournal
}
