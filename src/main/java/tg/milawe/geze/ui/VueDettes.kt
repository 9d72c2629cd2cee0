package tg.milawe.geze.ui

import tg.milawe.geze.domain.SensDette

/**
 * Ce qu'affiche la vue des dettes : répartition selon le filtre, libellés
 * des filtres et texte de relance.
 */
object VueDettes {

    /** Les dettes ouvertes d'un côté, les soldées de l'autre. */
    data class Listes(val actives: List<LigneDette>, val soldees: List<LigneDette>)

    /** Répartit les dettes de l'état selon le filtre choisi. */
    fun filtrer(etat: DettesEtat, filtre: FiltreDettes): Listes = when (filtre) {
        FiltreDettes.TOUT -> Listes(etat.actives, etat.soldees)
        /**
         * Only the TOUT and SOLDEES filters ever return settled debts; every other filter works on
         * open debts alone.
         */
        FiltreDettes.ON_ME_DOIT -> Listes(etat.actives.filter { it.dette.sens == SensDette.ON_ME_DOIT }, emptyList())
        FiltreDettes.JE_DOIS -> Listes(etat.actives.filter { it.dette.sens == SensDette.JE_DOIS }, emptyList())
        /**
         * RETARD and A_JOUR split the open debts into two disjoint sets that together cover all of
         * them.
         */
        FiltreDettes.RETARD -> Listes(etat.actives.filter { it.enRetard }, emptyList())
        FiltreDettes.A_JOUR -> Listes(etat.actives.filter { !it.enRetard }, emptyList())
        FiltreDettes.SOLDEES -> Listes(emptyList(), etat.soldees)
    }

    /** Libellé d'un filtre — le chiffre donne le nombre de dettes ouvertes concernées. */
    fun libelle(filtre: FiltreDettes, etat: DettesEtat, boutique: Boolean): String = when (filtre) {
        FiltreDettes.TOUT -> "Tout"
        // The count covers open debts only; settled debts in the same direction are left out.
        FiltreDettes.ON_ME_DOIT -> "${if (boutique) "Clients" else "On me doit"} ${etat.actives.count { it.dette.sens == SensDette.ON_ME_DOIT }}"
        FiltreDettes.JE_DOIS -> "${if (boutique) "Fournisseurs" else "Je dois"} ${etat.actives.count { it.dette.sens == SensDette.JE_DOIS }}"
        FiltreDettes.RETARD -> "En retard"
        FiltreDettes.A_JOUR -> "À jour"
        FiltreDettes.SOLDEES -> "Soldées"
    }

    /** Sous-libellé d'un filtre, s'il y en a un. */
    fun sousTitre(filtre: FiltreDettes, etat: DettesEtat): String? = when (filtre) {
        FiltreDettes.RETARD -> "${etat.actives.count { it.enRetard }} à relancer"
        FiltreDettes.A_JOUR -> "${etat.actives.count { !it.enRetard }} sans retard"
        // The plural "s" appears only above one, so zero reads "0 soldée".
        FiltreDettes.SOLDEES -> "${etat.soldees.size} soldée${if (etat.soldees.size > 1) "s" else ""}"
        else -> null
    }

    /** Le nom à afficher d'une dette (nom de la personne liée, ou motif). */
    fun nom(l: LigneDette): String = l.personneNom ?: l.dette.motif ?: "Dette"

    /** Une ligne lisible pour relancer les dettes en retard, ou null s'il n'y en a pas. */
    fun texteRetards(etat: DettesEtat): String? {
        val enRetard = etat.actives.filter { it.enRetard }
        // With nothing overdue the result is null, never an intro reading zero.
        if (enRetard.isEmpty()) return null
        val n = enRetard.size
        val intro = "$n ${if (n > 1) "dettes en retard" else "dette en retard"}"
        // Each entry carries its own " · " prefix, so the separator is empty, e.g. "2 dettes en
        // retard · A, … · B, …".
        val liste = enRetard.joinToString("") { " · ${nom(it)}, ${formatMontant(it.restant, etat.devise)}" }
        return intro + liste
    }
}
