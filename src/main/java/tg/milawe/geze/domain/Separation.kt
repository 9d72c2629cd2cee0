package tg.milawe.geze.domain

import tg.milawe.geze.depots.Contenu

/**
 * Filtre le contenu selon l'activité courante (Personnel, Boutique,
 * Parking) et fournit la vue pro, qui écarte le Personnel.
 */
object Separation {

    fun comptesDe(comptes: List<Compte>, activite: Activite) =
        comptes.filter { it.activite == activite }

    /**
     * Comptes proposés pour un transfert : les comptes actifs de
     * l'activité, suivis, pour le patron, des comptes actifs des
     * autres activités.
     */
    fun comptesDuTransfert(
        comptes: List<Compte>,
        activite: Activite,
        patron: Boolean,
    ): List<Compte> {
        val actifs = comptes.filter { it.supprimeLe == null }
        val siege = comptesDe(actifs, activite)
        // The activity's own accounts come first, so `destinationParDefaut` prefers one of them
        // over the other activities' accounts.
        return if (patron) siege + actifs.filter { it.activite != activite }
        else siege
    }

    /**
     * Personnes visibles dans l'activité : non supprimées, et
     * rattachées à une opération ou une dette vue, ou rattachées à
     * rien ailleurs et sans activité propre, ou de l'activité `ici`.
     */
    fun personnesVues(
        personnes: List<Personne>,
        operationsVues: List<Operation>,
        dettesVues: List<Dette>,
        toutesOperations: List<Operation>,
        toutesDettes: List<Dette>,
        ici: Activite? = null,
    ): List<Personne> {
        // Ids from deleted operations and debts are ignored on both the seen side and the whole
        // side.
        val idsVues = (operationsVues.filter { it.supprimeLe == null }
            .mapNotNull { it.personneId } +
            dettesVues.filter { it.supprimeLe == null }.mapNotNull { it.personneId }).toSet()
        val idsToutes = (toutesOperations.filter { it.supprimeLe == null }
            .mapNotNull { it.personneId } +
            toutesDettes.filter { it.supprimeLe == null }.mapNotNull { it.personneId }).toSet()
        return personnes.filter {
            // A person used by a seen operation or debt always shows. A person used nowhere shows
            // when it has no activity of its own, when it belongs to `ici`, or everywhere when
            // `ici` is null. References from deleted operations or debts count as unused.
            it.supprimeLe == null && (it.id in idsVues ||
                (it.id !in idsToutes &&
                    (ici == null || it.activite == null || it.activite == ici)))
        }
    }

    /**
     * Catégories visibles dans l'activité : utilisées par une
     * opération vue, ou inutilisées ailleurs.
     */
    fun categoriesVues(
        categories: List<Categorie>,
        operationsVues: List<Operation>,
        toutesOperations: List<Operation>,
    ): List<Categorie> {
        val idsVues = operationsVues.filter { it.supprimeLe == null }
            .mapNotNull { it.categorieId }.toSet()
        val idsToutes = toutesOperations.filter { it.supprimeLe == null }
            .mapNotNull { it.categorieId }.toSet()
        return categories.filter {
            // A category used by no active operation shows in every activity.
            it.supprimeLe == null && (it.id in idsVues || it.id !in idsToutes)
        }
    }

    /**
     * Destination proposée par défaut : le premier compte proposé
     * différent de la source, null quand aucun n'est disponible.
     */
    fun destinationParDefaut(proposes: List<Compte>, source: String?): String? =
        proposes.firstOrNull { it.id != source }?.id

    /**
     * Opérations vues dans l'activité, selon l'activité de leur
     * compte (un compte inconnu relève du Personnel).
     */
    fun visibles(
        operations: List<Operation>,
        comptes: List<Compte>,
        activite: Activite,
    ): List<Operation> {
        // If two accounts share an id, `associate` keeps the last one.
        val activiteParCompte = comptes.associate { it.id to it.activite }
        return operations.filter { operation ->
            (activiteParCompte[operation.compteId] ?: Activite.PERSONNEL) == activite
        }
    }

    /**
     * Dettes vues dans l'activité : celles dont le motif est le
     * libellé d'une vente non supprimée relèvent de la Boutique, les
     * autres de l'activité de leur compte concerné (Personnel à
     * défaut).
     */
    fun dettesVues(
        dettes: List<Dette>,
        comptes: List<Compte>,
        activite: Activite,
        ventes: List<Vente> = emptyList(),
    ): List<Dette> {
        val activiteParCompte = comptes.associate { it.id to it.activite }
        val libellesVentes = ventes
            .filter { it.supprimeLe == null }
            .map { Ventes.libelle(it.numero, it.prefixe) }
            .toSet()
        return dettes.filter { dette ->
            val coLocalisee = dette.motif?.let { it in libellesVentes } == true
            val origine = if (coLocalisee) Activite.BOUTIQUE
            else activiteParCompte[dette.compteConcerneId] ?: Activite.PERSONNEL
            origine == activite
        }
    }

    /** Noms des caisses créées à la demande, par activité. */
    const val NOM_CAISSE_BOUTIQUE = "Caisse boutique"
    const val NOM_CAISSE_PARKING = "Caisse parking"

    /**
     * Nom de la caisse à créer dans cette activité, null si
     * l'activité a déjà un compte. Jamais de caisse au Personnel.
     */
    fun caisseAcreer(
        comptes: List<Compte>,
        activite: Activite,
    ): String? {
        val nom = when (activite) {
            // `return` leaves the function directly, so the Personnel never gets a caisse.
            Activite.PERSONNEL -> return null
            Activite.BOUTIQUE -> NOM_CAISSE_BOUTIQUE
            Activite.PARKING -> NOM_CAISSE_PARKING
        }
        // `comptes` is not filtered on `supprimeLe`, so a deleted account of the activity also
        // prevents creating a caisse.
        return if (comptes.none { it.activite == activite }) nom else null
    }

    /**
     * Compte qui encaisse dans l'activité : la caisse par défaut si
     * elle y est active, sinon le compte actif le plus ancien.
     */
    fun caisseQuiEncaisse(
        comptes: List<Compte>,
        parDefautId: String?,
        activite: Activite,
    ): Compte? {
        val dansActivite = comptesDe(comptes.filter { it.supprimeLe == null }, activite)
        // The default account wins only if it is active in this activity. Otherwise the earliest
        // `creeLe` is used, and on a tie the first in list order. Null when the activity has no
        // active account.
        return dansActivite.firstOrNull { it.id == parDefautId }
            ?: dansActivite.minByOrNull { it.creeLe }
    }

    /**
     * Comptes personnels actifs dont au moins une opération est liée
     * à un passage et dont toutes les autres sont des transferts :
     * ils sont reclassés au Parking, modifiés à `quand`.
     */
    fun caissesParkingEgarees(
        comptes: List<Compte>,
        operations: List<Operation>,
        passages: List<Passage>,
        quand: Long,
    ): List<Compte> {
        val idsOperationsPassees = passages.mapNotNull { it.operationId }.toSet()
        val operationsParCompte = operations
            .filter { it.supprimeLe == null }
            .groupBy { it.compteId }
        return comptes
            .filter { it.activite == Activite.PERSONNEL && it.supprimeLe == null }
            .filter { compte ->
                val operationsDuCompte = operationsParCompte[compte.id].orEmpty()
                // `any` drops accounts with no active operation. For example, two passage
                // operations plus one transfer qualify, but one more plain operation keeps the
                // account personal.
                operationsDuCompte.any { it.id in idsOperationsPassees } &&
                    operationsDuCompte.all { it.id in idsOperationsPassees || it.transfertId != null }
            }
            .map { it.copy(modifieLe = quand, activite = Activite.PARKING) }
    }

    // ================= Mode pro =================
    // Le mode pro écarte le Personnel de l'affichage.

    /** Les comptes qui ne relèvent pas du Personnel. */
    fun comptesPro(comptes: List<Compte>): List<Compte> =
        comptes.filter { it.activite != Activite.PERSONNEL }

    /**
     * Opérations en mode pro : celles dont le compte ne relève pas
     * du Personnel (un compte inconnu relève du Personnel).
     */
    fun visiblesPro(operations: List<Operation>, comptes: List<Compte>): List<Operation> {
        val activiteParCompte = comptes.associate { it.id to it.activite }
        return operations.filter { operation ->
            val activite = activiteParCompte[operation.compteId] ?: Activite.PERSONNEL
            activite != Activite.PERSONNEL
        }
    }

    /**
     * Vrai si le Personnel a une opération active, une dette active
     * vue au Personnel, ou un objectif actif.
     */
    fun aUnCarnetPersonnel(
        comptes: List<Compte>,
        operations: List<Operation>,
        dettes: List<Dette>,
        ventes: List<Vente>,
        objectifs: List<Objectif>,
    ): Boolean {
        val ecritures = operations.filter { it.supprimeLe == null }
        // An active operation outside the pro view is personal, which includes one whose account
        // is unknown.
        val idsVues = visiblesPro(ecritures, comptes).map { it.id }.toSet()
        if (ecritures.any { it.id !in idsVues }) return true
        if (dettesVues(dettes.filter { it.supprimeLe == null }, comptes, Activite.PERSONNEL, ventes)
                .isNotEmpty()
        ) return true
        return objectifs.any { it.supprimeLe == null }
    }

    /**
     * Les dettes en mode pro : celles qui ne sont pas vues au
     * Personnel.
     */
    fun dettesPro(
        dettes: List<Dette>,
        comptes: List<Compte>,
        ventes: List<Vente>,
    ): List<Dette> {
        // This keeps both Boutique and Parking debts, deleted ones included. It uses the same
        // sale-label rule as `dettesVues`.
        val idsPerso = dettesVues(dettes, comptes, Activite.PERSONNEL, ventes).map { it.id }.toSet()
        return dettes.filter { it.id !in idsPerso }
    }

    /**
     * Le contenu restreint à une activité : ses comptes, opérations
     * et dettes, les personnes et catégories qui s'y rattachent, et
     * les données propres à l'activité.
     */
    fun contenuPour(contenu: Contenu, activite: Activite): Contenu {
        val comptes = comptesDe(contenu.comptes, activite)
        val idsComptes = comptes.map { it.id }.toSet()
        val operationsVisibles = visibles(contenu.operations, contenu.comptes, activite)
        val dettesVisibles = dettesVues(
            contenu.dettes,
            contenu.comptes,
            activite,
            contenu.ventes,
        )
        // Les données propres au commerce (articles, ventes, stock)
        // ne sont gardées qu'à la Boutique.
        val commerce = activite == Activite.BOUTIQUE
        val parking = activite == Activite.PARKING
        // Les ventes ne remontent qu'à la Boutique.
        val ventesRetenues = if (commerce) contenu.ventes else emptyList()
        // Sales are empty outside the Boutique, so people linked only to sales do not show in
        // other activities.
        val personnesVisibles = Remontee.personnesDe(
            ventesRetenues, operationsVisibles, dettesVisibles, contenu.personnes,
        )
        // Unlike `categoriesVues`, unused categories are dropped here, and only the categories of
        // this activity's operations are kept.
        val categoriesVisibles = operationsVisibles.mapNotNull { it.categorieId }.toSet()
        return contenu.copy(
            comptes = comptes,
            categories = contenu.categories.filter { it.id in categoriesVisibles },
            personnes = contenu.personnes.filter { it.id in personnesVisibles },
            operations = operationsVisibles,
            dettes = dettesVisibles,
            articles = if (commerce) contenu.articles else emptyList(),
            ventes = ventesRetenues,
            lignesVente = if (commerce) contenu.lignesVente else emptyList(),
            // Les opérateurs ne restent qu'à la Boutique et au Parking.
            operateurs = if (commerce || parking) contenu.operateurs else emptyList(),
            rayons = if (commerce) contenu.rayons else emptyList(),
            ajustementsStock = if (commerce) contenu.ajustementsStock else emptyList(),
            // Seules les séances rattachées à un compte de CE contexte
            // s'y montrent : chaque caisse garde son historique.
            servicesCaisse = contenu.servicesCaisse.filter { it.compteId in idsComptes },
            // Types d'engin et passages n'existent qu'au Parking.
            typesEngin = if (parking) contenu.typesEngin else emptyList(),
            passages = if (parking) contenu.passages else emptyList(),
            objectifs = if (activite == Activite.PERSONNEL) contenu.objectifs else emptyList(),
            versements = if (activite == Activite.PERSONNEL) contenu.versements else emptyList(),
        )
    }

    /**
     * Le contenu sans le Personnel : comptes, opérations et dettes
     * pro, avec leurs personnes et catégories ; ni objectifs ni
     * versements.
     */
    fun sansLePersonnel(contenu: Contenu): Contenu {
        val comptes = comptesPro(contenu.comptes)
        val operations = visiblesPro(contenu.operations, contenu.comptes)
        val dettes = dettesPro(contenu.dettes, contenu.comptes, contenu.ventes)
        // All sales are passed here, so people linked to sales stay visible in pro mode.
        val personnesVisibles = Remontee.personnesDe(
            contenu.ventes, operations, dettes, contenu.personnes,
        )
        val categoriesVisibles = operations.mapNotNull { it.categorieId }.toSet()
        return contenu.copy(
            comptes = comptes,
            categories = contenu.categories.filter { it.id in categoriesVisibles },
            personnes = contenu.personnes.filter { it.id in personnesVisibles },
            operations = operations,
            dettes = dettes,
            objectifs = emptyList(),
            versements = emptyList(),
        )
    }
}
