package tg.milawe.geze.domain

/**
 * Le flux entier des SMS d'argent : ce que l'on retient des soldes d'un
 * passage à l'autre, ce que chaque SMS apporte, ce qui a déjà été traité.
 */
object FluxSms {

    /** Un message brut tel que la boîte le livre, avant tout regard. */
    data class MessageBrut(
        val id: Long,
        val expediteur: String,
        val recuLe: Long,
        val corps: String,
    )

    /** Une suggestion prête à montrer : le sms et ce qu'il propose. */
    data class SuggestionSms(
        val idSms: Long,
        val expediteur: String,
        val recuLe: Long,
        val proposition: PropositionSms,
    )

    /**
     * Ce passage à travers les messages : les suggestions utiles, et les
     * soldes retenus pour les passages suivants.
     */
    data class Resultat(
        val suggestions: List<SuggestionSms>,
        val soldes: Map<String, Long>,
    )

    /**
     * Une voie de mobile money se reconnaît à l'expéditeur normalisé : moov,
     * flooz, mixx, t-money ou tmoney.
     */
    fun expediteurDArgent(expediteur: String): Boolean {
        /**
         * Matching is by substring on the normalized sender, so a longer name that contains "moov"
         * or "flooz" also counts. Both "t-money" and "tmoney" are listed to catch either spelling.
         */
        val texte = Normalisation.normaliser(expediteur)
        return listOf("moov", "flooz", "mixx", "t-money", "tmoney").any(texte::contains)
    }

    /**
     * @param soldesConnus le dernier solde retenu par voie (expéditeur),
     *   tel que remis par l'appel précédent.
     * @param dejaTraites ids des messages déjà suggérés ou écartés — leur
     *   solde est encore retenu, mais ils ne sont plus suggérés.
     */
    fun passer(
        messages: List<MessageBrut>,
        soldesConnus: Map<String, Long> = emptyMap(),
        dejaTraites: Set<Long> = emptySet(),
        pays: Pays = Pays.DEFAUT,
    ): Resultat {
        // This works on a copy, so the caller's map is left as it was. The updated balances go
        // back only through the result.
        val soldes = soldesConnus.toMutableMap()
        val suggestions = mutableListOf<SuggestionSms>()
        // Dans l'ordre de réception : c'est ainsi que les soldes se suivent.
        for (brut in messages.sortedWith(compareBy({ it.recuLe }, { it.id }))) {
            if (!expediteurDArgent(brut.expediteur)) continue
            val lecture = LectureSms.lire(brut.corps, pays) ?: continue
            // The proposal must read the balance before this message overwrites it. Swapping this
            // line with the next would compare the message against its own balance.
            val proposition = PropositionsSms.proposer(lecture, soldes[brut.expediteur])
            // Le solde se retient même quand le message n'a rien à porter
            // comptablement : il vaut pour le suivant.
            lecture.soldeCentimes?.let { soldes[brut.expediteur] = it }
            // The filter comes after the balance update. Skipping handled ids earlier would leave
            // the next message a stale balance.
            if (proposition != null && brut.id !in dejaTraites) {
                suggestions += SuggestionSms(brut.id, brut.expediteur, brut.recuLe, proposition)
            }
        }
        return Resultat(suggestions, soldes)
    }
}
