package tg.milawe.geze.domain

import tg.milawe.geze.ui.heureDe
import tg.milawe.geze.ui.jourMois
import tg.milawe.geze.ui.versDateLocale

/**
 * Les sources du journal, indexées une fois, et ce qu'il faut pour en tirer les lignes :
 * ventes, retours, annulations, grâces, paiements d'ardoise, mouvements, corrections de
 * stock et caisses. Les chiffres viennent de [Ventes], [Retours], [Calculs], [Caisse] et
 * [ReleveVentes] ; ici, on n'en fait que des phrases.
 */
internal class ContexteJournal(
    private val s: SourcesJournal,
    private val fm: (Long) -> String,
) {
    // ---- les annuaires (qui, quoi, quand) ----
    val comptesBoutique = s.comptes.filter { it.activite == Activite.BOUTIQUE }.map { it.id }.toSet()
    /**
     * All accounts are indexed, so an id is missing only when its account is absent from the
     * sources. The text then says the account was deleted.
     */
    private val nomsComptes = s.comptes.associate { it.id to it.nom }
    private val noms = s.operateurs.associate { it.id to it.nom }
    /**
     * Only operators that are not deleted can be the patron.
     */
    private val patron = s.operateurs.firstOrNull { it.supprimeLe == null && Equipe.aTousLesDroits(it) }
    /**
     * A blank name falls back to "Patron", so the patron's name is never empty.
     */
    private val nomPatron = Ventes.nomDuPatron(s.operateurs, "").ifBlank { "Patron" }
    private val nomsPersonnes = s.personnes.associate { it.id to it.nom }
    private val categories = s.categories.associate { it.id to it.nom }
    val articles: Map<String, Article> = s.articles.associateBy { it.id }

    // Les index sur les opérations, les lignes de vente et les dettes.
    private val vivantes = s.toutesOperations.filter { it.supprimeLe == null }
    /**
     * Operation ids tied to a sale. These entries are skipped in movements and counted as sales in
     * a cash count.
     */
    private val opsDeVentes = s.ventes.mapNotNull { it.operationId }.toSet()
    /**
     * Deleted sale lines are kept here. Callers filter them out where needed.
     */
    private val lignesParVente = s.lignesVente.groupBy { it.venteId }
    private val operationParId = s.toutesOperations.associateBy { it.id }
    private val vivantesParCompte = vivantes.groupBy { it.compteId }
    private val paiementsParDette = vivantes
        .filter { it.detteId != null && it.roleDette == RoleDette.REMBOURSEMENT }
        .groupBy { it.detteId!! }
    private val ardoisesParPersonne = s.dettes
        .filter { it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT && it.personneId != null }
        .groupBy { it.personneId!! }
    /**
     * Every debt is indexed, deleted ones included, so an old repayment still finds its debt.
     */
    private val detteParId = s.dettes.associateBy { it.id }
    /**
     * When several live debts share a motif, the first one in source order is kept.
     */
    private val detteParMotif = s.dettes
        .filter { it.supprimeLe == null && it.sens == SensDette.ON_ME_DOIT && it.motif != null }
        .groupBy { it.motif!! }
        .mapValues { it.value.first() }

    // Le service relevé avant chacun ; l'inverse donne celui qui le suit.
    private val avantDe = s.services
        .mapNotNull { sv -> Caisse.releve(sv, s.services)?.let { sv.id to it } }
        .toMap()
    /**
     * This is the reverse of avantDe: a predecessor's id maps to the service that follows it. If
     * two services share a predecessor, the last entry wins.
     */
    private val apresDe = s.services.associateBy { it.id }
        .let { parId -> avantDe.entries.associate { (id, sv) -> sv.id to parId.getValue(id) } }

    // Le relevé de chaque vente, par id de vente.
    val releve = ReleveVentes.de(s.ventes, s.lignesVente, s.toutesOperations, s.dettes, s.personnes, noms, nomPatron)
        .associateBy { it.venteId }

    /** Ce qu'il restait dû le [t], à partir des remboursements écrits jusque-là. */
    private fun resteAu(d: Dette, t: Long): Long =
        (d.montantInitial - paiementsParDette[d.id].orEmpty()
            .filter { it.creeLe <= t }.sumOf { it.montant }).coerceAtLeast(0L)

    /** L'id et le nom d'un opérateur : null, « patron » ou le patron donnent le patron ;
     *  un nom inconnu ou vide donne « Personne archivée ». */
    fun qui(id: String?): Pair<String, String> = when {
        // The patron is the first live operator with all rights. Any id equal to his, or "patron",
        // or null, collapses to the single "patron" key.
        id == null || id == "patron" || id == patron?.id -> "patron" to nomPatron
        else -> id to (noms[id]?.takeIf { it.isNotBlank() } ?: "Personne archivée")
    }

    private fun texte(a: ActionJournal) = Journal.texteDe(a, noms)
    private fun heure(t: Long) = heureDe(t)
    private fun jour(t: Long) = jourMois(t.versDateLocale())
    private fun moyen(m: MoyenPaiement?) = m?.nom ?: "espèces"
    /**
     * The plural starts at 2, so 0 and 1 stay singular.
     */
    private fun articles(n: Int) = "$n article" + if (n > 1) "s" else ""
    /**
     * Positive values get "+". Zero and negative values get the typographic minus followed by the
     * magnitude. Example: −3 becomes "−3" and 0 becomes "−0".
     */
    private fun signe(n: Int) = if (n > 0) "+$n" else "−${-n}"
    /**
     * Nulls are dropped, the parts are joined with spaces, and everything is lowercased for
     * searching.
     */
    private fun cherche(vararg t: String?) = t.filterNotNull().joinToString(" ").lowercase()

    /** Une ligne du journal, son titre et sa valeur tirés de son [ActionJournal]. */
    private fun ligne(
        cle: String, a: ActionJournal, qui: Pair<String, String>,
        sous: String, cherche: String, d: DetailJournal, venteId: String? = null,
    ): LigneJournal {
        // Title and value always come from Journal.texteDe and the genre from Journal.genreDe.
        // Callers only supply the sub-line, search text and detail.
        val t = texte(a)
        return LigneJournal(cle, a.quand, Journal.genreDe(a), qui.first, qui.second,
            t.titre, t.valeur, sous, cherche, d, venteId)
    }

    // ================= La vente, comme la journée la voit =================

    /** Le total d'une vente au comptoir (retours et grâce remis), ce qui a été payé et
     *  comment. Une vente dont l'ardoise a été écrite après elle est passée à crédit :
     *  elle compte alors comme payée en entier, et la date de l'ardoise est gardée. */
    private data class AuComptoir(
        val total: Long, val paye: Long,
        /** Le moyen de l'encaissement de la vente ; null sans encaissement. */
        val moyen: MoyenPaiement?,
        /** Quand l'ardoise a été écrite — la vente est passée à crédit ce jour-là. */
        val passeeACreditLe: Long?,
    )

    /**
     * The counter total rebuilt from the statement: the remaining total, plus the grace, plus the
     * value of each return as Retours reports it. Example: total 7000, grace 1000, returns worth
     * 2000 give a base of 10000.
     */
    private fun auComptoir(v: Vente, r: VenteDuReleve): AuComptoir {
        val encaisse = r.total + v.gracie
        val base = encaisse + Retours.retours(v, r.lignes).sumOf { it.valeur }
        val op = v.operationId?.let { operationParId[it] }
        /**
         * Only a live sale can count as moved to credit. A cancelled sale always keeps its real
         * payment.
         */
        if (v.supprimeLe == null) {
            // The tab is found by the sale's label used as the debt motif. It must be written
            // strictly after the sale. A tab written at the same instant or earlier leaves the
            // sale as an ordinary credit sale.
            detteParMotif[Ventes.libelle(v.numero, v.prefixe)]
                ?.takeIf { it.creeLe > v.creeLe }
                ?.let { ardoise -> return AuComptoir(base, base, op?.moyen, passeeACreditLe = ardoise.creeLe) }
        }
        /**
         * A sale with no operation, or whose operation id is not indexed, counts as paid 0. It
         * then reads "rien payé" on its line.
         */
        return AuComptoir(base, op?.montant ?: 0L, op?.moyen, passeeACreditLe = null)
    }

    // ================= Une ligne de ticket : une vente dans la journée =================

    fun ligneVente(v: Vente, r: VenteDuReleve): LigneJournal {
        val et = auComptoir(v, r)
        // The last argument is true only when nothing was paid at the counter. A sale later moved
        // to credit has paye == total, so it is false.
        val action = ActionJournal.VenteFaite(v.creeLe, v.modifiePar, v.numero, v.prefixe, et.total, et.paye == 0L)
        val sous = buildList {
            add(articles(r.nbArticles))
            // Cancellation takes precedence over any payment wording. Without annuleeLe, the
            // sale's last modification time is shown.
            if (r.annulee) add("annulée à ${heure(r.annuleeLe ?: v.modifieLe)}")
            else add(when {
                // Une vente passée à crédit plus tard : au comptoir, elle a été payée.
                et.passeeACreditLe != null -> "payée comptant" +
                    (et.moyen?.let { " par ${it.nom}" } ?: "")
                et.paye == 0L -> "rien payé"
                // A partial payment reads as a deposit. Example: 3000 paid on a 10000 total shows
                // 3000 as the deposit.
                et.paye < et.total -> "${fm(et.paye)} d’acompte"
                else -> moyen(et.moyen)
            })
            et.passeeACreditLe?.let { add("passée à crédit le ${jour(it)}") }
            r.client?.let(::add)
            // r.remise includes the grace, so the grace is taken out to show only the real
            // discount. Example: remise 1500 with grace 1000 gives a discount of 500. The same
            // split is made in detailVente.
            val rabais = r.remise - v.gracie
            if (rabais > 0) add("remise de ${fm(rabais)}" + (r.remisePar?.let { " ($it)" } ?: ""))
            if (v.gracie > 0) add("grâce de ${fm(v.gracie)} (${qui(v.graciePar).second})")
        }.joinToString(" · ")
        val vendeur = qui(v.modifiePar)
        // Each kind of line has its own key prefix (v, r, a, g, p, o, k, s, c). A sale, its
        // returns, its cancellation and its grace therefore never share a key.
        val cle = "v:" + v.id
        return ligne(cle, action, vendeur, sous,
            cherche(r.numeroTexte, r.client, vendeur.second, *r.lignes.map { it.designation }.toTypedArray()),
            venteId = v.id,
            d = DetailJournal("Vente ${r.numeroTexte}", detailVente(v, r),
                listOf(GesteJournal.OUVRIR_VENTES, GesteJournal.VOIR_LA_JOURNEE)))
    }

    // ================= Une ligne de ticket : des articles rendus =================
    // L'argent rendu se lit dans la sortie de retour dont le motif est celui de la vente
    // et dont la date est celle du rendu. Sans elle, rien n'est sorti de la caisse.

    fun ligneRetour(v: Vente, r: VenteDuReleve, rt: Retour): LigneJournal {
        val valeur = rt.valeur
        // Returned lines carry negative quantities, so negating the sum gives a positive count.
        // Example: lines of −2 and −1 give 3.
        val nb = -rt.lignes.sumOf { it.quantite }
        // The return time is part of the key, so several returns of one sale stay distinct. Two
        // returns at the same millisecond would share a key.
        val cle = "r:" + v.id + ":" + rt.quand
        val action = ActionJournal.ArticlesRendus(rt.quand, rt.par, v.numero, v.prefixe, nb, valeur)
        // A return with no author is shown as unknown. Passing null to qui would name the patron
        // instead.
        val vendeur = if (rt.par == null) "inconnu" to "on ne sait pas qui" else qui(rt.par)
        // The refund is matched on the exact millisecond of the return and on the sale's motif.
        // The first match wins. Without a match, no cash is shown as returned.
        val sortie = vivantes.firstOrNull { Retours.estSortieDeRetour(it) && it.designation == Retours.motif(v) && it.creeLe == rt.quand }
        val sous = listOfNotNull(
            "${articles(nb)}" + (if (nb > 1) " rendus" else " rendu"),
            sortie?.let { "${fm(it.montant)} rendus · ${moyen(it.moyen)}" } ?: "le crédit baisse, rien ne sort",
            r.client,
        ).joinToString(" · ")
        val cherche = cherche(r.numeroTexte, r.client, vendeur.second, *rt.lignes.map { it.designation }.toTypedArray())
        return ligne(cle, action, vendeur, sous, cherche, venteId = v.id,
            d = DetailJournal("Vente ${r.numeroTexte} — articles rendus", buildList {
                add(RangDetail.Section("Ce qui a été rendu · ${articles(nb)}"))
                rt.lignes.forEach { l ->
                    add(RangDetail.Article(l.designation, "${-l.quantite} × ${fm(l.prixUnitaire)}", "−${fm(-l.quantite * l.prixUnitaire)}"))
                }
                add(RangDetail.Section("L’argent"))
                if (sortie != null) {
                    add(RangDetail.Ligne("Rendu au client", "${fm(sortie.montant)} · ${moyen(sortie.moyen)}", TonDetail.TERRE))
                    add(RangDetail.Ligne("Sorti de la caisse", nomsComptes[sortie.compteId] ?: "un compte supprimé"))
                    // Less cash than the returned value means the difference came off credit or
                    // off the ticket's discount.
                    if (sortie.montant < valeur) add(RangDetail.Ligne("Le reste",
                        "retiré de son crédit, ou de la remise du ticket", TonDetail.GRIS))
                } else {
                    // Aucune sortie de retour : rien n'a été rendu en argent.
                    add(RangDetail.Ligne("Rendu au client", "rien — son crédit sur ce ticket baisse d’autant", TonDetail.GRIS))
                }
                add(RangDetail.Ligne("Le ticket", r.numeroTexte +
                    " · vendu le ${jour(v.creeLe)} par ${r.vendeur ?: nomPatron}" +
                    " · reste ${fm(r.total)}"))
                add(RangDetail.Encart("Ce n’est pas une dépense : la vente a baissé d’autant. Le ticket garde son numéro."))
            }, listOf(GesteJournal.OUVRIR_VENTES, GesteJournal.VOIR_LA_JOURNEE)))
    }

    // ================= Une ligne de ticket : le jour où il a été annulé =================
    // Une annulation sans auteur écrit est dite comme telle, plutôt que d'afficher le patron.
    fun ligneAnnulation(v: Vente, r: VenteDuReleve): LigneJournal {
        // The deletion time is when the cancellation happened. The sale's own time appears only in
        // the sub-line.
        val quand = v.supprimeLe ?: v.modifieLe        // le geste, pas la vente
        val action = ActionJournal.VenteAnnulee(quand, v.numero, v.prefixe, r.total, v.annulePar)
        // Same rule as for returns: a missing author stays unknown rather than falling back to the
        // patron.
        val qui = if (v.annulePar == null) "inconnu" to "on ne sait pas qui" else qui(v.annulePar)
        val cle = "a:" + v.id
        val encart = if (v.annulePar == null)
            RangDetail.Encart("Avant la V14, une annulation ne disait pas qui l’avait faite. Celles d’aujourd’hui sont signées.",
                TonEncart.ALERTE)
        else RangDetail.Encart("Le ticket ${r.numeroTexte} reste brûlé : son numéro ne resservira pas. Un ticket est une clé, pas de l’encre.")
        val cherche = cherche(r.numeroTexte, r.client, qui.second, *r.lignes.map { it.designation }.toTypedArray())
        return ligne(cle, action, qui, "vendue par ${r.vendeur ?: nomPatron} à ${heure(v.creeLe)}", cherche, venteId = v.id,
            d = DetailJournal("Vente ${r.numeroTexte} — annulée", detailVente(v, r) + encart,
                listOf(GesteJournal.OUVRIR_VENTES, GesteJournal.VOIR_LA_JOURNEE)))
    }

    // ================= Une ligne de ticket : le jour où le reste a été gracié =================

    fun ligneGrace(v: Vente, r: VenteDuReleve): LigneJournal {
        // Without gracieLe, the last modification time dates the grace.
        val quand = v.gracieLe ?: v.modifieLe
        val action = ActionJournal.VenteGraciee(quand, v.graciePar, v.numero, v.prefixe, v.gracie)
        val qui = qui(v.graciePar)
        val cle = "g:" + v.id
        return ligne(cle, action, qui, listOfNotNull(r.client, "vendue par ${r.vendeur ?: nomPatron} le ${jour(v.creeLe)}")
            .joinToString(" · "),
            cherche(r.numeroTexte, r.client, qui.second),
            venteId = v.id,
            d = DetailJournal("Vente ${r.numeroTexte} — reste gracié", detailVente(v, r)
                + RangDetail.Encart("Ce qui restait dû est devenu une remise sur la vente : le client ne doit plus rien sur ce ticket, et la caisse n’a pas bougé."),
                listOf(GesteJournal.OUVRIR_VENTES, GesteJournal.VOIR_LA_JOURNEE)))
    }

    /** Le détail commun d'une vente : ce qui a été pris, puis ce que la caisse en a reçu. */
    private fun detailVente(v: Vente, r: VenteDuReleve): List<RangDetail> = buildList {
        // Du réel seulement : les lignes « rendu » viennent juste après, datées de leur jour.
        val ligReelles = r.lignes.filter { !Retours.estLigneRendue(it) }
        // The count covers only the lines actually sold. Returned lines are listed after it, one
        // section per return.
        add(RangDetail.Section("Ce qui a été vendu · " + articles(ligReelles.sumOf { it.quantite })))
        ligReelles.forEach { ligne ->
            add(RangDetail.Article(ligne.designation,
                "${ligne.quantite} × ${fm(ligne.prixUnitaire)}", fm(ligne.quantite * ligne.prixUnitaire)))
        }
        // Ce qui est revenu, retour après retour, son jour écrit dessus.
        Retours.retours(v, r.lignes).forEach { rendu ->
            add(RangDetail.Section("Rendu le ${jour(rendu.quand)} à ${heure(rendu.quand)} · ${qui(rendu.par).second}"))
            rendu.lignes.forEach { ligne ->
                add(RangDetail.Article(ligne.designation,
                    "${-ligne.quantite} × ${fm(ligne.prixUnitaire)}", "−${fm(-ligne.quantite * ligne.prixUnitaire)}"))
            }
        }
        // Sub-total, discount and grace boxes appear only when r.remise is positive.
        if (r.remise > 0) {
            add(RangDetail.Ligne("Sous-total", fm(r.sousTotal)))
            val patronDuRabais = r.remisePar ?: nomPatron
            val encaisseParElle = r.vendeur ?: nomPatron
            val rabais = r.remise - v.gracie
            // The two people are compared by displayed name, not by id.
            if (rabais > 0) add(RangDetail.Encart(
                if (patronDuRabais == encaisseParElle) "Accordée par $patronDuRabais, qui a aussi encaissé."
                else "Accordée par $patronDuRabais, encaissée par $encaisseParElle.",
                TonEncart.REMISE, "Remise" + (r.remisePourcent?.let { " · $it %" } ?: ""), "−${fm(rabais)}"))
            if (v.gracie > 0) {
                val donneePar = qui(v.graciePar).second
                val date = v.gracieLe?.let { " le ${jour(it)} à ${heure(it)}" } ?: ""
                add(RangDetail.Encart("Laissée par $donneePar$date : le reste de son crédit. La caisse n’a pas bougé.",
                    TonEncart.REMISE, "Grâce", "−${fm(v.gracie)}"))
            }
        }
        add(RangDetail.Total("Total", fm(r.total)))
        add(RangDetail.Section("L’argent"))
        val op = v.operationId?.let { operationParId[it] }
        // For a cancelled sale, having an operation means cash had come in and was taken back out.
        // No operation means it was a credit.
        if (r.annulee) add(RangDetail.Ligne("L’encaissement",
            if (op != null) "retiré de la caisse à l’annulation" else "aucun — c’était un crédit, effacé avec elle",
            TonDetail.GRIS))
        else {
            add(RangDetail.Ligne("Encaissé", if (r.encaisse == 0L) "rien" else "${fm(r.encaisse)} · ${ReleveVentes.payeAvec(r)}",
                if (r.encaisse > 0) TonDetail.VERT else TonDetail.NEUTRE))
            if (r.reste > 0) add(RangDetail.Ligne("Reste à payer", fm(r.reste), TonDetail.TERRE))
            if (op != null) add(RangDetail.Ligne("Dans la caisse",
                (nomsComptes[op.compteId] ?: "un compte supprimé") +
                    (r.moyen?.let { " · marqué ${it.nom}" } ?: "")))
        }
        add(RangDetail.Ligne("Client", r.client ?: "au comptoir"))
        // The tab total is shown only for a known client with something still owing.
        // Long.MAX_VALUE counts every debt and repayment written so far.
        r.clientId?.takeIf { r.reste > 0 }?.let {
            add(RangDetail.Ligne("Son ardoise en tout", fm(ardoise(it, Long.MAX_VALUE))))
        }
        // The margin is left out for a cancelled sale.
        if (!r.annulee) addAll(rapporte(v, r))
        add(RangDetail.Section("Qui"))
        add(RangDetail.Ligne("Vendue par", "${r.vendeur ?: nomPatron}, à ${heure(v.creeLe)}"))
        v.gracieLe?.takeIf { v.gracie > 0 }?.let {
            add(RangDetail.Ligne("Graciée par", "${qui(v.graciePar).second}, le ${jour(it)} à ${heure(it)}"))
        }
        if (r.annulee) add(RangDetail.Ligne("Annulée par", "${r.annulePar ?: "on ne sait pas qui"}, à ${heure(r.annuleeLe ?: v.modifieLe)}"))
    }

    private fun rapporte(v: Vente, r: VenteDuReleve): List<RangDetail> = buildList {
        // The margin is computed on this sale alone, from its live lines only. Deleted lines are
        // still in lignesParVente.
        val gagne = Gagne.sur(listOf(v), mapOf(v.id to lignesParVente[v.id].orEmpty().filter { it.supprimeLe == null }),
            s.articles, emptyList())
        add(RangDetail.Section("Ce que ça rapporte"))
        // No entry in gagne.comptes means no margin can be given, so it shows as unknown.
        if (gagne.comptes.isEmpty()) add(RangDetail.Ligne("Ce qu’elle rapporte", "inconnu", TonDetail.GRIS))
        else {
            add(RangDetail.Ligne("Payé au fournisseur", fm(gagne.cout)))
            add(RangDetail.Ligne("Ce qu’elle rapporte", fm(gagne.marge), TonDetail.OR))
        }
        gagne.sansPrix.forEach { a ->
            add(RangDetail.Encart("${a.designation} (${fm(a.chiffre)}) n’a pas de prix d’achat : il est hors calcul. Donnez-lui un prix dans Stock."))
        }
        // Ce qui n'a pas encore été encaissé compte quand même le jour de la vente.
        if (r.reste > 0) add(RangDetail.Encart(
            "Elle compte dans ce que vous avez gagné le jour de la vente, même si ${fm(r.reste)} sur ${fm(r.total)} ne sont pas encore payés."))
    }

    /** Ce qui restait dû à une date, tous tickets de la personne confondus. */
    private fun ardoise(personneId: String, jusqua: Long): Long =
        ardoisesParPersonne[personneId].orEmpty()
            .filter { it.creeLe <= jusqua }
            .sumOf { resteAu(it, jusqua) }

    // ================= Un encaissement de crédit : le jour où un client a payé =================
    // Les remboursements écrits au même instant, pour le même client et par la même
    // personne, font une seule ligne.
    fun paiements(): List<LigneJournal> = s.operations
        .filter { it.supprimeLe == null && it.type == TypeOperation.ENTREE && it.roleDette == RoleDette.REMBOURSEMENT }
        .groupBy { Triple(it.personneId, it.creeLe, it.modifiePar) }
        .values.map { groupe ->
            val op = groupe.first()
            // One line may cover several debts paid at the same instant by the same person for the
            // same client. The amount is their sum.
            val total = groupe.sumOf { it.montant }
            val nom = op.personneId?.let { nomsPersonnes[it] } ?: "un client"
            // L'ardoise du client une fois ce paiement écrit.
            val apres = op.personneId?.let { ardoise(it, op.creeLe) }
            // apres comes from ardoise at op.creeLe, which already includes this group's
            // repayments.
            val qui = qui(op.modifiePar)
            val action = ActionJournal.OperationEcrite(op.creeLe, op.modifiePar, TypeOperation.ENTREE, total, op.designation, estReappro = false)
            ligne("p:" + op.id, action, qui,
                listOfNotNull(nom, moyen(op.moyen), apres?.let { if (it == 0L) "ardoise soldée" else "il reste ${fm(it)}" })
                    .joinToString(" · "),
                cherche(nom, qui.second, op.designation),
                DetailJournal("$nom a payé", buildList {
                    add(RangDetail.Section("Le paiement"))
                    add(RangDetail.Total("Il a donné", fm(total)))
                    add(RangDetail.Ligne("Par", moyen(op.moyen)))
                    add(RangDetail.Ligne("Dans la caisse",
                        (nomsComptes[op.compteId] ?: "un compte supprimé") +
                            (op.moyen?.let { " · marqué ${it.nom}" } ?: "")))
                    // Without a client id there is no tab to show, so this section is skipped.
                    if (apres != null) {
                        add(RangDetail.Section("L’ardoise de $nom"))
                        // "Before" is rebuilt as after plus this payment. Example: 4000 still owed
                        // after a payment of 6000 gives 10000 before.
                        add(RangDetail.Ligne("Avant", fm(apres + total)))
                        add(RangDetail.Ligne("Après", if (apres == 0L) "soldée" else fm(apres),
                            if (apres == 0L) TonDetail.VERT else TonDetail.TERRE))
                    }
                    // Quelles dettes ce paiement a soldées.
                    add(RangDetail.Section("Ce que ce paiement solde"))
                    // One row per debt touched. Its remaining amount is taken at the payment
                    // instant, this payment included.
                    groupe.forEach { el ->
                        val d = el.detteId?.let { detteParId[it] }
                        val vente = d?.let { Ventes.venteDeDette(it, s.ventes) }
                        // The label is the sale's number and date when the debt belongs to a sale.
                        // Otherwise it is the debt's motif, then a generic wording.
                        add(RangDetail.Ligne(
                            vente?.let { "Vente ${Ventes.numeroTexte(it.numero, it.prefixe)} du ${jour(it.creeLe)}" } ?: (d?.motif ?: "Une ardoise"),
                            "+${fm(el.montant)}" + (d?.let { " · reste ${fm(resteAu(it, op.creeLe))}" } ?: ""),
                            TonDetail.VERT))
                    }
                    add(RangDetail.Section("Qui"))
                    add(RangDetail.Ligne("Reçu par", "${qui.second}, à ${heure(op.creeLe)}"))
                    add(RangDetail.Encart("Un paiement solde la plus ancienne vente d’abord, jamais plus que l’ardoise."))
                }, listOf(GesteJournal.OUVRIR_CREDITS, GesteJournal.VOIR_LA_JOURNEE)),
            )
        }

    // ================= Un mouvement à la main : entrée, sortie, transfert =================
    // Tout ce qui n'a pas déjà sa ligne : ni les ventes (ligne de ticket), ni les
    // encaissements d'ardoise (ligne de paiement), ni les sorties de retour (ligne de rendu).
    // Les réapprovisionnements ont leur propre détail.
    fun mouvements(): List<LigneJournal> = s.operations
        .filter {
            // Only ENTREE repayments are left out here, because they have their payment line. Any
            // other operation tied to a debt still appears as a movement.
            it.supprimeLe == null && it.id !in opsDeVentes &&
                !(it.type == TypeOperation.ENTREE && it.roleDette == RoleDette.REMBOURSEMENT) &&
                !Retours.estSortieDeRetour(it)
        }
        .map { op ->
            val sqi = qui(op.modifiePar)
            val action = ActionJournal.OperationEcrite(op.creeLe, op.modifiePar, op.type, op.montant, op.designation, Gagne.estReappro(op))
            val nomCompte = nomsComptes[op.compteId] ?: "un compte supprimé"
            // A restock gets its stock detail. Everything else gets the generic movement detail.
            val (sous, d) =
                if (Gagne.estReappro(op)) reappro(op, nomCompte, sqi) else mouvement(op, nomCompte, sqi)
            ligne("o:" + op.id, action, sqi, sous,
                cherche(op.designation, sqi.second, categories[op.categorieId], op.personneId?.let { nomsPersonnes[it] }), d)
        }

    /** Un réapprovisionnement : ce qui est entré en stock, et ce qu'il a coûté. */
    private fun reappro(op: Operation, nomCompte: String, qui: Pair<String, String>): Pair<String, DetailJournal> {
        // Les lignes de stock de ce réapprovisionnement, lues par Reappro.
        val lignes = Reappro.lignesDe(op, s.ajustements)
        val nomArticle: (AjustementStock) -> String = { a -> articles[a.articleId]?.nom ?: "Article supprimé" }
        val detail: List<RangDetail> = buildList {
            // This counts stock lines, not units.
            add(RangDetail.Section("Ce qui est entré en stock · ${articles(lignes.size)}"))
            lignes.forEach { a ->
                val prix = a.prixUnitaire?.let { "${a.ecart} × ${fm(it)}" } ?: "${a.ecart} · prix non dit"
                add(RangDetail.Article(nomArticle(a), prix, a.prixUnitaire?.let { fm(it * a.ecart) } ?: ""))
            }
            add(RangDetail.Total("Total", fm(op.montant)))
            add(RangDetail.Section("L’argent"))
            add(RangDetail.Ligne("Payé depuis", nomCompte))
            add(RangDetail.Ligne("Payé", moyen(op.moyen)))
            if (lignes.isNotEmpty()) {
                add(RangDetail.Section("En stock aujourd’hui"))
                lignes.forEach { a ->
                    add(RangDetail.Ligne(nomArticle(a),
                        (articles[a.articleId]?.let { "${it.stock}" } ?: "—") + " · +${a.ecart} ce jour-là"))
                }
            }
            add(RangDetail.Section("Qui"))
            add(RangDetail.Ligne("Écrit par", "${qui.second}, à ${heure(op.creeLe)}"))
            add(RangDetail.Encart("Ce n’est pas une dépense : c’est de la marchandise. L’Analyse compte son coût le jour où elle se vend."))
        }
        // The sub-line names at most two articles, with an ellipsis when there are more.
        val sous = lignes.take(2).joinToString { "${nomArticle(it).lowercase()} × ${it.ecart}" } +
            (if (lignes.size > 2) "…" else "") + " · depuis $nomCompte"
        return sous to DetailJournal("Réapprovisionnement", detail,
            listOf(GesteJournal.OUVRIR_STOCK, GesteJournal.VOIR_LA_JOURNEE))
    }

    /** Un mouvement écrit à la main : entrée, sortie, transfert ou paiement au fournisseur. */
    private fun mouvement(op: Operation, nomCompte: String, qui: Pair<String, String>): Pair<String, DetailJournal> {
        val vers = op.type == TypeOperation.ENTREE
        val nomPersonne = op.personneId?.let { nomsPersonnes[it] }
        // Le paiement au fournisseur : une sortie, mais pas une dépense.
        val paiementFournisseur = Gagne.estPaiementFournisseur(op)
        // A transfer is named as such even when it has a category. Without either, the part is
        // dropped from the sub-line.
        val genre = if (Calculs.estTransfert(op)) "transfert" else categories[op.categorieId]?.let { "catégorie $it" }
        return (listOfNotNull(
            genre,
            nomPersonne,
            moyen(op.moyen),
            nomCompte,
        ).joinToString(" · ")) to DetailJournal(
            op.designation?.takeIf { it.isNotBlank() } ?: if (vers) "Entrée" else "Sortie",
            buildList {
                // The supplier-payment title wins over the entry or exit title.
                add(RangDetail.Section(if (paiementFournisseur) "Le paiement au fournisseur" else if (vers) "L’entrée" else "La sortie"))
                add(RangDetail.Total("Montant", fm(op.montant)))
                op.designation?.takeIf { it.isNotBlank() }?.let { add(RangDetail.Ligne("Désignation", it)) }
                categories[op.categorieId]?.let { add(RangDetail.Ligne("Catégorie", it)) }
                nomPersonne?.let { add(RangDetail.Ligne(if (paiementFournisseur) "À" else "Personne", it)) }
                add(RangDetail.Ligne(if (vers) "Entrée dans" else "Sortie de", nomCompte))
                add(RangDetail.Ligne("Payé", moyen(op.moyen)))
                // La date saisie, si elle n'est pas celle du jour où on l'a écrite.
                if (op.dateMillis.versDateLocale() != op.creeLe.versDateLocale())
                    add(RangDetail.Ligne("Daté du", jour(op.dateMillis), TonDetail.OR))
                add(RangDetail.Section("Qui"))
                add(RangDetail.Ligne("Écrite par", "${qui.second}, à ${heure(op.creeLe)}"))
                // The order matters. Transfer is tested first, then supplier payment, then entry,
                // then expense. An exit that is none of these only names its account.
                add(RangDetail.Encart(when {
                    Calculs.estTransfert(op) -> "Un transfert entre deux comptes : ni une entrée ni une dépense, l’argent change seulement de place."
                    paiementFournisseur -> "Ce n’est pas une dépense : la boutique rembourse ce qu’elle doit."
                    vers -> "Elle compte dans le tiroir : l’attendu de la caisse monte d’autant. Ce n’est pas une vente : l’Analyse ne la compte pas."
                    Gagne.estDepense(op) -> "Une dépense : l’Analyse la retire de ce que vous avez gagné."
                    else -> "Elle sort du compte $nomCompte."
                }))
            },
            listOf(GesteJournal.OUVRIR_DEPENSES, GesteJournal.VOIR_LA_JOURNEE))
    }

    // ================= Une correction de stock : un compte retapé à la main =================
    // Les ajustements vivants qui ne sont ni un réapprovisionnement (il a déjà sa ligne)
    // ni un point de départ du stock.
    fun ajustementsAMain(): List<AjustementStock> = s.ajustements
        .filter { it.supprimeLe == null && it.motif != "Réapprovisionnement" && !StockCalcule.estUnPointDeDepart(it) }

    fun corrections(): List<LigneJournal> = ajustementsAMain()
        .map { a ->
            val article = articles[a.articleId]
            val nom = article?.nom ?: "Article supprimé"
            val qui = qui(a.modifiePar)
            val action = ActionJournal.StockCorrige(a.creeLe, a.modifiePar, nom, a.ecart, a.motif)
            // A blank motif is treated as no motif and is dropped from the sub-line.
            val motif = a.motif?.takeIf { it.isNotBlank() }?.let { "« $it »" }
            ligne("k:" + a.id, action, qui,
                listOfNotNull(motif, article?.let { "il en reste ${it.stock} aujourd’hui" })
                    .joinToString(" · "),
                cherche(nom, qui.second, a.motif),
                DetailJournal("Correction du stock", buildList {
                    add(RangDetail.Section("L’article"))
                    add(RangDetail.Ligne("Article", nom))
                    add(RangDetail.Total("Écart", signe(a.ecart)))
                    // Une correction sans motif reste en gris.
                    add(RangDetail.Ligne("La raison",
                        a.motif?.takeIf { m -> m.isNotBlank() }?.let { m -> "« $m »" } ?: "pas dite",
                        if (a.motif.isNullOrBlank()) TonDetail.GRIS else TonDetail.NEUTRE))
                    // Ce que vaut la différence, à son prix d'achat — s'il est connu.
                    article?.prixAchat?.let { p ->
                        add(RangDetail.Ligne(
                            if (a.ecart < 0) "Ce que ça coûte" else "Ce que ça vaut",
                            "${kotlin.math.abs(a.ecart)} × ${fm(p)} = ${fm(p * kotlin.math.abs(a.ecart))}",
                            if (a.ecart < 0) TonDetail.TERRE else TonDetail.VERT))
                    }
                    if (article != null) add(RangDetail.Ligne("En stock aujourd’hui", "${article.stock}"))
                    add(RangDetail.Section("Qui"))
                    add(RangDetail.Ligne("Corrigé par", "${qui.second}, à ${heure(a.creeLe)}"))
                    add(RangDetail.Encart("On tape ce qu’on a COMPTÉ, pas l’écart : la correction s’écrit datée, le compteur ne ment pas."))
                }, listOf(GesteJournal.OUVRIR_STOCK, GesteJournal.VOIR_LA_JOURNEE)),
                venteId = null,
            )
        }

    // ================= Une caisse : ses deux bouts =================

    fun successeur(sv: ServiceCaisse): ServiceCaisse? = apresDe[sv.id]

    /** Sa prise de caisse : un fond compté au départ, ou un fond reçu si un relevé le
     *  précède. Le tiroir se comptera à partir de lui. */
    fun ligneOuverture(sv: ServiceCaisse): LigneJournal {
        val qui = qui(sv.operateurId)
        // A predecessor means the fund was handed over rather than counted from scratch.
        val precedent = avantDe[sv.id]
        val passeePar = precedent?.let { qui(it.operateurId).second }
        val action = ActionJournal.CaisseOuverte(sv.ouvertLe, sv.operateurId, sv.fondOuverture)
        // The sub-line names who handed over the cash drawer. Failing that it names the account,
        // or stays empty for an unknown account.
        return ligne("s:" + sv.id, action, qui,
            sous = passeePar?.let { "reçue de $it, comptée devant les deux" }
                ?: nomsComptes[sv.compteId] ?: "",
            cherche = cherche(qui.second, "caisse"),
            d = DetailJournal(
                "${qui.second}" + (if (passeePar != null) " a reçu la caisse" else " a ouvert la caisse"),
                buildList {
                    add(RangDetail.Section("Le fond"))
                    add(RangDetail.Total(if (passeePar != null) "Fond reçu" else "Fond compté", fm(sv.fondOuverture)))
                    add(RangDetail.Ligne("Caisse", nomsComptes[sv.compteId] ?: "un compte supprimé"))
                    // Qui a remis la caisse, s'il y a eu passation.
                    passeePar?.let {
                        add(RangDetail.Ligne("Reçue de", "$it, à ${heure(sv.ouvertLe)}"))
                    }
                    add(RangDetail.Ligne("Par", "${qui.second}, à ${heure(sv.ouvertLe)}"))
                    add(RangDetail.Encart(
                        if (passeePar != null) "Un fond reçu ne se retape pas : il vient du comptage de $passeePar, fait devant les deux."
                        else "Le fond, c’est ce qu’il y a dans le tiroir au départ : la caisse se comptera à partir de lui."))
                },
                listOf(GesteJournal.VOIR_LA_JOURNEE)))
    }

    /** Son comptage : l'attendu retracé écriture par écriture, le compté, l'écart. Et ce
     *  que l'opérateur a fait pendant son service. */
    fun ligneComptage(sv: ServiceCaisse): LigneJournal {
        val quis = qui(sv.operateurId)
        // A service with no closing time uses its last modification as its end.
        val fermeLe = sv.fermeLe ?: sv.modifieLe
        val suivante = successeur(sv)
        val passeeA = suivante?.let { qui(it.operateurId).second }
        // A missing count is shown as 0.
        val compte = sv.montantCompte ?: 0L
        // Only live operations of this account inside the service's window count.
        val mouvements = Caisse.fenetre(vivantesParCompte[sv.compteId].orEmpty(), sv.compteId, sv.ouvertLe, fermeLe)
        val (entrees, sorties) = mouvements.partition { it.type == TypeOperation.ENTREE }
        val (ventes, horsVentes) = entrees.partition { it.id in opsDeVentes }
        val (ardoises, autresEntrees) = horsVentes.partition { op -> op.roleDette == RoleDette.REMBOURSEMENT }
        val totalEntrees = entrees.sumOf { it.montant }
        val totalSorties = sorties.sumOf { it.montant }
        // The stored expected amount wins. It is recomputed only when missing. Example: fund
        // 20000, entries 15000, exits 5000 give 30000.
        val attendu = sv.attendu ?: (sv.fondOuverture + totalEntrees - totalSorties)
        val action = ActionJournal.CaisseComptee(fermeLe, sv.operateurId, compte, sv.ecart)
        return ligne("c:" + sv.id, action, quis,
            sous = "compté ${fm(compte)} · attendu ${fm(attendu)}" + (passeeA?.let { " · passée à $it" } ?: ""),
            cherche = cherche(quis.second, "caisse", passeeA),
            d = DetailJournal(
                if (passeeA != null) "${quis.second} a passé la main à $passeeA" else "${quis.second} a compté la caisse",
                buildList {
                    add(RangDetail.Section("Son tiroir · ${heure(sv.ouvertLe)} → ${heure(fermeLe)}"))
                    add(RangDetail.Ligne(if (avantDe[sv.id] != null) "Fond reçu" else "Fond du départ", fm(sv.fondOuverture)))
                    // Tout ce qui est entré dans le tiroir, d'où qu'il vienne.
                    if (ventes.isNotEmpty()) add(RangDetail.Ligne("Ventes encaissées · ${ventes.size}", fm(ventes.sumOf { it.montant })))
                    // Payments are counted by instant and client, so several debts settled at once
                    // count once.
                    if (ardoises.isNotEmpty()) add(RangDetail.Ligne(
                        "Ardoises payées · ${ardoises.map { op -> op.creeLe to op.personneId }.distinct().size}",
                        fm(ardoises.sumOf { op -> op.montant })))
                    if (autresEntrees.isNotEmpty()) add(RangDetail.Ligne("Autres entrées · ${autresEntrees.size}", fm(autresEntrees.sumOf { it.montant })))
                    // Le détail par moyen de paiement, en retrait.
                    entrees.filter { it.moyen != null }.groupBy { it.moyen!! }.forEach { (m, ops) ->
                        add(RangDetail.Ligne("dont par ${m.nom}", fm(ops.sumOf { it.montant }), TonDetail.GRIS))
                    }
                    add(RangDetail.Ligne("Sorties" + (if (sorties.isNotEmpty()) " · ${sorties.size}" else ""),
                        if (sorties.isEmpty()) "aucune" else "−${fm(totalSorties)}"))
                    add(RangDetail.Total("Attendu", fm(attendu)))
                    add(RangDetail.Ligne("Compté par ${quis.second}", fm(compte)))
                    // Écart = compté − attendu : le manque en alerte, le surplus en doux, juste en vert.
                    val ecart = sv.ecart
                    when {
                        // A null gap matches no branch, so no gap box is shown.
                        ecart == 0L -> add(RangDetail.Encart("Rien ne manque.", TonEncart.VERT, "Juste", fm(0)))
                        ecart != null && ecart < 0 -> add(RangDetail.Encart(
                            "Il manque ${fm(-ecart)}. L’écart reste écrit sur sa fermeture ; le solde ne bouge pas, il garde l’attendu.",
                            TonEncart.ALERTE, "Écart", "−${fm(-ecart)}"))
                        ecart != null -> add(RangDetail.Encart(
                            "Il y a ${fm(ecart)} de trop dans le tiroir. L’écart reste écrit sur sa fermeture ; le solde ne bouge pas.",
                            TonEncart.DOUX, "Écart", "+${fm(ecart)}"))
                    }
                    // Quand les écritures disent autre chose que l'attendu enregistré, la
                    // photo prise au comptage fait foi.
                    if (sv.fondOuverture + totalEntrees - totalSorties != attendu) add(RangDetail.Encart(
                        "L’attendu est la photo prise au comptage : une ligne écrite ou corrigée depuis ne la change pas."))
                    // passeeA is never null here, since it is derived from suivante.
                    if (suivante != null) add(RangDetail.Ligne("Passée à", passeeA!!))
                    // Ce que cet opérateur a fait entre l'ouverture et la fermeture.
                    add(RangDetail.Section("Pendant son service"))
                    // The window is half-open: a sale at the closing instant belongs to no service
                    // that closes then.
                    val montes = s.ventes.filter { it.modifiePar == sv.operateurId && it.creeLe >= sv.ouvertLe && it.creeLe < fermeLe }
                    // A sale without an operation counts as a credit sale.
                    val aCredit = montes.count { it.operationId == null }
                    add(RangDetail.Ligne("Ventes", if (montes.isEmpty()) "aucune"
                        else "${montes.size}" + (if (aCredit > 0) ", dont $aCredit à crédit" else "")))
                    // A cancellation without a deletion time is placed at 0. It falls outside any
                    // service opened after the epoch.
                    val annulations = s.ventes.count { it.annulePar == sv.operateurId && sv.ouvertLe <= (it.supprimeLe ?: 0) && (it.supprimeLe ?: 0) < fermeLe }
                    add(RangDetail.Ligne("Annulations", if (annulations == 0) "aucune" else "$annulations"))
                    // The same half-open window applies, over the same corrections that the
                    // journal lists.
                    val corrigesStock = ajustementsAMain().count { it.modifiePar == sv.operateurId && sv.ouvertLe <= it.creeLe && it.creeLe < fermeLe }
                    add(RangDetail.Ligne("Corrections de stock", if (corrigesStock == 0) "aucune" else "$corrigesStock"))
                },
                listOf(GesteJournal.VOIR_LA_JOURNEE)))
    }
}
