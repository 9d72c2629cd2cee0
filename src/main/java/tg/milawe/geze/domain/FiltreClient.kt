/*
 * Client-list filters, each deciding through garde whether a FicheClient is kept in the list.
 */
package tg.milawe.geze.domain

/**
 * Filtre de la liste des clients.
 */
enum class FiltreClient {
    TOUS, AVEC_CREDIT, A_JOUR, AVEC_NUMERO, SANS_NUMERO;

    fun garde(c: FicheClient): Boolean = when (this) {
        TOUS -> true
        // AVEC_CREDIT keeps exactly the cards that A_JOUR rejects.
        AVEC_CREDIT -> !c.aJour
        A_JOUR -> c.aJour
        AVEC_NUMERO -> c.telephone != null
        SANS_NUMERO -> c.telephone == null
    }
}
