package tg.milawe.geze.domain

/**
 * Le **code** d'un opérateur, et ce qui en découle.
 *
 * On ne le garde **jamais** : seule son **empreinte PBKDF2-HMAC-SHA1** est stockée, avec un **sel**
 * propre à chaque opérateur et un nombre d'itérations.
 */
object CodesOperateur {

    /** Nombre d'itérations PBKDF2. */
    const val ITERATIONS = 10_000

    /** Taille de la clé dérivée : 20 octets, soit 40 caractères hexadécimaux stockés. */
    private const val TAILLE_CLE_BITS = 160

    /** 16 octets d'aléa, en hexadécimal (32 caractères). */
    fun genererSel(): String = Crypto.octetsAleatoires(16).enHex()

    /**
     * The result is 40 lowercase hex characters, and the salt must be hex.
     */
    fun hacher(code: String, selHex: String, iterations: Int): String =
        Crypto.pbkdf2HmacSha1(code, selHex.depuisHex(), iterations, TAILLE_CLE_BITS).enHex()

    /** Vrai si l'opérateur a un sel, une empreinte et un nombre d'itérations positif. */
    fun peutSIdentifier(operateur: Operateur): Boolean =
        operateur.codeSel.isNotBlank() && operateur.codeHash.isNotBlank() && operateur.codeIterations > 0

    /**
     * Les opérateurs non supprimés qui ont un code et peuvent s'identifier.
     */
    fun utilisables(equipe: List<Operateur>): List<Operateur> = equipe.filter { it.supprimeLe == null && peutSIdentifier(it) }

    /** Vérifie un code **saisi** contre l'opérateur [operateur]. */
    fun verifier(code: String, operateur: Operateur): Boolean {
        // Without a salt, a hash or a positive count this is always false, and no hashing is done.
        if (!peutSIdentifier(operateur)) return false
        // This uses the operator's stored iteration count, so changing ITERATIONS leaves existing
        // hashes checkable.
        val essai = hacher(code, operateur.codeSel, operateur.codeIterations)
        // Comparaison en temps constant, pour ne pas livrer d'empreinte partielle au chronomètre.
        return egalEnTempsConstant(essai.encodeToByteArray(), operateur.codeHash.encodeToByteArray())
    }

    private fun ByteArray.enHex(): String = joinToString("") {
        val n = it.toInt() and 0xFF
        "0123456789abcdef"[n shr 4].toString() + "0123456789abcdef"[n and 0x0F]
    }

    /**
     * An odd length drops the last character, and a non-hex pair throws NumberFormatException.
     */
    private fun String.depuisHex(): ByteArray = ByteArray(length / 2) { Integer.parseInt(substring(it * 2, it * 2 + 2), 16).toByte() }
}
