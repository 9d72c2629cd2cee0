package tg.milawe.geze.domain

/**
 * Lit les messages Mobile Money (Mixx / T-Money, Moov / Flooz) pour en déduire
 * l'opération : nature, montant, frais, solde, correspondant, référence et date.
 *
 * Le texte passe par [Normalisation] avant d'être analysé.
 */
object LectureSms {

    private val MONTANT = Regex("")

    private val MONTANT_SOLDE = Regex("")

    private val MONTANT_FRAIS = Regex("")

    private val PDV = Regex("")
    private val BENEFICIAIRE = Regex("")
    private val RECEPTEUR = Regex("")
    private val PARENTHESE = Regex("")

    private val REFERENCE = Regex("")
    private val DATE = Regex("")

    /** Reconnaît l'opérateur, ou null si ce SMS n'en vient pas. */
    fun operateur(corps: String): OperateurSms? {
        val n = Normalisation.normaliser(corps)
        return when {
            n.contains("mixx") || n.contains("t-money") || n.contains("tmoney") -> OperateurSms.MIXX
            n.contains("moov") || n.contains("flooz") -> OperateurSms.MOOV
            else -> null
        }
    }

    /**
     * Transforme un SMS en opération, ou null si ce n'est pas une transaction.
     * Le pays sert à écrire le numéro du correspondant en format international.
     */
    fun lire(corps: String, pays: Pays = Pays.DEFAUT): SmsLu? {
        if (corps.isBlank()) return null
        val n = Normalisation.normaliser(corps)

        // Sans solde annoncé, ce n'est pas une transaction.
        val montantSolde = MONTANT_SOLDE.find(n)?.let { centimes(it.groupValues[1]) } ?: return null
        val nature = natureDe(n) ?: return null

        val frais = MONTANT_FRAIS.find(n)?.let { centimes(it.groupValues[1]) }
        // Le montant de l'opération est le premier qui n'est ni le solde ni les frais.
        val indices = setOfNotNull(
            MONTANT_SOLDE.find(n)?.groups?.get(1)?.range?.first,
            MONTANT_FRAIS.find(n)?.groups?.get(1)?.range?.first,
        )
        val montant = MONTANT.findAll(n)
            .firstOrNull { it.groups[1]!!.range.first !in indices }
            ?.let { centimes(it.groupValues[1]) }

        val (pdv, brut) = correspondantDe(corps)
        val operateur = operateur(corps)
        return SmsLu(
            operateur = operateur,
            nature = nature,
            montantCentimes = montant,
            fraisCentimes = frais,
            soldeCentimes = montantSolde,
            correspondantNom = pdv,
            correspondantNumero = brut?.let { Numeros.international(it, pays) },
            reference = REFERENCE.find(corps)?.groupValues?.get(1),
            dateTexte = DATE.find(corps)?.groupValues?.get(1),
        )
    }

    /** Le sens se lit dans les verbes, tels qu'écrits sur le SMS. */
    private fun natureDe(n: String): NatureSms? = when {
        n.contains("retrait") -> NatureSms.RETRAIT
        n.contains("recu un depot") || n.contains("depot de")
            || n.contains("vers moov money") || n.contains("vers mixx") -> NatureSms.DEPOT
        n.contains("montant recu") || n.contains("vous avez recu")
            || n.contains("credit recu") -> NatureSms.ENTREE
        n.contains("envoi de") || n.contains("transfert") || n.contains("recharge") || n.contains("achat de credit") -> NatureSms.SORTIE
        else -> NatureSms.SOLDE
    }

    /**
     * Extrait le point de vente (premier élément) ou le numéro du correspondant
     * (second élément). Les deux sont retournés séparément : c'est l'appelant qui
     * décide quoi en faire.
     */
    private fun correspondantDe(corps: String): Pair<String?, String?> {
        PDV.find(corps)?.let { return it.groupValues[1].trim() to null }
        BENEFICIAIRE.find(corps)?.groupValues?.get(1)?.trim()?.let { return null to it }
        RECEPTEUR.find(corps)?.groupValues?.get(1)?.trim()?.let { return null to it }

        val p = PARENTHESE.find(corps) ?: return null to null
        val contenu = p.groupValues[1].trim()
        val avant = corps.substring(0, p.range.first).split(*charArrayOf()).last().trim()
        val motAvant = avant.split(*charArrayOf()).lastOrNull()?.trim().orEmpty()
        // Le numéro est soit entre parenthèses (le nom devant), soit juste devant
        // (le nom entre parenthèses).
        val contenuNum = contenu.isNotEmpty() && contenu.all { it.isDigit() }
        val motNum = motAvant.isNotEmpty() && motAvant.all { it.isDigit() }
        return when {
            motNum && !contenuNum -> contenu to motAvant
            contenuNum && !motNum -> (if (avant.split(*charArrayOf()).size <= 4) avant else null) to contenu
            else -> null to null
        }
    }

    /** Convertit un montant écrit en centimes, espaces de milliers ignorés. */
    private fun centimes(brut: String): Long {
        val nettoye = brut.filterNot { it == ' ' || it == '\u00A0' || it == '\u202F' }
        val parties = nettoye.split(*charArrayOf())
        val entier = parties[0].toLongOrNull() ?: 0L
        val dec = if (parties.size > 1) parties[1].padEnd(2, '0').take(2).toLongOrNull() ?: 0L else 0L
        return entier * 100 + dec
    }
}
