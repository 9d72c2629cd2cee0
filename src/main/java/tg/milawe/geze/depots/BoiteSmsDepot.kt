package tg.milawe.geze.depots

import tg.milawe.geze.domain.FluxSms

interface BoiteSmsDepot {
    fun autorisee(): Boolean
    fun lire(depuisMillis: Long): List<FluxSms.MessageBrut>

    /**
     * By default nothing alerts: peutPrevenir is false and surveiller watches nothing.
     */
    fun peutPrevenir(): Boolean = false

    // Surveille l'arrivée de messages ; retourne le geste qui arrête la
    // surveillance.
    fun surveiller(surArrivee: () -> Unit): () -> Unit = { }
}
