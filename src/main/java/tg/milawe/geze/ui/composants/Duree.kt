package tg.milawe.geze.ui.composants

import tg.milawe.geze.domain.CompteLicence
import tg.milawe.geze.domain.UniteLicence

/**
 * Durées de licence, chacune avec son libellé, son unité et son nombre
 * d'unités.
 */
enum class Duree(val libelle: String, val unite: UniteLicence, val nombre: Int) {
    /**
     * ESSAI's 7 is counted in CompteLicence.ESSAI_UNITE, whatever that unit holds.
     */
    ESSAI("Un essai", CompteLicence.ESSAI_UNITE, 7),
    AN("Un an", UniteLicence.AN, 1),
    VIE("À vie", UniteLicence.ILLIMITEE, 1),
}
