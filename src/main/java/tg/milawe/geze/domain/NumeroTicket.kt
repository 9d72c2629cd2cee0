package tg.milawe.geze.domain

/** Un numéro de ticket et son préfixe éventuel. */
data class NumeroTicket(val prefixe: String?, val numero: Int) {

    /**
     * Vrai si ce ticket porte [numero] et, s'il a un préfixe, si [prefixe] (sans les espaces autour)
     * est le même, sans tenir compte de la casse.
     */
    fun designe(numero: Int, prefixe: String?): Boolean {
        if (this.numero != numero) return false
        val p = this.prefixe ?: return true // numéro nu : le numéro suffit
        // Only the argument is trimmed. The stored prefix is compared as is, and a null argument
        // counts as empty.
        return p.equals(prefixe?.trim().orEmpty(), ignoreCase = true)
    }
}
