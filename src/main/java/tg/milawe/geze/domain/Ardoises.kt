package tg.milawe.geze.domain

import kotlin.math.min
import kotlinx.datetime.LocalDate

/**
 * Dettes regroupées par PERSONNE / client et par sens : l'« ardoise ».
 *
 * Une personne peut devoir à plusieurs titres (vente du 2 mars, avance du 14):
 * plutôt que d'imposer un remboursement dette par dette, on offre deux manières
 * d'encaisser un paiement depuis l'ardoise, comme un carnet de crédit :
 *  - **éponger** une somme précise (le montant est réparti sur les dettes, les
 *    plus anciennes d'abord) ([paiement]) ;
 *  - **encaisser toute l'ardoise** ([paiement] avec le montant restant dû).
 *
 * Pur (jamais de `now` / `random` interne), comme [Calculs] : les opérations
 * (remboursements) sont construites ici puis écrites par l'appelant. Le filtre
 * [garde] sépare les ardoises clients des ardoises fournisseurs.
 */
object Ardoises {

    /** Raisons de refus d'un paiement ou d'un règlement depuis l'ardoise. */
    enum class RefusPaiement { RIEN_A_ENCAISSER, MONTANT_NUL, PLUS_QUE_L_ARDOISE, RIEN_A_PAYER }

    sealed interface ResultatPaiement {
        /** Les remboursements à écrire (un par dette soldée ou entamée). */
        data class Pret(val operations: List<Operation>) : ResultatPaiement
        data class Refuse(val raison: RefusPaiement) : ResultatPaiement
    }

    /**
     * Regroupe les dettes (non supprimées) par personne et par sens. Une dette sans
     * personne reste seule (pas de téléphone, nom tiré du motif).
     */
    fun de(
        personnes: List<Personne>,
        dettes: List<Dette>,
        operations: List<Operation>,
        maintenant: Long,
        jourDe: (Long) -> LocalDate,
    ): List<Ardoise> {
        // Only non-deleted operations count as repayments, so deleting a repayment makes its
        // amount owed again.
        val remboursements = Calculs.remboursementsParDette(operations.filter { it.supprimeLe == null })
        val parId = personnes.associateBy { it.id }
        val aujourdhui = jourDe(maintenant)
        // The key is the person id, or "dette:<id>" for a debt without a person, so anonymous
        // debts never merge with each other. Each key is also split by direction, so one person
        // can have one tab per direction.
        return dettes.filter { it.supprimeLe == null }
            .groupBy { (it.personneId ?: "dette:${it.id}") to it.sens }
            .map { (cle, groupe) ->
                val personne = groupe.first().personneId?.let { parId[it] }
                // Fully repaid debts are dropped. Sorting by date, then by id for equal dates,
                // gives the oldest-first order that repartir relies on. A group whose debts are
                // all repaid still yields a tab, with no lines and doit = 0.
                val lignes = groupe.map { d ->
                    LigneArdoise(
                        detteId = d.id,
                        motif = d.motif,
                        dateMillis = d.dateMillis,
                        echeanceMillis = d.echeanceMillis,
                        reste = Calculs.restant(d, remboursements),
                        enRetard = Calculs.estEnRetard(d, remboursements, maintenant),
                    )
                }.filter { it.reste > 0L }.sortedWith(compareBy({ it.dateMillis }, { it.detteId }))
                val retard = lignes.filter { it.enRetard }
                // The id is "<key>|<direction name>", e.g. "dette:d7|JE_DOIS" for an anonymous
                // debt. joursDeRetard counts from the earliest overdue due date and is 0 when
                // nothing is overdue.
                Ardoise(
                    cle = "${cle.first}|${cle.second.name}",
                    // null pour les dettes anonymes (regroupées à part).
                    personneId = personne?.id,
                    nom = personne?.nom ?: groupe.first().motif?.trim()?.takeIf { it.isNotBlank() } ?: "Sans nom",
                    telephone = personne?.telephone,
                    sens = cle.second,
                    doit = lignes.sumOf { it.reste },
                    lignes = lignes,
                    enRetard = retard.sumOf { it.reste },
                    joursDeRetard = retard.mapNotNull { it.echeanceMillis }.minOrNull()
                        ?.let { joursEntre(jourDe(it), aujourdhui) } ?: 0,
                    depuisMillis = lignes.firstOrNull()?.dateMillis,
                    echeanceMillis = lignes.mapNotNull { it.echeanceMillis }.minOrNull(),
                )
            }
    }

    /** Filtre d'affichage des ardoises. */
    fun garde(a: Ardoise, filtre: FiltreArdoise): Boolean = when (filtre) {
        FiltreArdoise.TOUT -> true
        // Settled tabs still come out of de, so doit > 0 keeps them out of this view. TOUT and
        // A_JOUR still show them.
        FiltreArdoise.CLIENTS -> a.sens == SensDette.ON_ME_DOIT && a.doit > 0L
        FiltreArdoise.FOURNISSEURS -> a.sens == SensDette.JE_DOIS && a.doit > 0L
        FiltreArdoise.EN_RETARD -> a.enRetard > 0L
        FiltreArdoise.A_JOUR -> a.enRetard == 0L
    }

    fun trier(ardoises: List<Ardoise>, tri: TriArdoise): List<Ardoise> = when (tri) {
        TriArdoise.MONTANT -> ardoises.sortedWith(compareByDescending<Ardoise> { it.doit }.thenBy { it.nom })
        // Ties on days and amount keep the input order, since sortedWith is stable.
        TriArdoise.RETARD -> ardoises.sortedWith(
            compareByDescending<Ardoise> { it.joursDeRetard }.thenByDescending { it.doit },
        )
        // Sorts on the normalised name rather than the raw text.
        TriArdoise.NOM -> ardoises.sortedWith(compareBy { Normalisation.normaliser(it.nom) })
    }

    /**
     * Répartit [montant] sur les lignes dans leur ordre (les plus anciennes d'abord
     * pour une ardoise). La dernière dette touchée peut n'être que partiellement
     * couverte. L'excédent après soldes complets est ignoré ([paiement] et
     * [reglement] l'ont déjà refusé au-delà du total).
     */
    fun repartir(montant: Long, lignes: List<LigneArdoise>): List<Pair<String, Long>> {
        // Example: montant 15000 over remainders [10000, 8000] gives [(first, 10000), (second,
        // 5000)]. Zero or negative montant gives an empty list. Lines with no remainder get no
        // entry.
        var restant = montant
        val parts = mutableListOf<Pair<String, Long>>()
        for (l in lignes) {
            if (restant <= 0L) break
            val part = min(restant, l.reste)
            if (part > 0L) parts += l.detteId to part
            restant -= part
        }
        return parts
    }

    /**
     * Encaissement d'un paiement partiel ou du total, depuis l'ardoise d'un CLIENT.
     * Produit un remboursement d'entrée par dette touchée.
     */
    fun paiement(
        ardoise: Ardoise,
        montant: Long,
        compteId: String,
        modifiePar: String?,
        quand: Long,
        date: Long = quand,
        moyen: MoyenPaiement? = null,
        genId: () -> String,
    ): ResultatPaiement {
        // The direction and balance check comes first, so a supplier tab or a settled tab is
        // refused as RIEN_A_ENCAISSER whatever the amount.
        if (ardoise.sens != SensDette.ON_ME_DOIT || ardoise.doit <= 0L) {
            return ResultatPaiement.Refuse(RefusPaiement.RIEN_A_ENCAISSER)
        }
        if (montant <= 0L) return ResultatPaiement.Refuse(RefusPaiement.MONTANT_NUL)
        // An amount equal to doit is accepted and settles every line of the tab.
        if (montant > ardoise.doit) return ResultatPaiement.Refuse(RefusPaiement.PLUS_QUE_L_ARDOISE)
        // genId is called once per debt reached. dateMillis takes the payment date; creeLe and
        // modifieLe take quand.
        return ResultatPaiement.Pret(
            repartir(montant, ardoise.lignes).map { (detteId, part) ->
                Operation(
                    id = genId(), compteId = compteId, type = TypeOperation.ENTREE, montant = part,
                    designation = "Remboursement", personneId = ardoise.personneId, detteId = detteId,
                    roleDette = RoleDette.REMBOURSEMENT, dateMillis = date, creeLe = quand, modifieLe = quand,
                    modifiePar = modifiePar,
                    moyen = MoyenPaiement.lire(MoyenPaiement.enBase(moyen)),
                )
            },
        )
    }

    /**
     * Règlement vers un FOURNISSEUR (dette « je dois ») : une sortie par dette touchée.
     */
    fun reglement(
        ardoise: Ardoise,
        montant: Long,
        compteId: String,
        modifiePar: String?,
        quand: Long,
        date: Long = quand,
        genId: () -> String,
    ): ResultatPaiement {
        // The mirror of paiement for JE_DOIS tabs. It writes SORTIE operations and sets no payment
        // method.
        if (ardoise.sens != SensDette.JE_DOIS || ardoise.doit <= 0L) {
            return ResultatPaiement.Refuse(RefusPaiement.RIEN_A_PAYER)
        }
        if (montant <= 0L) return ResultatPaiement.Refuse(RefusPaiement.MONTANT_NUL)
        if (montant > ardoise.doit) return ResultatPaiement.Refuse(RefusPaiement.PLUS_QUE_L_ARDOISE)
        return ResultatPaiement.Pret(
            repartir(montant, ardoise.lignes).map { (detteId, part) ->
                Operation(
                    id = genId(), compteId = compteId, type = TypeOperation.SORTIE, montant = part,
                    designation = "Remboursement", personneId = ardoise.personneId, detteId = detteId,
                    roleDette = RoleDette.REMBOURSEMENT, dateMillis = date, creeLe = quand, modifieLe = quand,
                    modifiePar = modifiePar,
                )
            },
        )
    }

    // ── Relance : un message proposé, jamais envoyé ─────────────────────────────

    /**
     * Le texte d'une relance polie, adossé au détail de l'ardoise (montant, motifs,
     * échéance). L'utilisateur le copie et l'envoie lui-même. Le montant et la date
     * sont mis en texte par [formatMontant] et [jourTexte].
     *
     * [achats] : les lignes « ce que vous avez pris » (cf. [achats], déjà formatées),
     * insérées entre le montant et l'échéance ; les motifs ne sont alors pas répétés.
     * Null si l'ardoise n'est pas une créance client avec un reste dû.
     */
    fun relance(
        ardoise: Ardoise,
        signature: String?,
        jourTexte: (Long) -> String,
        formatMontant: (Long) -> String,
        achats: List<String> = emptyList(),
    ): String? {
        // Only a client tab with something still owed gets a reminder.
        if (ardoise.sens != SensDette.ON_ME_DOIT || ardoise.doit <= 0L) return null
        val motifs = ardoise.lignes.mapNotNull { it.motif?.trim()?.takeIf(String::isNotBlank) }
        // Une créance ANONYME ne porte pas de nom : la relance ne l'invente pas,
        // elle reste générique.
        val texte = buildList {
            add(if (ardoise.personneId != null) "Bonjour ${ardoise.nom.trim()}," else "Bonjour,")
            // When achats is given, it already names each sale, so the motifs are left out.
            val motifsTexte = if (motifs.isEmpty() || achats.isNotEmpty()) "" else " (${motifs.joinToString(", ")})"
            add("Petit rappel : il reste ${formatMontant(ardoise.doit)} à régler$motifsTexte.")
            if (achats.isNotEmpty()) {
                add("Ce que vous avez pris :")
                addAll(achats)
            }
            // An overdue due date, the earliest one, takes priority and is written in the past
            // tense. Otherwise the tab's nearest due date is used.
            val enRetard = ardoise.lignes.filter { it.enRetard }.mapNotNull { it.echeanceMillis }.minOrNull()
            // Ajoute un point final s'il n'y en a pas déjà un.
            fun avecPoint(s: String) = if (s.endsWith(".")) s else "$s."
            if (enRetard != null) add(avecPoint("L'échéance était le ${jourTexte(enRetard)}"))
            else if (ardoise.echeanceMillis != null) add(avecPoint("L'échéance est le ${jourTexte(ardoise.echeanceMillis)}"))
            add("Merci d'avance.")
            // A blank signature is left out entirely rather than printed as an empty dash line.
            if (!signature.isNullOrBlank()) add("— ${signature.trim()}")
        }
        return texte.joinToString("\n")
    }

    // ── Ce que le client a emporté ──────────────────────────────────────────────

    /**
     * Le détail « ce que vous avez pris » de l'ardoise, prêt à insérer dans la
     * relance. Pur : tout vient en paramètre (les ventes et leurs lignes).
     *
     * Lisible plutôt que complet : ce sont les RESTANTS rendables de chaque ligne
     * d'achat qui comptent (un produit rendu n'a rien à faire dans un rappel de dû),
     * et une ligne sans produit lisible reste sur le montant seul, jamais en « ? ».
     */
    fun achats(
        ardoise: Ardoise,
        ventes: List<Vente>,
        lignesVente: List<LigneVente>,
        jourTexte: (Long) -> String,
        formatMontant: (Long) -> String,
    ): List<String> {
        // Debt motifs are matched against the sale label built from numero and prefixe. If two
        // sales share a label, associateBy keeps the last one.
        val venteParLibelle = ventes.filter { it.supprimeLe == null }
            .associateBy { Ventes.libelle(it.numero, it.prefixe) }
        val lignesParVente = lignesVente.filter { it.supprimeLe == null }.groupBy(LigneVente::venteId)
        return ardoise.lignes.map { ligne ->
            val vente = ligne.motif?.trim()?.takeIf(String::isNotBlank)?.let { venteParLibelle[it] }
            val detail = vente?.let { v ->
                Retours.rendables(v, lignesParVente[v.id].orEmpty())
                    .filter { it.restant > 0 }
                    .joinToString(", ") { "${it.designation.trim()} × ${it.restant}" }
                    .takeIf(String::isNotBlank)
            }
            // Ligne factuelle : date, référence, puis QUOI si c'est lisible, puis
            // le montant restant.
            val motif = ligne.motif?.trim()?.takeIf(String::isNotBlank)
            // Items fully returned (restant 0) are left out. If none remain, the " : …" part is
            // dropped.
            val quoi = detail?.let { " : $it" } ?: ""
            val ref = motif?.let { ", $it" } ?: ""
            "• ${jourTexte(ligne.dateMillis)}$ref$quoi — reste ${formatMontant(ligne.reste)}"
        }
    }

    /** Jours entiers de [date] à [a], jamais négatif. */
    private fun joursEntre(date: LocalDate, a: LocalDate): Int =
        (a.toEpochDays() - date.toEpochDays()).toInt().coerceAtLeast(0)
}
