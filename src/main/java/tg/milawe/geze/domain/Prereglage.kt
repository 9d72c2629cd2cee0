package tg.milawe.geze.domain

/** Les préréglages de droits d'un poste, en pur Kotlin. */
object Prereglage {
    /** LA CAISSE — elle vend, voit le stock et les crédits, gère les clients et clôture. */
    val CAISSIER = setOf(
        Droit.VENDRE, Droit.VOIR_STOCK, Droit.VOIR_CREDITS,
        Droit.GERER_CLIENT, Droit.CLOTURE,
    )

    /** LE GÉRANT — les droits de la caisse, et en plus les crédits, remises, annulations,
     *  numéros, articles, corrections et sorties de caisse. */
    val GERANT = CAISSIER + setOf(
        Droit.CREDIT, Droit.REMISE, Droit.ANNULER,
        Droit.VOIR_NUMEROS, Droit.GERER_ARTICLE, Droit.CORRIGER, Droit.SORTIE_CAISSE,
    )
}
