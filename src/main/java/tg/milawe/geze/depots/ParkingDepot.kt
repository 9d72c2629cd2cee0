package tg.milawe.geze.depots

import tg.milawe.geze.domain.RegleJour

/**
 * Le parking auto-service : la règle du jour et les drapeaux de ses réglages.
 */
interface ParkingDepot {
    /** La règle du jour. */
    fun regleJour(): RegleJour

    /**
     * Counterpart of regleJour(); each flag below pairs a reader with its writer.
     */
    fun ecrireRegleJour(regle: RegleJour)

    /** Encaisse-t-on dès l'entrée ? */
    fun encaisserALEntree(): Boolean

    /**
     * Sets the flag read by encaisserALEntree().
     */
    fun ecrireEncaisserALEntree(actif: Boolean)

    /** La couleur est-elle demandée ? */
    fun couleurDemandee(): Boolean

    fun ecrireCouleurDemandee(actif: Boolean)

    /** Le SMS est-il proposé ? */
    fun smsPropose(): Boolean

    fun ecrireSmsPropose(actif: Boolean)

    /** Le rattrapage des engins est-il déjà passé ? */
    fun rattrapageEnginsFait(): Boolean

    /** Marque le rattrapage des engins comme fait. */
    fun marquerRattrapageEnginsFait()
}
