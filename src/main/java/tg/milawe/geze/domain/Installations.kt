package tg.milawe.geze.domain

/**
 * Les tickets d'installation : leur forme, et le corps de l'envoi des nouveautés.
 */
object Installations {

    /** 16 octets écrits en base32 Crockford : 26 lettres. */
    const val OCTETS = 16
    /**
     * 16 bytes are 128 bits. At 5 bits per letter that is 25.6, rounded up to 26 letters.
     */
    const val LONGUEUR_TICKET = 26

    /** Le ticket tiré des octets donnés. */
    fun ticketDe(octets: ByteArray): String {
        // Any other size throws IllegalArgumentException rather than being padded or cut.
        require(octets.size == OCTETS) { "Un ticket se tire sur $OCTETS octets, pas ${octets.size}." }
        return CodeActivation.enBase32(octets)
    }

    /** Vrai si le ticket a la bonne longueur et ne contient que des lettres de l'alphabet base32. */
    fun ticketValide(t: String?): Boolean =
        t != null && t.length == LONGUEUR_TICKET && t.all { it in "0123456789ABCDEFGHJKMNPQRSTVWXYZ" }

    /**
     * This is anchored at both ends, so only three dot-separated digit groups pass, such as
     * "1.12.345". With the suffix removed, "1.4.2 · beta" gives "1.4.2".
     */
    private val FORME_VERSION = Regex("""^[0-9]{1,3}\.[0-9]{1,3}\.[0-9]{1,5}$""")

    /** La version sans ce qui suit le point médian, ou null si elle n'a pas la forme attendue. */
    fun versionCourte(versionName: String?): String? =
        versionName?.substringBefore('·')?.trim()?.takeIf { it.matches(FORME_VERSION) }

    /**
     * Le corps JSON des nouveautés : le ticket, la version courte (vide si
     * illisible) et la plateforme.
     */
    fun corpsDesNouveautes(ticket: String, versionName: String?, plateforme: String): String =
        JsonObjet()
            .put("ticket", ticket)
            .put("version", versionCourte(versionName).orEmpty())
            .put("plateforme", plateforme)
            .toString()

    /** Ne garde que « android » ou « ios », sinon null. */
    fun plateforme(p: String?): String? = p?.takeIf { it == "android" || it == "ios" }
}
