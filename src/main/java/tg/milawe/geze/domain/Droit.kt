package tg.milawe.geze.domain

/**
 * Droits individuels.
 */
enum class Droit {
    /**
     * Names are stored as text by Droits.encoder; renaming an entry makes stored sets lose it,
     * since unknown names are dropped.
     */
    VENDRE,             // enregistrer des ventes
    CREDIT,             // enregistrer des crédits
    REMISE,             // accorder une remise
    ANNULER,            // annuler une vente
    VOIR_STOCK,         // consulter le stock
    VOIR_CREDITS,       // consulter les crédits
    VOIR_NUMEROS,       // voir les numéros
    VOIR_ANALYSE,       // consulter l'analyse
    GERER_ARTICLE,      // gérer les articles
    GERER_CLIENT,       // gérer les clients
    CORRIGER,           // corriger
    SORTIE_CAISSE,      // enregistrer une sortie de caisse
    CLOTURE,            // clôturer
}
