package tg.milawe.geze.domain

/**
 * Coordonnées du serveur relais et du contact.
 */
object Serveur {
    /** L'adresse du relais. */
    const val ADRESSE = "https://relais.example"

    /** L'adresse du serveur : la propriété système « geze.serveur » si elle est posée (banc local, essais), sinon [ADRESSE]. */
    val adresse: String get() = System.getProperty("geze.serveur") ?: ADRESSE

    /** Le numéro WhatsApp de contact. */
    const val WHATSAPP = "22890000000"
}
