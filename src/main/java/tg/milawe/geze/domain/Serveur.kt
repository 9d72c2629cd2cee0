package tg.milawe.geze.domain

/**
 * Coordonnées du serveur relais et du contact.
 */
object Serveur {
    /** L'adresse du relais. */
    const val ADRESSE = "https://relais.example"

    /** Le numéro WhatsApp de contact. */
    const val WHATSAPP = "22890000000"
}
