package tg.milawe.geze.ui.composants

/**
 * Durées de la surbrillance d'un champ, en millisecondes.
 */
internal object Surbrillance {
    const val MS_AVANT_DESCENTE = 150L
    const val MS_ALLUMAGE = 1000L
    const val MS_AVANT_EXTINCTION = 1500L
}
