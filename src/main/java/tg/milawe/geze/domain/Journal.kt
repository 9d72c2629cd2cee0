package tg.milawe.geze.domain

/**
 * 📒 LE LIVRE DE BORD — Le récapitulatif comptable de la maison.
 *
 * Toutes les entrées s'y posent, triées du plus récent au plus ancien, afin
 * que l'administrateur réponde à une seule question : qu'est-il réellement
 * arrivé ici, et combien cela nous coûte ou nous rapporte ?
 *
 * Ce livre n'est que la VUE ORDONNÉE des faits qui dorment déjà dans la base.
 * Il n'y a donc rien à « remplir » ici, seulement à RELIRE.
 *
 * Côté métier PUR (zéro Android) : on lui donne les faits, il rend les lignes.
 */
object Journal {

    /** Auteur affiché quand l'action ne porte aucun opérateur. */
    const val PATRON = "Patron"

    /**
     * On ne sait PAS qui : une annulation ou un rendu dont l'auteur n'a pas
     * été noté. On le dit tel quel au lieu d'en inventer un.
     */
    const val SANS_AUTEUR = "on ne sait pas qui"

    /** Auteur affiché quand le compte n'a plus de nom connu. */
    const val ARCHIVEE = "Personne archivée"

    /**
     * Tisse les lignes du livre.
     *
     * Chaque fait n'alimente le livre QUE s'il est actif : une vente annulée y
     * entre en DEUX lignes (la vente, puis son annulation).
     *
     * Le filtre porte sur l'AUTEUR uniquement.
     */
    fun lignes(
        ventes: List<Vente>,
        lignesVente: List<LigneVente>,
        operations: List<Operation>,
        ajustements: List<AjustementStock>,
        services: List<ServiceCaisse>,
        articles: List<Article>,
        filtre: FiltreJournal = FiltreJournal.Tous,
        /**
         * Le livre REMONTE AU PARKING : chaque passage ouvre une ligne
         * "entrée engin" et chaque sortie une ligne "sortie engin". Par défaut vide.
         */
        passages: List<Passage> = emptyList(),
        /** Pour NOMMER l'engin sur sa ligne ("Entrée · moto Jawa · GZ-14"). */
        typesEngin: List<TypeEngin> = emptyList(),
    ): List<ActionJournal> {
        val nomsArticles: Map<String, String> = articles.associate { it.id to it.nom }
        val nomsEngins: Map<String, String> = typesEngin.associate { it.id to it.nom }
        // These are taken from every passage, deleted ones included. So the cash operation behind
        // any ticket is kept out of the operations loop below.
        val ticketsParking: Set<String> = passages.mapNotNull { it.operationId }.toSet()

        // This is used only to find the cancellation time of each line's sale.
        val venteParId: Map<String, Vente> = ventes.associateBy { it.id }

        // Une ligne supprimée ne reste que si sa vente a été annulée, au plus
        // tard au moment où la ligne l'a été.
        val lignesVivantes: List<LigneVente> = lignesVente.filter { ligne ->
            val detruitLe = ligne.supprimeLe ?: return@filter true
            // A deleted line is kept only when its sale was also cancelled and the line went at
            // the same moment or later. For a sale cancelled at 1000, a line deleted at 1000 stays
            // and one deleted at 900 is dropped, because it was removed while the sale was still
            // live.
            val venteDetruiteLe = venteParId[ligne.venteId]?.supprimeLe ?: return@filter false
            detruitLe >= venteDetruiteLe
        }
        val lignesParVente: Map<String, List<LigneVente>> = lignesVivantes.groupBy { it.venteId }

        // These are the operations that record a sale's payment. They are dropped below so the
        // sale is not counted twice.
        val operationsDeVente: Set<String> =
            ventes.mapNotNull { it.operationId }.toSet()

        val tout = mutableListOf<ActionJournal>()

        // Cancelled sales are not skipped here. Their creation line always appears, and the
        // cancellation comes as a second line.
        for (vente in ventes) {
            val lignes = lignesParVente[vente.id].orEmpty()
            // Les RENDUS d'abord : leur valeur entre dans le total de la vente.
            val retours = Retours.retours(vente, lignes)
            val montantFixe = Chiffres.totalVente(lignes, vente.remise - vente.gracie)
            val reduction = retours.sumOf { it.valeur }
            tout += ActionJournal.VenteFaite(
                quand = vente.creeLe,
                operateurId = vente.modifiePar,
                numero = vente.numero,
                prefixe = vente.prefixe,
                total = montantFixe + reduction, // le total d'avant les rendus
                aCredit = vente.operationId == null,
            )
            vente.supprimeLe?.let { annuleLe ->
                tout += ActionJournal.VenteAnnulee(
                    quand = annuleLe,
                    numero = vente.numero,
                    prefixe = vente.prefixe,
                    total = montantFixe + reduction,
                    annulePar = vente.annulePar,
                )
            }
            vente.gracieLe?.let { gracieLe ->
                if (vente.gracie > 0) {
                    tout += ActionJournal.VenteGraciee(
                        quand = gracieLe,
                        operateurId = vente.graciePar,
                        numero = vente.numero,
                        prefixe = vente.prefixe,
                        montant = vente.gracie,
                    )
                }
            }
            for (retour in retours) {
                tout += ActionJournal.ArticlesRendus(
                    quand = retour.quand,
                    renduPar = retour.par,
                    numero = vente.numero,
                    prefixe = vente.prefixe,
                    nbArticles = -retour.lignes.sumOf { it.quantite },
                    valeur = retour.valeur,
                )
            }
        }

        // Le PARKING entre dans le livre : une ligne à l'entrée, une autre à la sortie.
        for (passage in passages.filter { it.supprimeLe == null }) {
            // An engine type that is not in typesEngin falls back to the generic "Engin".
            val engin = nomsEngins[passage.typeEnginId] ?: "Engin"
            tout += ActionJournal.EnginEntre(
                quand = passage.entreeMillis,
                operateurId = passage.modifiePar,
                numero = passage.numero,
                prefixe = passage.prefixe,
                plaque = passage.plaque,
                engin = engin,
            )
            // The exit line appears only once the exit time is set. Both lines name
            // passage.modifiePar as the operator.
            passage.sortieMillis?.let { sortieMillis ->
                tout += ActionJournal.EnginSorti(
                    quand = sortieMillis,
                    operateurId = passage.modifiePar,
                    numero = passage.numero,
                    prefixe = passage.prefixe,
                    plaque = passage.plaque,
                    engin = engin,
                    montant = passage.montant,
                    sansPayer = passage.sansPayer,
                )
            }
        }

        for (operation in operations) {
            // A deleted operation leaves no line at all. It gets no cancellation line the way a
            // sale does.
            if (operation.supprimeLe != null) continue
            // Les mécaniques de bord se lisent déjà à leur source : la vente
            // se dit par sa vente, le parking par son entrée et sa sortie.
            if (operation.id in operationsDeVente) continue
            if (operation.id in ticketsParking) continue
            // La sortie d'un retour se lit à sa source : RENDUS.
            if (Retours.estSortieDeRetour(operation)) continue
            val designation = operation.designation
            tout += ActionJournal.OperationEcrite(
                quand = operation.creeLe,
                operateurId = operation.modifiePar,
                type = operation.type,
                montant = operation.montant,
                designation = designation,
                estReappro = designation == "Réapprovisionnement",
            )
        }

        for (ajustement in ajustements) {
            if (ajustement.supprimeLe != null) continue
            // Le POINT DE DÉPART n'est pas une correction : on ne vient pas de
            // CORRIGER un stock, on le POSE la première fois.
            if (StockCalcule.estUnPointDeDepart(ajustement)) continue
            tout += ActionJournal.StockCorrige(
                quand = ajustement.creeLe,
                operateurId = ajustement.modifiePar,
                nomArticle = nomsArticles[ajustement.articleId] ?: "Article supprimé",
                ecart = ajustement.ecart,
                motif = ajustement.motif,
            )
        }

        for (service in services) {
            if (service.supprimeLe != null) continue
            tout += ActionJournal.CaisseOuverte(
                quand = service.ouvertLe,
                operateurId = service.operateurId,
                fond = service.fondOuverture,
            )
            // A session that was never counted gives only the opening line. When fermeLe is null,
            // the counted line is dated by modifieLe.
            service.montantCompte?.let { montant ->
                tout += ActionJournal.CaisseComptee(
                    quand = service.fermeLe ?: service.modifieLe,
                    operateurId = service.operateurId,
                    compte = montant,
                    ecart = service.ecart,
                )
            }
        }

        // The filter runs before the sort. sortedByDescending is stable, so actions with the same
        // time keep this build order: sales, parking, operations, adjustments, then cash sessions.
        return filtrer(tout, filtre).sortedByDescending { it.quand }
    }

    /**
     * Garde les lignes de l'auteur choisi : toutes, celles du patron (sans
     * opérateur) ou celles d'un compte.
     */
    fun filtrer(lignes: List<ActionJournal>, filtre: FiltreJournal): List<ActionJournal> = lignes.filter { ligne ->
        when (filtre) {
            FiltreJournal.Tous -> true
            // This keeps only lines with no operator.
            FiltreJournal.LePatron -> ligne.operateurId == null
            is FiltreJournal.Une -> ligne.operateurId == filtre.operateurId
        }
    }

    /** De quel genre est une action — la clé du récap et de l'étiquette de ligne. */
    fun genreDe(action: ActionJournal): GenreAction = when (action) {
        is ActionJournal.EnginEntre -> GenreAction.PARKING
        is ActionJournal.EnginSorti -> GenreAction.PARKING
        is ActionJournal.VenteFaite -> GenreAction.VENTES
        is ActionJournal.VenteAnnulee -> GenreAction.ANNULATIONS
        is ActionJournal.VenteGraciee -> GenreAction.GRACIEES
        is ActionJournal.ArticlesRendus -> GenreAction.RENDUS
        is ActionJournal.OperationEcrite -> if (action.type == TypeOperation.ENTREE) GenreAction.ENTREES else GenreAction.SORTIES
        is ActionJournal.StockCorrige -> GenreAction.STOCK
        is ActionJournal.CaisseOuverte, is ActionJournal.CaisseComptee -> GenreAction.CAISSE
    }

    /**
     * Compte les lignes par genre, dans l'ordre des genres ; les genres sans
     * ligne sont omis.
     */
    fun recap(lignes: List<ActionJournal>): List<CompteGenre> {
        val comptes = lignes.groupingBy { genreDe(it) }.eachCount()
        // Genres follow their declaration order in GenreAction, not their counts. A genre with no
        // line is left out.
        return GenreAction.entries.mapNotNull { genre ->
            comptes[genre]?.let { CompteGenre(genre, it) }
        }
    }

    /**
     * Garde les lignes de l'activité : le parking ne voit que ses entrées et
     * sorties d'engins, les autres activités voient tout sauf elles ; les
     * opérations et la caisse restent partout.
     */
    fun pourActivite(lignes: List<ActionJournal>, activite: Activite): List<ActionJournal> =
        lignes.filter { action ->
            when (action) {
                is ActionJournal.EnginEntre,
                is ActionJournal.EnginSorti,
                -> activite == Activite.PARKING
                is ActionJournal.VenteFaite,
                is ActionJournal.VenteAnnulee,
                is ActionJournal.VenteGraciee,
                is ActionJournal.ArticlesRendus,
                is ActionJournal.StockCorrige,
                -> activite != Activite.PARKING
                else -> true
            }
        }

    /** Ne garde que le genre demandé ; [genre] nul les garde tous. */
    fun parGenre(lignes: List<ActionJournal>, genre: GenreAction?): List<ActionJournal> =
        if (genre == null) lignes else lignes.filter { genreDe(it) == genre }

    /**
     * Les lignes lues par l'œil : ce qui s'est passé, qui l'a fait, et combien
     * ça pèse.
     */
    fun texteDe(action: ActionJournal, noms: Map<String, String>): TexteJournal =
        TexteJournal(
            titre = titreDe(action),
            qui = quiDe(action, noms),
            valeur = valeurDe(action),
        )

    /**
     * Qui a fait l'action, en clair.
     *
     * Ce qu'on ne sait pas DIRE ne s'invente pas :
     *  - annulation sans auteur → "on ne sait pas qui" ;
     *  - pas d'opérateur → "Patron" ;
     *  - opérateur sans nom connu → "Personne archivée".
     */
    private fun quiDe(action: ActionJournal, noms: Map<String, String>): String {
        // The unknown-author checks must come before the operator check. Otherwise an unrecorded
        // author would fall through to "Patron".
        if (action is ActionJournal.VenteAnnulee && action.annulePar == null) return SANS_AUTEUR
        // Les rendus non plus, par le MÊME cas : ce qu'on ne sait pas dire ne
        // s'invente pas.
        if (action is ActionJournal.ArticlesRendus && action.renduPar == null) return SANS_AUTEUR
        val id = action.operateurId ?: return PATRON
        // A name that is present but blank is shown the same way as a missing one.
        return noms[id]?.takeIf { it.isNotBlank() } ?: ARCHIVEE
    }

    private fun titreDe(action: ActionJournal): String = when (action) {
        is ActionJournal.VenteFaite ->
            "Vente N° ${Ventes.numeroTexte(action.numero, action.prefixe)}" +
                if (action.aCredit) " · à crédit" else ""

        is ActionJournal.VenteAnnulee ->
            "Vente N° ${Ventes.numeroTexte(action.numero, action.prefixe)} annulée"

        is ActionJournal.VenteGraciee ->
            "Vente N° ${Ventes.numeroTexte(action.numero, action.prefixe)} · reste gracié"

        is ActionJournal.ArticlesRendus ->
            "Vente N° ${Ventes.numeroTexte(action.numero, action.prefixe)} · ${action.nbArticles}" +
                if (action.nbArticles > 1) " articles rendus" else " article rendu"

        is ActionJournal.OperationEcrite -> when {
            action.estReappro -> "Réapprovisionnement"
            // A blank designation falls back to the operation type.
            !action.designation.isNullOrBlank() -> action.designation
            action.type == TypeOperation.ENTREE -> "Entrée"
            else -> "Sortie"
        }

        is ActionJournal.StockCorrige ->
            "Stock · ${action.nomArticle}" + (action.motif?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "")

        is ActionJournal.CaisseOuverte -> "Caisse ouverte"
        is ActionJournal.CaisseComptee -> "Caisse comptée"

        is ActionJournal.EnginEntre -> "Entrée · ${action.engin} · ${action.plaque}"
        is ActionJournal.EnginSorti -> "Sortie · ${action.engin} · ${action.plaque}"
    }

    /**
     * La VALEUR de la ligne : une somme signée, un mot ou des unités, avec
     * son ton.
     */
    private fun valeurDe(action: ActionJournal): ValeurJournal = when (action) {
        // Une entrée montre le numéro de ticket ; le montant se lit à la sortie.
        is ActionJournal.EnginEntre ->
            ValeurJournal.Mot("ticket ${Ventes.numeroTexte(action.numero, action.prefixe)}", TonJournal.ATTENUE)

        is ActionJournal.EnginSorti -> when {
            // "sans payer" wins over any amount. A null or zero amount reads as paid on entry.
            action.sansPayer -> ValeurJournal.Mot("sans payer", TonJournal.SORTIE)
            (action.montant ?: 0L) > 0L -> ValeurJournal.Argent(
                action.montant ?: 0L, prefixe = "+", ton = TonJournal.ENTREE,
            )
            else -> ValeurJournal.Mot("payé à l'entrée", TonJournal.ATTENUE)
        }

        is ActionJournal.VenteFaite -> ValeurJournal.Argent(
            minor = action.total, prefixe = "", ton = TonJournal.ACCENT,
        )

        is ActionJournal.VenteAnnulee -> ValeurJournal.Argent(
            minor = action.total, prefixe = "−", ton = TonJournal.SORTIE,
        )

        is ActionJournal.VenteGraciee -> ValeurJournal.Argent(
            minor = action.montant, prefixe = "−", ton = TonJournal.ATTENUE,
        )

        is ActionJournal.ArticlesRendus -> ValeurJournal.Argent(
            minor = action.valeur, prefixe = "−", ton = TonJournal.SORTIE,
        )

        is ActionJournal.OperationEcrite -> if (action.type == TypeOperation.ENTREE)
            ValeurJournal.Argent(action.montant, prefixe = "+", ton = TonJournal.ENTREE)
        else
            ValeurJournal.Argent(action.montant, prefixe = "−", ton = TonJournal.SORTIE)

        is ActionJournal.StockCorrige -> ValeurJournal.Unites(action.ecart)

        is ActionJournal.CaisseOuverte -> ValeurJournal.Argent(
            minor = action.fond, prefixe = "fond ", ton = TonJournal.ATTENUE,
        )

        // SANS ÉCART : on montre le montant compté, pas de zéro inventé.
        is ActionJournal.CaisseComptee -> when (val ecart = action.ecart) {
            // A null gap and a zero gap differ. Null shows the counted sum, while zero shows
            // "juste".
            null -> ValeurJournal.Argent(action.compte, prefixe = "", ton = TonJournal.ATTENUE)
            0L -> ValeurJournal.Mot("juste", TonJournal.ENTREE)
            else -> ValeurJournal.Argent(
                minor = ecart, prefixe = "écart ", ton = TonJournal.SORTIE,
            )
        }
    }
}
