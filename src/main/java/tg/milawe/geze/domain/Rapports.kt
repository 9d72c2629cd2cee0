package tg.milawe.geze.domain

import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Les rapports que le détail d'un carnet sait produire.
 *
 * Chaque rapport rend un [TableauRapport], qui sait partir en CSV ([enCsv]).
 * Les calculs partent des mêmes fonctions que l'écran ([Calculs],
 * [VentesParArticle], [Ventes]) : ce que l'on emporte ne contredit pas ce que
 * l'on regarde.
 */
object Rapports {

    const val ARTICLE_RETIRE = "Article retiré"

    /** Le compte d'un mouvement qu'on ne sait plus nommer (compte supprimé depuis). */
    const val COMPTE_INCONNU = "Compte inconnu"

    /** Le type d'engin qu'on ne retrouve plus. */
    const val ENGIN_INCONNU = "Engin retiré"

    /** Le rayon d'un article qui n'en a pas. */
    const val NON_RANGE = "Non rangé"

    const val REMISES_ACCORDEES = "Remises accordées"
    const val SANS_CATEGORIE = "Sans catégorie"
    /**
     * Also used as a map key next to person ids in parClient.
     */
    const val SANS_NOM = "Sans nom"
    const val SANS_VENDEUR = "Sans vendeur connu"

    /** Les rapports réservés au web, absents du mobile. */
    val WEB_SEULEMENT: Set<TypeRapport> = setOf(
        TypeRapport.APPROVISIONNEMENTS,
    )

    /**
     * Keeps TypeRapport's declaration order, which decides the default in defautPour.
     */
    val POUR_LE_MOBILE: List<TypeRapport> =
        TypeRapport.entries.filterNot { it in WEB_SEULEMENT }

    /** Les rapports réservés aux carnets payants. */
    val PAYANTS: Set<TypeRapport> = setOf(TypeRapport.CROISE, TypeRapport.PERSONNALISE)

    /** Les libellés courts des mois, pour les colonnes de [croise]. */
    private val MOIS = listOf(
        "janv.", "févr.", "mars", "avril", "mai", "juin",
        "juil.", "août", "sept.", "oct.", "nov.", "déc.",
    )

    // ---------- les champs libres ----------

    /** Les champs d'un rapport personnalisé quand aucun n'est choisi. */
    val CHAMPS_DEFAUT = listOf(
        ChampRapport.DATE, ChampRapport.DESIGNATION, ChampRapport.CLIENT,
        ChampRapport.VENDEUR, ChampRapport.MONTANT,
    )

    /** Vrai pour les rapports qui ne se calculent qu'à partir de ventes. */
    fun naitDesVentes(type: TypeRapport): Boolean = when (type) {
        // The when has no else, so a new TypeRapport won't compile until it is placed in one
        // group.
        TypeRapport.CLIENTS,
        TypeRapport.PRODUITS,
        TypeRapport.MARGES,
        TypeRapport.APPROVISIONNEMENTS -> true

        TypeRapport.CATEGORIES,
        TypeRapport.COMPTES,
        TypeRapport.PERSONNALISE,
        TypeRapport.ENGINS,
        TypeRapport.CROISE -> false
    }

    /**
     * Les rapports proposés sur mobile selon l'activité du carnet.
     */
    fun pourLeMobile(activite: Activite): List<TypeRapport> = when (activite) {
        Activite.BOUTIQUE ->
            POUR_LE_MOBILE.filterNot { it == TypeRapport.ENGINS }

        // A parking notebook gets no sale-based report and no crossing.
        Activite.PARKING ->
            POUR_LE_MOBILE.filterNot {
                naitDesVentes(it) || it == TypeRapport.CROISE
            }

        // A personal notebook also loses engines. CATEGORIES, COMPTES and PERSONNALISE remain, so
        // first() in defautPour always finds one.
        Activite.PERSONNEL ->
            POUR_LE_MOBILE.filterNot {
                naitDesVentes(it) || it == TypeRapport.CROISE || it == TypeRapport.ENGINS
            }
    }

    /**
     * Choisit le rapport par défaut selon l'activité du carnet.
     */
    fun defautPour(activite: Activite): TypeRapport =
        pourLeMobile(activite).first()

    /**
     * Retire le vendeur pour un carnet personnel.
     */
    fun champsDefaut(activite: Activite): List<ChampRapport> =
        when (activite) {
            Activite.BOUTIQUE,
            Activite.PARKING -> CHAMPS_DEFAUT

            Activite.PERSONNEL -> CHAMPS_DEFAUT.filterNot {
                it == ChampRapport.VENDEUR
            }
        }

    /** Le nom d'un vendeur, ou son identifiant s'il n'a pas de nom. */
    private fun nomVendeur(id: String, vendeurs: Map<String, String>): String =
        vendeurs[id]?.takeIf { it.isNotBlank() } ?: id

    fun estPayant(type: TypeRapport): Boolean = type in PAYANTS

    /**
     * Applique le filtre de l'onglet (client, catégorie, vendeur, produit) aux
     * opérations, ventes, lignes et dettes d'un rapport. Les lignes retenues sont
     * celles des ventes retenues.
     */
    fun filtrer(
        filtre: Filtre,
        operations: List<Operation>,
        ventes: List<Vente>,
        lignesVente: List<LigneVente>,
        dettes: List<Dette>,
    ): Donnees {
        // With no criterion, the inputs come back as they are, deleted rows included.
        if (!filtre.actif) return Donnees(operations, ventes, lignesVente, dettes)

        var ops = operations
        var vts = ventes
        var dts = dettes

        filtre.personneId?.let { p ->
            // Une vente est du client si l'opération qui la règle l'est, ou si
            // une de ses dettes porte le libellé du ticket.
            val motifs = dts.filter { it.personneId == p && it.supprimeLe == null }
                .mapNotNull { it.motif }.toSet()
            // Read before ops is narrowed below. A sale counts for the client through either path:
            // its operation or a live debt whose motif is the ticket label.
            val opsDuClient = ops.filter { it.personneId == p }.map { it.id }.toSet()
            vts = vts.filter { v ->
                v.operationId in opsDuClient ||
                    Ventes.libelle(v.numero, v.prefixe) in motifs
            }
            ops = ops.filter { it.personneId == p }
            dts = dts.filter { it.personneId == p }
        }

        // Criteria stack in this order. A category empties sales and debts, so a vendeur or
        // produit criterion after it finds no sale left to narrow.
        filtre.categorieId?.let { c ->
            ops = ops.filter { it.categorieId == c }
            // Une vente n'a pas de catégorie : ventes et dettes sortent du rapport.
            vts = emptyList()
            dts = emptyList()
        }

        // Un vendeur : celui que [Ventes.vendeurIdDe] attribue à la vente
        // d'après les opérations.
        filtre.vendeurId?.let { v ->
            vts = vts.filter { Ventes.vendeurIdDe(it, ops) == v }
            // ops is already narrowed by the earlier criteria when Ventes.vendeurIdDe reads it.
            // Only operations settling a kept sale stay, so a sale without operationId keeps none.
            val numOps = vts.mapNotNull { it.operationId }.toSet()
            val motifs = vts.map { Ventes.libelle(it.numero, it.prefixe) }.toSet()
            ops = ops.filter { it.id in numOps }
            // Une dette sans motif ne dit pas de quelle vente elle vient : la
            // garder imputerait au vendeur filtré la dette de tout le monde.
            dts = dts.filter { it.motif != null && it.motif in motifs }
        }

        // Un produit : les ventes dont une ligne porte ce produit, et les
        // opérations qui les règlent.
        filtre.produit?.let { d ->
            val cle = Normalisation.normaliser(d)
            // Matched on the normalized designation of live sale lines, so the product is found by
            // name, not by article.
            val numVentes = lignesVente
                .filter { it.supprimeLe == null && Normalisation.normaliser(it.designation) == cle }
                .map { it.venteId }.toSet()
            vts = vts.filter { it.id in numVentes }
            val numOps = vts.mapNotNull { it.operationId }.toSet()
            ops = ops.filter { it.id in numOps }
        }

        // Lines follow the kept sales. Deleted lines are not removed here.
        val numVentesRetenues = vts.map { it.id }.toSet()
        return Donnees(
            operations = ops,
            ventes = vts,
            lignesVente = lignesVente.filter { it.venteId in numVentesRetenues },
            dettes = dts,
        )
    }

    /** Ce que le filtre dit de lui-même, pour l'encadré — ou null s'il ne filtre rien. */
    fun libelleFiltre(
        client: String?,
        categorie: String?,
        produit: String?,
        vendeur: String? = null,
    ): String? {
        // Absent criteria are dropped. Parts come in a fixed order, client, category, product,
        // seller, joined by " · ".
        val morceaux = listOfNotNull(
            client?.let { "client : $it" },
            categorie?.let { "catégorie : $it" },
            produit?.let { "produit : $it" },
            vendeur?.let { "vendeur : $it" },
        )
        return morceaux.takeUnless { it.isEmpty() }?.joinToString(" · ")
    }

    // ---------- le format ----------

    /**
     * Les clients, et ce qu'ils doivent.
     *
     * [operations] est la période affichée : on y cumule les achats. Le reste
     * dû se calcule sur [toutesOperations], qui restitue ce qui a été remboursé,
     * quelle que soit la période.
     */
    fun parClient(
        personnes: List<Personne>,
        dettes: List<Dette>,
        operations: List<Operation>,
        ventes: List<Vente>,
        lignes: List<LigneVente>,
        devise: String,
        titre: String = "Par client",
        toutesOperations: List<Operation> = operations,
    ): TableauRapport {
        // Une dette supprimée ne compte plus, au rapport comme au solde.
        val actives = dettes.filter { it.supprimeLe == null }
        // Repayments come from the whole history, so a debt repaid after the period is not shown
        // as still owed.
        val restitue = Calculs.remboursementsParDette(toutesOperations.filter { it.supprimeLe == null })

        val resteDu = LinkedHashMap<String, Long>()
        val tickets = HashMap<String, Int>()
        for (d in actives.filter { it.sens == SensDette.ON_ME_DOIT }) {
            // A debt without personneId has nobody to put it on and is left out.
            val personne = d.personneId ?: continue
            val restant = Calculs.restant(d, restitue)
            if (restant > 0) {
                resteDu[personne] = (resteDu[personne] ?: 0L) + restant
                tickets[personne] = (tickets[personne] ?: 0) + 1
            }
        }

        // Qui nomme chaque vente : l'opération qui la règle, ou le motif d'une
        // dette qu'elle a laissée ouverte. Le reste retombe sur « Sans nom »,
        // plutôt qu'une vente qui disparaît ou s'invente un client.
        val personneDeOpération = operations
            .filter { it.supprimeLe == null && it.personneId != null }
            .associate { it.id to it.personneId!! }
        // When two debts carry the same motif, associate keeps the last one.
        val personneDeMotif = actives
            .filter { it.motif != null && it.personneId != null }
            .associate { it.motif!! to it.personneId!! }

        val lignesDe = lignes.filter { it.supprimeLe == null }.groupBy { it.venteId }
        val noms = personnes.associate { it.id to it.nom }
        val telephones = personnes.associate { it.id to it.telephone?.trim()?.takeIf { t -> t.isNotBlank() } }

        val achats = LinkedHashMap<String, Long>()
        val nbTickets = HashMap<String, Int>()
        for (vente in ventes.filter { it.supprimeLe == null }) {
            // The settling operation takes priority over a debt motif.
            val qui = vente.operationId?.let { personneDeOpération[it] }
                ?: personneDeMotif[Ventes.libelle(vente.numero, vente.prefixe)]
                ?: SANS_NOM
            val brut = lignesDe[vente.id].orEmpty().sumOf { it.quantite * it.prixUnitaire }
            // Net de remise : un rabais négocié n'est pas un achat.
            achats[qui] = (achats[qui] ?: 0L) + (brut - vente.remise).coerceAtLeast(0L)
            nbTickets[qui] = (nbTickets[qui] ?: 0) + 1
        }

        // Qui doit sans avoir rien acheté sur la période figure quand même.
        for (personne in resteDu.keys) achats.putIfAbsent(personne, 0L)

        // Debtors added by putIfAbsent come after buyers. The sort is stable, so among equal
        // purchases the buyers stay ahead of debtors at 0. The SANS_NOM row shows no phone and
        // nothing owed.
        val lignesTableau = achats.map { (personne, brut) ->
            val sansNom = personne == SANS_NOM
            listOf(
                CelluleRapport.mot(if (sansNom) SANS_NOM else noms[personne] ?: SANS_NOM),
                CelluleRapport.mot(if (sansNom) "" else telephones[personne].orEmpty()),
                CelluleRapport.nombre(brut),
                CelluleRapport.nombre(if (sansNom) 0L else resteDu[personne] ?: 0L),
                CelluleRapport.nombre((nbTickets[personne] ?: 0).toLong()),
            )
        }
            .sortedByDescending { it[2].valeur }

        return TableauRapport(
            TypeRapport.CLIENTS, titre, devise,
            listOf(
                ColonneRapport("Client"),
                ColonneRapport("Téléphone"),
                ColonneRapport("Achats", NatureColonne.MONTANT),
                ColonneRapport("Reste dû", NatureColonne.MONTANT),
                ColonneRapport("Tickets", NatureColonne.NOMBRE),
            ),
            rangees = lignesTableau,
            totaux = totauxDe(lignesTableau, listOf(null, null, 2, 3, 4)),
            note = if (SANS_NOM in achats)
                "« $SANS_NOM » regroupe les ventes faites sans nommer le client — elles ne " +
                    "remontent à personne, mais elles comptent."
            else
                null,
        )
    }

    /**
     * Tout l'argent du carnet par catégorie, même période — les transferts écartés à part.
     */
    fun parCategorie(
        operations: List<Operation>,
        categories: List<Categorie>,
        devise: String,
        titre: String = "Par catégorie",
    ): TableauRapport {
        val noms = categories.associate { it.id to it.nom }

        val entreeParCategorie = LinkedHashMap<String, Long>()
        val sortieParCategorie = LinkedHashMap<String, Long>()
        val nombreParCategorie = LinkedHashMap<String, Int>()
        var transferts = 0
        for (operation in operations.filter { it.supprimeLe == null }) {
            if (Calculs.estTransfert(operation)) {
                // Un virement entre comptes n'appartient à aucune catégorie.
                transferts++
                continue
            }
            // Grouped by category name, not id. Two categories with the same name share a row, and
            // an id missing from categories falls under SANS_CATEGORIE.
            val cle = operation.categorieId?.let { noms[it] } ?: SANS_CATEGORIE
            if (operation.type == TypeOperation.ENTREE) {
                entreeParCategorie[cle] = (entreeParCategorie[cle] ?: 0L) + operation.montant
            } else {
                sortieParCategorie[cle] = (sortieParCategorie[cle] ?: 0L) + operation.montant
            }
            nombreParCategorie[cle] = (nombreParCategorie[cle] ?: 0) + 1
        }

        // Every category with at least one operation gets a row, even with only entries or only
        // exits. Rows are sorted by Entré, largest first.
        val lignesTableau = nombreParCategorie.keys
            .map { cle ->
                val entre = entreeParCategorie[cle] ?: 0L
                val sorti = sortieParCategorie[cle] ?: 0L
                listOf(
                    CelluleRapport.mot(cle),
                    CelluleRapport.nombre(entre),
                    CelluleRapport.nombre(sorti),
                    CelluleRapport.nombre(entre - sorti),
                    CelluleRapport.nombre((nombreParCategorie[cle] ?: 0).toLong()),
                )
            }
            .sortedByDescending { it[1].valeur }

        return TableauRapport(
            TypeRapport.CATEGORIES, titre, devise,
            listOf(
                ColonneRapport("Catégorie"),
                ColonneRapport("Entré", NatureColonne.MONTANT),
                ColonneRapport("Sorti", NatureColonne.MONTANT),
                ColonneRapport("Net", NatureColonne.MONTANT),
                ColonneRapport("Opérations", NatureColonne.NOMBRE),
            ),
            rangees = lignesTableau,
            totaux = totauxDe(lignesTableau, listOf(null, 1, 2, 3, 4)),
            note = if (transferts > 0)
                "$transferts transfert${if (transferts > 1) "s" else ""} écarté${if (transferts > 1) "s" else ""} : " +
                    "un virement entre deux comptes n'est ni une entrée ni une sortie."
            else
                null,
        )
    }

    /**
     * Les sorties du parking et ce qu'elles ont encaissé, par type d'engin.
     */
    fun parEngin(
        bilan: BilanParking,
        types: List<TypeEngin>,
        devise: String,
        titre: String = "Par engin",
    ): TableauRapport {
        val noms = types.associate { it.id to it.nom }
        // Union of both maps' keys, so an engine with receipts but no exit, or the reverse, still
        // gets a row.
        val engins = bilan.sortiesParEngin.keys + bilan.encaisseParEngin.keys

        val lignesTableau = engins
            .map { id ->
                listOf(
                    CelluleRapport.mot(noms[id] ?: ENGIN_INCONNU),
                    CelluleRapport.nombre((bilan.sortiesParEngin[id] ?: 0).toLong()),
                    CelluleRapport.nombre(bilan.encaisseParEngin[id] ?: 0L),
                )
            }
            .sortedByDescending { it[2].valeur }

        // Types that appear in neither map.
        val sansSortie = types.count { it.id !in engins }

        // Un carnet sans parking, une période sans sortie et des types restés
        // au garage ne reçoivent pas la même phrase.
        val note = when {
            // Checked in order: no types and no rows first, then no rows, then idle types.
            types.isEmpty() && lignesTableau.isEmpty() -> "Ce carnet n'a pas de parking."
            lignesTableau.isEmpty() -> "Aucun engin n'est sorti sur cette période."
            sansSortie > 0 ->
                "$sansSortie type${if (sansSortie > 1) "s" else ""} d'engin " +
                    "n'${if (sansSortie > 1) "ont" else "a"} rien eu sur cette période."
            else -> null
        }

        return TableauRapport(
            TypeRapport.ENGINS, titre, devise,
            listOf(
                ColonneRapport("Engin"),
                ColonneRapport("Sortis", NatureColonne.NOMBRE),
                ColonneRapport("Encaissé", NatureColonne.MONTANT),
            ),
            rangees = lignesTableau,
            totaux = totauxDe(lignesTableau, listOf(null, 1, 2)),
            note = note,
        )
    }

    /**
     * Compte par compte, tous les mouvements et leurs totaux.
     *
     * [operations] est la période choisie. Le reste à percevoir des projets se
     * calcule sur l'historique complet ([toutesOperations]). Un transfert reste
     * dans le total de son compte mais sort du total général : il entre et
     * ressort, ce serait compter de l'argent deux fois.
     */
    fun parCompte(
        operations: List<Operation>,
        comptes: List<Compte>,
        categories: List<Categorie>,
        devise: String,
        toutesOperations: List<Operation>,
        zone: TimeZone = TimeZone.currentSystemDefault(),
        titre: String = "Compte par compte",
        restreint: Boolean = false,
    ): TableauRapport {
        val categorieParId = categories.associate { it.id to it.nom }
        val compteParId = comptes.associate { it.id to it.nom }
        val vivantes = operations.filter { it.supprimeLe == null }
        // Dans l'ordre de l'app, puis ceux qu'on ne sait plus nommer : un compte
        // supprimé n'efface pas ce qu'il a fait.
        val inconnus = vivantes.map { it.compteId }.filter { it !in compteParId }.distinct()
        // Accounts follow the order of comptes, then ids absent from it in first-seen order. Those
        // show under COMPTE_INCONNU.
        val ordre = comptes.map { it.id } + inconnus
        val parCompte = vivantes.groupBy { it.compteId }

        // Les projets ont un coût estimé et un reste à percevoir que les autres
        // comptes n'ont pas, calculés sur tout leur historique.
        val projets = comptes.filter { Projets.estUnProjet(it) }.associate { compte ->
            val mouvements = toutesOperations.filter { it.compteId == compte.id }
            // A project without coutEstime shows 0.
            compte.id to Pair(compte.coutEstime ?: 0L, Projets.resteAPercevoir(compte, mouvements))
        }

        // The table mixes section rows, operation rows and subtotal rows, and the subtotal rows
        // also carry numbers. Summing the table's columns would count every operation twice, so
        // the page totals are kept aside in entrees and sorties. genres must get exactly one entry
        // for each row added to table.
        val table = mutableListOf<List<CelluleRapport>>()
        // Le genre de chaque rangée, dans le même ordre que la table.
        val genres = mutableListOf<GenreRangee>()

        var transferts = 0
        var nbVides = 0
        // Le total général de la page, transferts exclus : une somme des
        // totaux de compte compterait chaque transfert.
        var entrees = 0L
        var sorties = 0L

        for (cible in ordre) {
            val ops = parCompte[cible].orEmpty()
            val projet = projets[cible]
            val coutEstime = projet?.let { CelluleRapport.motEtNombre("Coût estimé", it.first) }
                ?: CelluleRapport.VIDE
            val resteAPercevoir = projet?.let { CelluleRapport.motEtNombre("Reste à percevoir", it.second) }
                ?: CelluleRapport.VIDE

            // Le bandeau du compte.
            table.add(listOf(
                CelluleRapport.mot(compteParId[cible] ?: COMPTE_INCONNU),
                coutEstime, CelluleRapport.VIDE, CelluleRapport.VIDE, CelluleRapport.VIDE, resteAPercevoir,
            ))
            genres += GenreRangee.SECTION

            // An account with no movement in the period still gets a zero subtotal row and counts
            // towards the note.
            if (ops.isEmpty()) {
                nbVides++
                table.add(listOf(
                    CelluleRapport.VIDE,
                    CelluleRapport.mot("Aucun mouvement sur la période"),
                    CelluleRapport.VIDE, CelluleRapport.nombre(0L), CelluleRapport.nombre(0L), CelluleRapport.nombre(0L),
                ))
                genres += GenreRangee.SOUS_TOTAL
                continue
            }

            var entreesBloc = 0L
            var sortiesBloc = 0L

            // Sorted by date, then id, so operations at the same millisecond always come out in
            // the same order.
            for (o in ops.sortedWith(compareBy({ it.dateMillis }, { it.id }))) {
                val entre = o.type == TypeOperation.ENTREE
                val montant = o.montant
                if (entre) entreesBloc += montant else sortiesBloc += montant

                // A transfer still moves its own account's block totals above. Here it only bumps
                // the counter and stays out of the page totals.
                if (Calculs.estTransfert(o)) transferts++ else if (entre) entrees += montant else sorties += montant

                table.add(listOf(
                    CelluleRapport.mot(jourEtHeure(o.dateMillis, zone)),
                    CelluleRapport.mot(o.designation ?: ""),
                    CelluleRapport.mot(o.categorieId?.let { categorieParId[it] } ?: SANS_CATEGORIE),
                    if (entre) CelluleRapport.nombre(o.montant) else CelluleRapport.VIDE,
                    if (entre) CelluleRapport.VIDE else CelluleRapport.nombre(o.montant),
                    CelluleRapport.VIDE,
                ))
                genres += GenreRangee.NORMALE
            }

            val net = entreesBloc - sortiesBloc
            table.add(listOf(
                CelluleRapport.VIDE,
                CelluleRapport.mot("Total ${compteParId[cible] ?: COMPTE_INCONNU}"),
                CelluleRapport.VIDE, CelluleRapport.nombre(entreesBloc), CelluleRapport.nombre(sortiesBloc),
                CelluleRapport.nombre(net),
            ))
            genres += GenreRangee.SOUS_TOTAL
        }

        val notes = mutableListOf<String>()
        if (transferts > 0) {
            notes += "$transferts transfert${sPluriel(transferts)} écarté${sPluriel(transferts)} du " +
                "total général : un virement entre deux comptes n'est ni une entrée ni une sortie. " +
                "Il reste dans le compte, sinon son solde ne s'y retrouve plus."
        }
        if (nbVides > 0) {
            notes += "$nbVides compte${sPluriel(nbVides)} n'${if (nbVides > 1) "ont" else "a"} rien bougé " +
                "sur la période — ${if (nbVides > 1) "ils figurent" else "il figure"} à zéro."
        }
        // Les totaux ne sont pas des soldes : on le dit.
        notes += "Les totaux portent sur la période choisie, pas sur ce qu'il reste aujourd'hui sur le compte."

        // A single account always shows its own name. A restricted choice of two or three shows
        // the names joined by " · ". A larger restricted choice shows only the count.
        val titreAffiche = when {
            comptes.size == 1 -> comptes.first().nom
            restreint && comptes.size <= 3 -> comptes.joinToString(" · ") { it.nom }
            restreint -> "${comptes.size} comptes choisis"
            else -> titre
        }

        val colonnes = listOf(
            ColonneRapport("Date"),
            ColonneRapport("Désignation"),
            ColonneRapport("Catégorie"),
            ColonneRapport("Entré", NatureColonne.MONTANT),
            ColonneRapport("Sorti", NatureColonne.MONTANT),
            ColonneRapport("Net", NatureColonne.MONTANT),
        )
        // Totaux par colonne, transferts exclus.
        val totaux = listOf(
            null, null, null, entrees, sorties, entrees - sorties,
        )

        // Positional order: type, title, currency, columns, rows, totals, note, genres, then the
        // combined reste à percevoir. That last value is set only when more than one account is
        // shown and at least one of them is a project.
        return TableauRapport(
            TypeRapport.COMPTES, titreAffiche, devise, colonnes, table,
            totaux, notes.joinToString(" "), genres,
            // Le reste à percevoir cumulé des projets, quand plusieurs comptes sont montrés.
            if (comptes.size > 1 && projets.isNotEmpty()) projets.values.sumOf { it.second } else null,
        )
    }

    private fun sPluriel(n: Int): String = if (n > 1) "s" else ""

    /**
     * Les articles vendus, un par un, dans leur rayon.
     *
     * Même décompte que l'analyse des articles : [VentesParArticle], partagé.
     */
    fun parProduit(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        articles: List<Article>,
        rayons: Map<String, String>,
        devise: String,
        titre: String = "Par produit",
    ): TableauRapport {
        val articlesVendus = VentesParArticle.sur(ventes, lignesParVente, articles)

        // Catalogue vivant seulement : un article supprimé ne doit pas répondre
        // pour un vivant de même nom.
        val vivants = articles.filter { it.supprimeLe == null }
        // If two live articles normalize to the same name, associate keeps the rayon of the last
        // one.
        val rayonParNom = vivants.associate {
            Normalisation.normaliser(it.nom) to (it.rayonId?.let { id -> rayons[id] } ?: NON_RANGE)
        }

        // Le chiffre affiché est celui d'avant remise : le total de la colonne
        // dépasse celui de Ventes, et la note le dit.
        val lignesTableau = articlesVendus.articles
            .map { vendu ->
                listOf(
                    CelluleRapport.mot(vendu.designation),
                    CelluleRapport.mot(rayonParNom[Normalisation.normaliser(vendu.designation)] ?: NON_RANGE),
                    CelluleRapport.nombre(vendu.quantite.toLong()),
                    CelluleRapport.nombre(vendu.nbTickets.toLong()),
                    CelluleRapport.nombre(vendu.chiffre),
                )
            }

        return TableauRapport(
            TypeRapport.PRODUITS, titre, devise,
            listOf(
                ColonneRapport("Article"),
                ColonneRapport("Rayon"),
                ColonneRapport("Quantité", NatureColonne.NOMBRE),
                ColonneRapport("Tickets", NatureColonne.NOMBRE),
                ColonneRapport("Chiffre", NatureColonne.MONTANT),
            ),
            rangees = lignesTableau,
            totaux = totauxDe(lignesTableau, listOf(null, null, 2, 3, 4)),
            note = if (articlesVendus.remises > 0) {
                "Le chiffre est celui d'AVANT remise : ${groupe(articlesVendus.remises)} de " +
                    "remises accordées sur la période ne sont imputables à aucun article. " +
                    "Articles − remises = ${groupe(articlesVendus.total)}, le total de Ventes."
            } else {
                null
            },
        )
    }

    /**
     * Ce qui est arrivé en stock. Des quantités, pas de l'argent : le coût d'un
     * arrivage se lit dans sa sortie de trésorerie.
     */
    fun parApprovisionnement(
        ajustements: List<AjustementStock>,
        articles: List<Article>,
        rayons: Map<String, String>,
        devise: String,
        zone: TimeZone,
        titre: String = "Approvisionnements",
    ): TableauRapport {
        val entrees = Reappro.arrivagesVivants(ajustements)

        // Only live articles are named. Adjustments on any deleted article fall under
        // ARTICLE_RETIRE and all share one row.
        val parId = articles.filter { it.supprimeLe == null }
        val nomParArticle = parId.associate { it.id to it.nom }
        val rayonParNom = parId.associate {
            Normalisation.normaliser(it.nom) to (it.rayonId?.let { id -> rayons[id] } ?: NON_RANGE)
        }

        // Les arrivages se regroupent par nom normalisé : deux fiches de même
        // nom font une seule ligne.
        val deuxNoms = entrees
            .groupBy { Normalisation.normaliser(nomParArticle[it.articleId] ?: ARTICLE_RETIRE) }
            .map { (_, ses) ->
                val designation = ses.firstNotNullOfOrNull { nomParArticle[it.articleId] } ?: ARTICLE_RETIRE
                // Quantities are summed as Long.
                Triple(designation, ses.sumOf { it.ecart.toLong() }, ses)
            }
            .sortedWith(
                compareByDescending<Triple<String, Long, List<AjustementStock>>> { it.second }
                    .thenBy { it.first },
            )

        // An arrival is a distinct (articleId, dateMillis) pair, so two adjustments of one article
        // at the same millisecond count once. Each group comes from groupBy and is never empty, so
        // maxOf always has a value.
        val lignesTableau = deuxNoms
            .map { (designation, recu, ses) ->
                listOf(
                    CelluleRapport.mot(designation),
                    CelluleRapport.mot(rayonParNom[Normalisation.normaliser(designation)] ?: NON_RANGE),
                    CelluleRapport.nombre(recu),
                    CelluleRapport.nombre(ses.map { it.articleId to it.dateMillis }.distinct().size.toLong()),
                    CelluleRapport.mot(jourEtHeure(ses.maxOf { it.dateMillis }, zone)),
                )
            }

        return TableauRapport(
            TypeRapport.APPROVISIONNEMENTS, titre, devise,
            listOf(
                ColonneRapport("Article"),
                ColonneRapport("Rayon"),
                ColonneRapport("Reçu", NatureColonne.NOMBRE),
                ColonneRapport("Arrivages", NatureColonne.NOMBRE),
                ColonneRapport("Dernier arrivage"),
            ),
            rangees = lignesTableau,
            totaux = totauxDe(lignesTableau, listOf(null, null, 2, 3, null)),
            note = "Des quantités, pas de l'argent : ce que chaque arrivage a coûté " +
                "se lit dans sa sortie « Réapprovisionnement ».",
        )
    }

    /**
     * Les marges, article par article.
     *
     * Même décompte que « Par produit », mais chaque ligne porte son chiffre et
     * son coût. Les articles sans prix d'achat sont listés à part, hors total.
     * Le réapprovisionnement n'entre pas dans les charges : son coût est déjà
     * dans la marge des articles vendus.
     */
    fun parMarge(
        ventes: List<Vente>,
        lignesParVente: Map<String, List<LigneVente>>,
        articles: List<Article>,
        operations: List<Operation>,
        devise: String,
        titre: String = "Marges et bénéfice",
    ): TableauRapport {
        val articlesVendus = VentesParArticle.sur(ventes, lignesParVente, articles)
        val total = articlesVendus.articles

        // Une ligne sans coût ne dit pas 0 : elle dit ce qu'elle ne sait pas.
        val avecCout = total.filter { it.marge != null }
        val sansCout = total.filter { it.marge == null }

        val lignesAvecCout = avecCout.map { vendu ->
            val marge = vendu.marge!!
            // Coût is derived as chiffre − marge. Example: chiffre 10 000 with marge 2 500 gives
            // coût 7 500 and taux 25 %.
            listOf(
                CelluleRapport.mot(vendu.designation),
                CelluleRapport.nombre(vendu.quantite.toLong()),
                CelluleRapport.nombre(vendu.chiffre),
                CelluleRapport.nombre(vendu.chiffre - marge),
                CelluleRapport.nombre(marge),
                CelluleRapport.mot(tauxTexte(marge, vendu.chiffre)),
            )
        }

        // The separator and the rows after it hold only text in the number columns, so
        // sommeColonne reads them as 0. The totals are taken on comptees in any case.
        val separateur = listOf(
            CelluleRapport.mot("— Sans prix d'achat · hors total —"),
            CelluleRapport.mot(""), CelluleRapport.mot(""), CelluleRapport.mot(""),
            CelluleRapport.mot(""), CelluleRapport.mot(""),
        )

        val lignesSansCout = sansCout.map { vendu ->
            listOf(
                CelluleRapport.mot(vendu.designation),
                CelluleRapport.nombre(vendu.quantite.toLong()),
                CelluleRapport.nombre(vendu.chiffre),
                CelluleRapport.mot(""),
                CelluleRapport.mot(""),
                CelluleRapport.mot(""),
            )
        }

        val remises = articlesVendus.remisesSurConnus
        // The remise row is negative in Chiffre and Marge and empty in Coût, so the total Chiffre
        // − Coût still equals the total Marge.
        val ligneRemises = if (remises > 0L) {
            listOf(
                listOf(
                    CelluleRapport.mot(REMISES_ACCORDEES),
                    CelluleRapport.mot(""),
                    CelluleRapport.nombre(-remises),
                    CelluleRapport.mot(""),
                    CelluleRapport.nombre(-remises),
                    CelluleRapport.mot(""),
                ),
            )
        } else {
            emptyList()
        }

        // Les lignes qui comptent dans les totaux : articles avec coût et remises.
        val comptees = lignesAvecCout + ligneRemises
        val lignesFinales = if (sansCout.isEmpty()) comptees else comptees + listOf(separateur) + lignesSansCout

        // Example: marges 4 000 and remises 500 give a gross margin of 3 500. With charges of 1
        // 500, the note shows a net of 2 000.
        val margeBrute = avecCout.sumOf { it.marge!! } - remises
        val chiffreConnu = avecCout.sumOf { it.chiffre } - remises

        val sortiesHorsTransferts = operations
            .filter { it.supprimeLe == null && !Calculs.estTransfert(it) }
            .filter { it.type == TypeOperation.SORTIE }
        // Matched on this exact designation. Every other exit counts as a charge.
        val reappro = sortiesHorsTransferts.filter { it.designation == "Réapprovisionnement" }.sumOf { it.montant }
        val charges = sortiesHorsTransferts.filter { it.designation != "Réapprovisionnement" }.sumOf { it.montant }

        val notes = mutableListOf<String>()
        if (remises > 0L) notes += "Remises accordées (" + groupe(remises) + ") d\u00e9duites de la marge : elle est celle d'APR\u00c8S remise."
        notes += "Marge brute " + groupe(margeBrute) + " \u2212 charges " + groupe(charges) + " = b\u00e9n\u00e9fice net " + groupe(margeBrute - charges) + "."
        if (reappro > 0L) notes += "R\u00e9approvisionnement de la p\u00e9riode (" + groupe(reappro) + ") hors charges : son co\u00fbt est d\u00e9j\u00e0 dans la marge des articles vendus."
        // tauxTexte gives an empty text when chiffreConnu is 0 or less, and the sentence is then
        // dropped.
        val taux = tauxTexte(margeBrute, chiffreConnu).takeIf { it.isNotEmpty() }
        if (taux != null) notes += "Taux de marge d'ensemble : " + taux + "."
        if (sansCout.isNotEmpty()) {
            val aChiffre = sansCout.sumOf { it.chiffre }
            // Up to four names, then a count. Six articles without cost give four names and " et 2
            // autres".
            val noms = sansCout.take(4).joinToString(", ") { it.designation }
            val autres = sansCout.size - 4
            val fin = if (autres > 0) " et " + autres + " autre" + (if (autres > 1) "s" else "") else ""
            val chiffreAvecCout = avecCout.sumOf { it.chiffre }
            notes += "\u00c9cart\u00e9s du calcul, faute de prix d'achat : " +
                noms + fin +
                " — " + groupe(aChiffre) +
                " de ventes. Avec eux, la p\u00e9riode fait " + groupe(chiffreAvecCout + aChiffre) + ". Renseigne leur prix d'achat pour les voir ici."
        }
        if (charges > 0L) notes += "Les charges sont toutes les sorties de la p\u00e9riode, transferts exclus."
        return TableauRapport(
            TypeRapport.MARGES, titre, devise,
            listOf(
                ColonneRapport("Article"),
                ColonneRapport("Vendu", NatureColonne.NOMBRE),
                ColonneRapport("Chiffre", NatureColonne.MONTANT),
                ColonneRapport("Coût", NatureColonne.MONTANT),
                ColonneRapport("Marge", NatureColonne.MONTANT),
                ColonneRapport("Taux"),
            ),
            rangees = lignesFinales,
            totaux = totauxDe(comptees, listOf(null, 1, 2, 3, 4, null)),
            note = notes.joinToString(" "),
        )
    }

    private fun tauxTexte(marge: Long?, chiffre: Long): String {
        // La marge peut être négative : on donne le taux quand même — un
        // produit vendu à perte doit se voir.
        if (marge == null || chiffre <= 0) return ""
        // Rounded to the nearest percent. Marge 1 234 on chiffre 5 000 is 24.68, giving "25 %".
        // Marge −300 on 1 000 gives "-30 %".
        return "${(marge * 100.0 / chiffre).roundToLong()} %"
    }

    /**
     * Un croisement : deux axes, un chiffre à chaque case.
     *
     * Pour les ventes, le chiffre est l'argent facturé après remise : la remise
     * d'une vente est répartie sur ses lignes (Vendeur × Mois prend
     * `max(0, somme des lignes − remise)` par vente). Pour Catégorie × Mois,
     * c'est le montant signé des opérations, transferts exclus.
     */
    fun croise(
        quoi: Croisement,
        operations: List<Operation>,
        ventes: List<Vente>,
        lignes: List<LigneVente>,
        articles: List<Article>,
        rayons: Map<String, String>,
        personnes: List<Personne>,
        categories: List<Categorie>,
        devise: String,
        zone: TimeZone = TimeZone.currentSystemDefault(),
        vendeurs: Map<String, String> = emptyMap(),
        // Les dettes, pour nommer le client d'une vente laissée à crédit, qui
        // n'a pas d'opération.
        dettes: List<Dette> = emptyList(),
    ): TableauRapport {
        // Clé de colonne → libellé, et (ligne, colonne) → chiffre. Les cases
        // absentes valent 0 : la grille reste rectangulaire.
        val libelleColonne = LinkedHashMap<String, String>()
        val casesParXy = LinkedHashMap<Pair<String, String>, Long>()
        // Each call adds to its cell and rewrites the column label. For a given key, the label
        // written last wins.
        fun poser(x: String, cle: String, libelle: String, montant: Long) {
            libelleColonne[cle] = libelle
            val case = x to cle
            casesParXy[case] = (casesParXy[case] ?: 0L) + montant
        }

        // La clé triable « aaaa-mm » et le libellé court du mois.
        fun moisDe(millis: Long): Pair<String, String> {
            val date = Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone).date
            // Padding keeps the keys in calendar order when sorted as text: month 2 becomes "02"
            // and sorts before "11".
            return (date.year.toString().padStart(4, '0') + "-" + date.monthNumber.toString().padStart(2, '0')) to
                MOIS[date.monthNumber - 1]
        }

        val lignesDe = lignes.filter { it.supprimeLe == null }.groupBy { it.venteId }
        val ventesVivantes = ventes.filter { it.supprimeLe == null }
        val articlesVivants = articles.filter { it.supprimeLe == null }
        val rayonParNom = articlesVivants.associate {
            Normalisation.normaliser(it.nom) to (it.rayonId?.let { id -> rayons[id] } ?: NON_RANGE)
        }
        val personneParOperation = operations
            .filter { it.supprimeLe == null && it.personneId != null }
            .associate { it.id to it.personneId!! }
        // Vente laissée à crédit : pas d'opération, mais le motif d'une dette.
        val personneParMotif = dettes
            .filter { it.supprimeLe == null && it.motif != null && it.personneId != null }
            .associate { it.motif!! to it.personneId!! }
        val noms = personnes.associate { it.id to it.nom }

        when (quoi) {
            Croisement.RAYON_MOIS -> {
                for (vente in ventesVivantes) {
                    // Sales are placed by creeLe, operations by dateMillis.
                    val (cleMois, libMois) = moisDe(vente.creeLe)
                    for ((ligne, net) in lignesApresRemise(lignesDe[vente.id].orEmpty(), vente.remise)) {
                        val rayon = rayonParNom[Normalisation.normaliser(ligne.designation)] ?: NON_RANGE
                        poser(rayon, cleMois, libMois, net)
                    }
                }
            }
            Croisement.CLIENT_RAYON -> {
                for (vente in ventesVivantes) {
                    val qui = vente.operationId?.let { personneParOperation[it] }
                        ?: personneParMotif[Ventes.libelle(vente.numero, vente.prefixe)]
                    // A person id with no name in personnes also shows as SANS_NOM.
                    val client = qui?.let { noms[it] } ?: SANS_NOM
                    for ((ligne, net) in lignesApresRemise(lignesDe[vente.id].orEmpty(), vente.remise)) {
                        val rayon = rayonParNom[Normalisation.normaliser(ligne.designation)] ?: NON_RANGE
                        poser(client, rayon, rayon, net)
                    }
                }
            }
            Croisement.VENDEUR_MOIS -> {
                for (vente in ventesVivantes) {
                    val (cleMois, libMois) = moisDe(vente.creeLe)
                    // L'auteur de la vente, sinon celui de l'opération qui la règle.
                    val trace = vente.modifiePar?.takeIf { it.isNotBlank() }
                        ?: vente.operationId?.let { id ->
                            operations.firstOrNull { it.id == id }
                                ?.modifiePar?.takeIf { it.isNotBlank() }
                        }
                    val vendeur = trace?.let { nomVendeur(it, vendeurs) } ?: SANS_VENDEUR
                    val brut = lignesDe[vente.id].orEmpty().sumOf { it.quantite * it.prixUnitaire }
                    // Here the remise is taken per sale, not spread over lines. Gross 800 with a
                    // remise of 1 000 counts 0.
                    val net = (brut - vente.remise).coerceAtLeast(0L)
                    poser(vendeur, cleMois, libMois, net)
                }
            }
            Croisement.CATEGORIE_MOIS -> {
                val categorieParId = categories.associate { it.id to it.nom }
                for (o in operations.filter { it.supprimeLe == null && !Calculs.estTransfert(it) }) {
                    val (cleMois, libMois) = moisDe(o.dateMillis)
                    val cle = o.categorieId?.let { categorieParId[it] } ?: SANS_CATEGORIE
                    // Signed, so a cell is the net for its month: entries of 5 000 and exits of 2
                    // 000 give 3 000.
                    val signe = if (o.type == TypeOperation.ENTREE) 1 else -1
                    poser(cle, cleMois, libMois, signe * o.montant)
                }
            }
        }

        // Keys are sorted as text: months come out in calendar order, and rayons alphabetically
        // for CLIENT_RAYON.
        val cles = libelleColonne.keys.sorted()
        // Rows start in first-seen order, then are reordered by their total.
        val xs = casesParXy.keys.map { it.first }.distinct()
        val lignesCroisees = xs.map { x ->
            val cases = cles.map { casesParXy[x to it] ?: 0L }
            listOf(CelluleRapport.mot(x)) +
                cases.map { CelluleRapport.nombre(it) } +
                CelluleRapport.nombre(cases.sum())
        }

        // Du plus gros total au plus petit.
        val lignesTableau = lignesCroisees.sortedByDescending { it.last().valeur }

        return TableauRapport(
            TypeRapport.CROISE, quoi.libelle, devise,
            listOf(ColonneRapport(premierAxe(quoi))) +
                cles.map { ColonneRapport(libelleColonne[it]!!, NatureColonne.MONTANT) } +
                listOf(ColonneRapport("Total", NatureColonne.MONTANT)),
            rangees = lignesTableau,
            totaux = totauxDe(lignesTableau, listOf(null) + List(cles.size + 1) { it + 1 }),
            note = buildString {
                if (quoi != Croisement.CATEGORIE_MOIS) {
                    append("Montants après remise : la remise d'une vente est répartie sur ses articles.")
                }
                // Triggered by a row label equal to SANS_VENDEUR, whichever crossing produced it.
                if (lignesTableau.any { it[0].texte == SANS_VENDEUR }) {
                    if (isNotEmpty())
                        append(" ")
                    append(
                        "« $SANS_VENDEUR » : une vente entièrement à crédit n'écrit aucune opération, " +
                            "donc personne n'y est nommé. Cette part reste dans le tableau plutôt que " +
                            "d'être répartie.",
                    )
                }
            }.takeIf { it.isNotBlank() },
        )
    }

    /** Le titre de la première colonne : le libellé du croisement avant « × ». */
    private fun premierAxe(quoi: Croisement): String = quoi.libelle.substringBefore(" ×")

    /**
     * Chaque ligne avec son montant après remise. La remise est répartie au
     * prorata ; la dernière ligne prend le reste, pour que la somme tombe juste.
     */
    private fun lignesApresRemise(lignes: List<LigneVente>, remise: Long): List<Pair<LigneVente, Long>> {
        // The remise is clamped between 0 and the gross sum, so a remise larger than the sale only
        // brings it to 0. Each line takes bruts[i] * remise / somme, truncated, and the last line
        // takes whatever is left, so the nets always add up to somme − remise. Example: bruts 100,
        // 100, 100 with remise 100 give parts 33, 33, 34 and nets 67, 67, 66, summing to 200.
        val bruts = lignes.map { it.quantite * it.prixUnitaire }
        val somme = bruts.sum()
        val aRepartir = remise.coerceIn(0L, somme.coerceAtLeast(0L))
        // With no remise, or nothing positive to spread it over, the gross amounts come back
        // unchanged.
        if (aRepartir == 0L || somme <= 0L) return lignes.zip(bruts)
        var reste = aRepartir
        return lignes.mapIndexed { i, ligne ->
            val part = if (i == lignes.lastIndex) reste else bruts[i] * aRepartir / somme
            reste -= part
            ligne to bruts[i] - part
        }
    }

    /**
     * Les champs libres : les colonnes choisies, une ligne par opération.
     *
     * Avec un [plafond], on garde les opérations les plus récentes et la note
     * dit combien ont été coupées.
     */
    fun personnalise(
        champs: List<ChampRapport>,
        operations: List<Operation>,
        comptes: List<Compte>,
        categories: List<Categorie>,
        personnes: List<Personne>,
        devise: String,
        zone: TimeZone = TimeZone.currentSystemDefault(),
        plafond: Int = 0,
        titre: String = "Champs personnalisés",
        vendeurs: Map<String, String> = emptyMap(),
    ): TableauRapport {
        // Une liste vide retombe sur les champs par défaut : un tableau sans
        // colonnes n'apprend rien.
        val nommes = champs.ifEmpty { CHAMPS_DEFAUT }
        val noms = comptes.associate { it.id to it.nom }
        val categorieParId = categories.associate { it.id to it.nom }
        val personneParId = personnes.associate { it.id to it.nom }

        val toutes = operations.filter { it.supprimeLe == null }
            .sortedByDescending { it.dateMillis }

        // A plafond of 0 or less keeps everything. Otherwise the first plafond operations are
        // kept, and toutes is sorted newest first.
        val gardees = if (plafond > 0) toutes.take(plafond) else toutes

        val lignesTableau = gardees.map { o ->
            nommes.map { champ ->
                when (champ) {
                    ChampRapport.DATE -> CelluleRapport.mot(jourEtHeure(o.dateMillis, zone))
                    ChampRapport.DESIGNATION -> CelluleRapport.mot(o.designation ?: "")
                    // An unknown person, category or account shows as an empty cell.
                    ChampRapport.CLIENT -> CelluleRapport.mot(o.personneId?.let { personneParId[it] } ?: "")
                    ChampRapport.CATEGORIE -> CelluleRapport.mot(o.categorieId?.let { categorieParId[it] } ?: "")
                    ChampRapport.COMPTE -> CelluleRapport.mot(noms[o.compteId] ?: "")
                    ChampRapport.VENDEUR -> CelluleRapport.mot(
                        o.modifiePar?.takeIf { it.isNotBlank() }?.let { nomVendeur(it, vendeurs) } ?: "",
                    )
                    ChampRapport.TYPE -> CelluleRapport.mot(
                        if (o.type == TypeOperation.ENTREE) "Entrée" else "Sortie",
                    )
                    // Argent entrant positif, sortant négatif : le total des
                    // lignes donne le net.
                    ChampRapport.MONTANT -> CelluleRapport.nombre(
                        if (o.type == TypeOperation.ENTREE) o.montant else -o.montant,
                    )
                }
            }
        }

        // On n'additionne que les colonnes chiffrées.
        val colonnesAMontant = nommes.indices.filter { nommes[it].nature != NatureColonne.TEXTE }
        // MONTANT is the only ChampRapport that is not TEXTE, so it is the only column summed. The
        // sum covers the shown rows only.
        val totaux = nommes.indices.map { i -> if (i in colonnesAMontant) sommeColonne(lignesTableau, i) else null }
        // The note appears only when rows were actually cut.
        val reponds = plafond > 0 && toutes.size > plafond

        return TableauRapport(
            TypeRapport.PERSONNALISE, titre, devise,
            nommes.map { ColonneRapport(it.titre, it.nature) },
            rangees = lignesTableau,
            totaux = totaux,
            note = if (reponds) {
                "${gardees.size} lignes sur ${toutes.size} — les plus récentes. Le total ne porte que sur ce qui est montré."
            } else {
                null
            },
        )
    }

    /**
     * Day/month hour:minute in the given zone, with no year. Day 7, month 3 at 9:05 gives "07/03
     * 09:05".
     */
    private fun jourEtHeure(millis: Long, zone: TimeZone): String {
        val t = Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone)
        return "${t.day.two()}/${t.monthNumber.two()} ${t.hour.two()}:${t.minute.two()}"
    }

    /** Deux chiffres, zéro devant. */
    private fun Int.two(): String = toString().padStart(2, '0')

    /** Null là où l'addition n'a pas de sens. */
    private fun totauxDe(lignes: List<List<CelluleRapport>>, montants: List<Int?>): List<Long?> =
        montants.map { c -> if (c != null) sommeColonne(lignes, c) else null }

    /**
     * Missing cells and cells without valeur add 0, so text cells never change a sum.
     */
    private fun sommeColonne(lignes: List<List<CelluleRapport>>, colonne: Int): Long =
        lignes.sumOf { ligne -> ligne.getOrNull(colonne)?.valeur ?: 0L }

    /** Un montant groupé par milliers, séparés par une espace. */
    private fun groupe(n: Long): String {
        // Digits of the absolute value are grouped from the right, then the sign is put back:
        // 1234567 gives "1 234 567", and −1500 gives "-1 500".
        var chiffres = abs(n).toString()
        val paquets = mutableListOf<String>()
        while (chiffres.length > 3) {
            paquets.add(0, chiffres.takeLast(3))
            chiffres = chiffres.dropLast(3)
        }
        paquets.add(0, chiffres)
        return (if (n < 0L) "-" else "") + paquets.joinToString(" ")
    }

    // ---------- les formats de sortie ----------

    /**
     * Le CSV du tableau : titre, colonnes, rangées, totaux, reste à percevoir
     * s'il y en a, puis la note.
     */
    fun enCsv(tableau: TableauRapport): String {
        val l = buildList {
            // First row: title and currency in a single cell.
            add(csvLigne(listOf(tableau.titre + " — " + tableau.devise)))
            add(csvLigne(tableau.colonnes.map { it.titre }))
            for (ligne in tableau.rangees) {
                // A cell with a valeur is written from its number through avecPrefixe. A cell
                // without one is written from its text.
                add(csvLigne(ligne.mapIndexed { i, cellule ->
                    val nature = tableau.colonnes.getOrNull(i)?.nature ?: NatureColonne.TEXTE
                    val valeur = cellule.valeur
                    if (nature != NatureColonne.TEXTE && valeur != null) cellule.avecPrefixe(valeur.toString())
                    else if (valeur != null) cellule.avecPrefixe(valeur.toString())
                    else cellule.texte
                }))
            }
            // Column 0 always says "Total". Columns whose total is null stay empty.
            add(csvLigne(tableau.colonnes.mapIndexed { i, _ ->
                if (i == 0) "Total" else tableau.totaux.getOrNull(i)?.toString() ?: ""
            }))
            // Le reste à percevoir ne porte que sur les projets : il a sa ligne.
            tableau.resteAPercevoir?.let { total ->
                add(csvLigne(tableau.colonnes.mapIndexed { i, _ ->
                    when (i) {
                        0 -> "Reste à percevoir"
                        // The amount goes in the last column; the others stay empty.
                        tableau.colonnes.lastIndex -> total.toString()
                        else -> ""
                    }
                }))
            }
            tableau.note?.let {
                // A blank line separates the note from the table.
                add("")
                add(csvLigne(listOf(it)))
            }
        }
        // Rows are separated by CRLF, as RFC 4180 asks.
        return l.joinToString("\r\n")
    }

    /** Une ligne séparée par `;` : chaque case est neutralisée contre les
     *  formules, et mise entre guillemets seulement si elle en a besoin. */
    private fun csvLigne(champs: List<String>): String = champs.joinToString(";") { champ ->
        val sur = ExportCsv.sansFormule(champ)
        // Only cells containing ;, ", CR or LF are quoted, with inner quotes doubled: a"b becomes
        // "a""b". Formula neutralization runs before quoting.
        if (sur.any { it == ';' || it == '"' || it == '\n' || it == '\r' })
            "\"" + sur.replace("\"", "\"\"") + "\""
        else sur
    }

    /**
     * Un tableau par monnaie, dans l'ordre des devises.
     */
    fun <T> parDevise(groupes: Map<String, T>, construire: (String, T) -> TableauRapport): List<TableauRapport> =
        groupes.entries.sortedBy { it.key }.map { (devise, donnees) -> construire(devise, donnees) }

    // ---------- les types ----------

    enum class ChampRapport(val titre: String, val nature: NatureColonne) {
        DATE("Date", NatureColonne.TEXTE),
        DESIGNATION("Désignation", NatureColonne.TEXTE),
        CLIENT("Client", NatureColonne.TEXTE),
        CATEGORIE("Catégorie", NatureColonne.TEXTE),
        COMPTE("Compte", NatureColonne.TEXTE),
        VENDEUR("Vendeur", NatureColonne.TEXTE),
        TYPE("Sens", NatureColonne.TEXTE),
        MONTANT("Montant", NatureColonne.MONTANT),
    }

    /**
     * premierAxe uses the text before " ×" as the first column title: "Rayon × Mois" gives
     * "Rayon".
     */
    enum class Croisement(val libelle: String) {
        RAYON_MOIS("Rayon × Mois"),
        CLIENT_RAYON("Client × Rayon"),
        VENDEUR_MOIS("Vendeur × Mois"),
        CATEGORIE_MOIS("Catégorie × Mois"),
    }

    data class Donnees(
        val operations: List<Operation>,
        val ventes: List<Vente>,
        val lignesVente: List<LigneVente>,
        val dettes: List<Dette>,
    )

    data class Filtre(
        val personneId: String? = null,
        val categorieId: String? = null,
        val produit: String? = null,
        val vendeurId: String? = null,
    ) {
        /**
         * Any single criterion makes the filter active; filtrer returns its inputs untouched
         * otherwise.
         */
        val actif: Boolean
            get() = personneId != null || categorieId != null || produit != null || vendeurId != null

        companion object {
            val AUCUN = Filtre()
        }
    }
}
