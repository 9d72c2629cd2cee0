package tg.milawe.geze.domain

/**
 * Les sessions du service Web : chacune est désignée par une empreinte courte de son jeton, qui
 * ne montre pas le jeton lui-même.
 */
object SessionsWeb {
    /** Nombre de caractères de l'empreinte. */
    const val TAILLE_EMPREINTE = 12

    /** L'empreinte d'un jeton : le Base32 de son SHA-256, tronqué. */
    fun empreinte(jeton: String): String =
        CodeActivation.enBase32(Crypto.sha256(jeton.encodeToByteArray())).take(TAILLE_EMPREINTE)
}
