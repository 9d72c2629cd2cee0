package tg.milawe.geze.domain

/**
 * Lecture d'un numéro de téléphone comme une saisie le demande :
 * «90 12 34 56», «9012 34 56», «+228 90 12 34 56», «00 228…», tout mélangé.
 */
object Numeros {

    /**
     * Le numéro sous sa forme internationale, en chiffres seuls, ou null s'il n'est pas
     * reconnu pour [pays].
     */
    fun international(numero: String?, pays: Pays = Pays.DEFAUT): String? {
        val indicatif = pays.indicatif
        val trim = numero?.trim().orEmpty()
        if (trim.isEmpty()) return null

        // Un «+» ou un «00» de tête : l'indicatif est déjà dans la saisie.
        val avecIndicatif = trim.startsWith("+") || trim.startsWith("00")
        // A non-local return: input holding no digit at all gives null rather than an empty
        // number.
        val brut = trim.filter { it.isDigit() }.ifEmpty { return null }
        val sanszeros = if (trim.startsWith("00")) brut.removePrefix("00") else brut

        val complet = pays.chiffres
        // Branch order matters: a leading + or 00 wins, then the exact local length, before the
        // extra-zero and bare-indicatif forms.
        return when {
            // Indicatif lu dans la saisie, quel que soit le pays : on ne retient qu'un
            // numéro de MIN_INTERNATIONAL à 15 chiffres.
            avecIndicatif -> sanszeros.takeIf { it.length in MIN_INTERNATIONAL..15 }
            // Un numéro complet saisi sans l'indicatif
            sanszeros.length == complet -> indicatif + sanszeros
            // Un zéro de tête de plus, ce qui est la façon locale de l'écrire
            pays.zeroSeRetire && sanszeros.length == complet + 1 && sanszeros.startsWith("0") ->
                indicatif + sanszeros.drop(1)
            // L'indicatif seul, sans le +
            sanszeros.length == complet + indicatif.length && sanszeros.startsWith(indicatif) -> sanszeros
            else -> null
        }
    }

    /** Le numéro à afficher, chaque chiffre remplacé par [pointe] sauf les quatre derniers. */
    fun masque(numero: String?, pointe: Char = '•'): String? {
        val trim = numero?.trim().orEmpty()
        if (trim.isEmpty()) return null
        val chiffres = trim.count { it.isDigit() }
        // With four digits or fewer nothing would be hidden, so the trimmed text comes back as is.
        if (chiffres <= 4) return trim
        var restants = chiffres
        return trim.map { c ->
            if (c.isDigit()) {
                // restants counts digits still ahead, so only the last four show: "90 12 34 56"
                // gives "•• •• 34 56".
                val garde = if (restants > 4) pointe else c
                restants--
                garde
            } else {
                c
            }
        }.joinToString("")
    }

    /** Le plus court international accepté (voir [international]). */
    private const val MIN_INTERNATIONAL = 8

}
