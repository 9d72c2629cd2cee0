package tg.milawe.geze.domain

/**
 * Le genre d'un compte, déduit du nom que le commerçant lui a donné.
 * Sans indice reconnu, la réponse est AUTRE.
 */
enum class SorteCompte {
    ESPECES,
    MOBILE,
    BANQUE,
    AUTRE,
    ;

    companion object {
        /** Premier genre dont un indice apparaît dans le nom, sinon AUTRE. */
        fun de(nom: String): SorteCompte {
            val n = Normalisation.normaliser(nom)
            // An empty normalised name is AUTRE without looking at any hint.
            if (n.isEmpty()) return AUTRE

            // Les indices de quatre lettres au plus doivent être un mot entier
            // du nom ; les plus longs se cherchent comme des bouts de chaîne.
            val mots = n.split(' ', '-', '.', ',', '/', '(', ')').filter { it.isNotEmpty() }.toSet()
            // Groups are tried in MOTS order, so a name holding both a mobile hint and a bank hint
            // gives MOBILE. Short hints such as "utb" never match inside a longer word.
            return MOTS
                .firstOrNull { (_, indices) ->
                    indices.any { if (it.length <= 4) mots.contains(it) else n.contains(it) }
                }?.first ?: AUTRE
        }

        /** Les mobiles d'abord, puis les banques, puis les espèces. */
        private val MOTS =
            listOf(
                MOBILE to listOf("flooz", "tmoney", "t-money", "t money", "moov", "mixx", "yas", "wave", "orange money", "mtn", "momo", "mobile"),
                BANQUE to listOf("banque", "bank", "ecobank", "orabank", "utb", "btci", "coris", "boa", "bia", "societe generale", "sunu", "cca", "cnss"),
                ESPECES to listOf("espece", "especes", "cash", "liquide", "portefeuille", "poche", "caisse", "tiroir"),
            )
    }
}
