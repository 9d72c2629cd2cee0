/*
 * Restores a backup file into the local store in two steps: planifier caps far-future modification
 * dates in the file, merges each collection with the local data through Sauvegarde.fusionner, and
 * returns a Plan that nothing has written yet. ecrire then sends every part of that Plan to the
 * repositories grouped in Depots. The plan also holds category redirections from
 * Categories.rapprocher, the accounts and engine types chosen by Recuperation.aEcarter, and the
 * single timestamp maintenant. ecrire reuses that timestamp for every archive date, so the stored
 * data matches what Plan.comptesApres shows.
 */
package tg.milawe.geze.depots

import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.ArticlesRepo
import tg.milawe.geze.domain.CatalogueRepo
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Categories
import tg.milawe.geze.domain.CategoriesRepo
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.ComptesRepo
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.DettesRepo
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.EpargneRepo
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Fusion
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.OperateursRepo
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.OperationsRepo
import tg.milawe.geze.domain.ParkingRepo
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.PersonnesRepo
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Recuperation
import tg.milawe.geze.domain.Sauvegarde
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.ServicesCaisseRepo
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.VentesRepo
import tg.milawe.geze.domain.Versement

/**
 * Restaure un fichier de sauvegarde dans le carnet local : [planifier]
 * fusionne le fichier avec le carnet, [ecrire] écrit le plan dans les
 * dépôts. La fusion se fait sur les dates de modification.
 */
object Restauration {

    /**
     * Ramène à `maintenant` toute date de modification située plus d'un
     * jour après `maintenant`.
     */
    fun bornerLeFutur(c: Contenu, maintenant: Long): Contenu {
        // The margin is one day in milliseconds, 86_400_000; with maintenant = 1_000_000_000_000,
        // a date of 1_000_086_400_001 is replaced by maintenant, while exactly 1_000_086_400_000
        // stays because the test is strict.
        val limite = maintenant + 24 * 60 * 60 * 1000L
        // Generic helper that each collection below calls with its own date getter and copy
        // lambda; items at or under the limit are returned unchanged.
        fun <T> corriger(liste: List<T>, dateDunT: (T) -> Long, changer: (T) -> T): List<T> =
            liste.map { if (dateDunT(it) > limite) changer(it) else it }
        // Every collection gets the same rule, so any entry from the file is dated at most one day
        // past maintenant.
        return c.copy(
            comptes = corriger(c.comptes, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            categories = corriger(c.categories, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            personnes = corriger(c.personnes, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            operations = corriger(c.operations, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            dettes = corriger(c.dettes, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            articles = corriger(c.articles, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            ventes = corriger(c.ventes, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            lignesVente = corriger(c.lignesVente, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            operateurs = corriger(c.operateurs, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            rayons = corriger(c.rayons, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            ajustementsStock = corriger(c.ajustementsStock, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            servicesCaisse = corriger(c.servicesCaisse, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            typesEngin = corriger(c.typesEngin, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            passages = corriger(c.passages, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            objectifs = corriger(c.objectifs, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
            versements = corriger(c.versements, { it.modifieLe }) { it.copy(modifieLe = maintenant) },
        )
    }

    /**
     * Nothing is written here; the result only describes the merge so it can be shown before
     * ecrire is called.
     */
    fun planifier(local: CarnetBrut, fichier: Contenu, maintenant: Long): Plan {
        // Dates are capped before merging, so a file entry dated far ahead is compared using
        // maintenant, not its own date.
        val apporter = bornerLeFutur(fichier, maintenant)

        val comptes = Sauvegarde.fusionner(local.comptes, apporter.comptes, { it.id }) { it.modifieLe }
        // Les catégories rapprochées ne sont pas fusionnées : elles sont redirigées.
        val rapport = Categories.rapprocher(local.categories, apporter.categories)
        // Local categories all enter the merge; only incoming ones whose id is a key of the
        // redirection map are held back.
        val ecarterLiés = local.categories
        val liens = rapport
        // Local categories whose id is a key of the map are passed separately to Plan as
        // categoriesARanger and archived in ecrire.
        val categories = Sauvegarde.fusionner(ecarterLiés, apporter.categories.filter { !liens.containsKey(it.id) }, { it.id }) { it.modifieLe }

        val personnes = Sauvegarde.fusionner(local.personnes, apporter.personnes, { it.id }) { it.modifieLe }

        // The raw merge stays in opFusion for the counts in Plan.message; the list written is the
        // remapped one below, e.g. with liens {"a" to "b"}, an operation in "a" moves to "b" with
        // modifieLe = maintenant, while one with a null or unmapped category is kept.
        val opFusion = Sauvegarde.fusionner(local.operations, apporter.operations, { it.id }) { it.modifieLe }
        // Une opération dont la catégorie est redirigée prend la nouvelle
        // catégorie et la date de maintenant.
        val operations = opFusion.resultat.map { op ->
            op.categorieId?.let { liens[it] }
                ?.let { op.copy(categorieId = it, modifieLe = maintenant) } ?: op
        }
        // Debts, like accounts and operations, feed the counts in Plan.message; the collections
        // below do not.
        val dettes = Sauvegarde.fusionner(local.dettes, apporter.dettes, { it.id }) { it.modifieLe }

        val articles = Sauvegarde.fusionner(local.articles, apporter.articles, { it.id }) { it.modifieLe }
        val ventes = Sauvegarde.fusionner(local.ventes, apporter.ventes, { it.id }) { it.modifieLe }
        val lignes = Sauvegarde.fusionner(local.lignesVente, apporter.lignesVente, { it.id }) { it.modifieLe }

        val operateurs = Sauvegarde.fusionner(local.operateurs, apporter.operateurs, { it.id }) { it.modifieLe }

        val rayons = Sauvegarde.fusionner(local.rayons, apporter.rayons, { it.id }) { it.modifieLe }
        val ajustements = Sauvegarde.fusionner(local.ajustementsStock, apporter.ajustementsStock, { it.id }) { it.modifieLe }
        val servicesCaisse = Sauvegarde.fusionner(local.servicesCaisse, apporter.servicesCaisse, { it.id }) { it.modifieLe }
        val typesEngin = Sauvegarde.fusionner(local.typesEngin, apporter.typesEngin, { it.id }) { it.modifieLe }
        val passages = Sauvegarde.fusionner(local.passages, apporter.passages, { it.id }) { it.modifieLe }
        // The merged objectives go through Epargne.garderLesPhotos with the local list, so
        // Plan.objectifs is a plain list and is left out of Plan.fusions.
        val objectifs = Epargne.garderLesPhotos(Sauvegarde.fusionner(local.objectifs, apporter.objectifs, { it.id }) { it.modifieLe }.resultat, local.objectifs)
        val versements = Sauvegarde.fusionner(local.versements, apporter.versements, { it.id }) { it.modifieLe }

        // Works on the merged operations after redirection and on the merged passages, plus the
        // local and incoming accounts and engine types.
        val ecartes = Recuperation.aEcarter(
            local.comptes, local.typesEngin, operations, passages.resultat,
            apporter.comptes, apporter.typesEngin,
        )

        // This list, not operateurs.resultat, is what ecrire writes; the raw merge stays in the
        // plan for the fusions list.
        val equipe = Equipe.garderLesCodes(local.operateurs, operateurs.resultat)

        // Carnet local vierge : ni opération ni vente.
        val vierge = local.operations.isEmpty() && local.ventes.isEmpty()

        // Arguments are positional and must follow Plan's constructor order.
        return Plan(
            comptes, categories, liens, local.categories.filter { liens.containsKey(it.id) }, personnes, opFusion, operations, dettes, articles, ventes, lignes,
            operateurs, equipe, rayons, ajustements,
            servicesCaisse, typesEngin, passages, objectifs, versements,
            ecartes, vierge, maintenant,
        )
    }

    /**
     * Écrit le plan dans les dépôts.
     */
    suspend fun ecrire(plan: Plan, d: Depots) {
        // One timestamp serves every archive call, matching the supprimeLe that comptesApres
        // shows.
        val t = plan.maintenant
        plan.comptes.resultat.forEach { d.comptes.modifier(it) }
        // Categories are written before the operations that may point at them, and the redirected
        // ones are archived only after operations have been rewritten.
        plan.categories.resultat.forEach { d.categories.ajouter(it) }
        plan.personnes.resultat.forEach { d.personnes.ajouter(it) }
        plan.dettes.resultat.forEach { d.dettes.modifier(it) }
        plan.operations.forEach { d.operations.modifier(it) }
        // Les catégories redirigées sont archivées, pas effacées.
        plan.categoriesARanger.forEach { d.categories.archiver(it.id, t) }
        // Writes the list from Equipe.garderLesCodes.
        plan.operateurs.forEach { d.operateurs.modifier(it) }
        plan.rayons.resultat.forEach { d.catalogue.ajouterRayon(it) }
        plan.articles.resultat.forEach { d.articles.modifier(it) }
        plan.ajustements.resultat.forEach { d.catalogue.ajouterAjustement(it) }
        // Each sale is added with an empty line list; its lines come from the separate merged list
        // on the next line.
        plan.ventes.resultat.forEach { d.ventes.ajouter(it, emptyList()) }
        plan.lignes.resultat.forEach { d.ventes.ajouterLigne(it) }

        // Engine types are written before passages, and objectives before deposits.
        plan.servicesCaisse.resultat.forEach { d.servicesCaisse.ecrire(it) }
        plan.typesEngin.resultat.forEach { d.parking.ecrireType(it) }
        plan.passages.resultat.forEach { d.parking.ecrirePassage(it) }
        plan.objectifs.forEach { d.epargne.ecrireObjectif(it) }
        plan.versements.resultat.forEach { d.epargne.ecrireVersement(it) }

        // Enfin, les comptes et les types d'engin écartés sont archivés.
        plan.ecartes.comptes.forEach { d.comptes.archiver(it, t) }
        // An excluded engine type is written a second time, now with modifieLe and supprimeLe set
        // to t. This second write must follow the one in the block above.
        plan.typesEngin.resultat.filter { it.id in plan.ecartes.typesEngin }
            .forEach { d.parking.ecrireType(it.copy(modifieLe = t, supprimeLe = t)) }
    }

    /**
     * Repositories that ecrire writes to; the catalogue repository receives both shelves and stock
     * adjustments, the parking one both engine types and passages.
     */
    class Depots(
        val comptes: ComptesRepo,
        val categories: CategoriesRepo,
        val personnes: PersonnesRepo,
        val dettes: DettesRepo,
        val operations: OperationsRepo,
        val operateurs: OperateursRepo,
        val catalogue: CatalogueRepo,
        val articles: ArticlesRepo,
        val ventes: VentesRepo,
        val servicesCaisse: ServicesCaisseRepo,
        val parking: ParkingRepo,
        val epargne: EpargneRepo,
    )

/** Le projet de la fusion : le résultat dans chaque collection et les
 * repères pour le comprendre (ce qui s'est ajouté, remplacé). */
class Plan(
    val comptes: Fusion<Compte>,
    val categories: Fusion<Categorie>,
    val redirections: Map<String, String>,
    val categoriesARanger: List<Categorie>,
    val personnes: Fusion<Personne>,
    val operationsFusion: Fusion<Operation>,
    val operations: List<Operation>,
    val dettes: Fusion<Dette>,
    val articles: Fusion<Article>,
    val ventes: Fusion<Vente>,
    val lignes: Fusion<LigneVente>,
    val operateursFusion: Fusion<Operateur>,
    val operateurs: List<Operateur>,
    val rayons: Fusion<Rayon>,
    val ajustements: Fusion<AjustementStock>,
    val servicesCaisse: Fusion<ServiceCaisse>,
    val typesEngin: Fusion<TypeEngin>,
    val passages: Fusion<Passage>,
    val objectifs: List<Objectif>,
    val versements: Fusion<Versement>,
    val ecartes: Recuperation.Ecartes,
    val vierge: Boolean,
    val maintenant: Long,
) {
    /**
     * Holds the fifteen Fusion values; objectives and the remapped operations and operators are
     * plain lists and are not included.
     */
    val fusions: List<Fusion<*>> get() = listOf(
        comptes, categories, personnes, operationsFusion, dettes, articles,
        ventes, lignes, operateursFusion, rayons, ajustements,
        servicesCaisse, typesEngin, passages, versements,
    )

    /** Le résumé affiché, compté sur les opérations, les comptes et les
     * dettes. */
    val message: String get() {
        // Only operations, accounts and debts are counted: with 3, 1 and 0 added and 2, 0 and 0
        // replaced, the text is "Restauré · 4 ajoutés, 2 mis à jour".
        val ajouts = operationsFusion.ajoutes + comptes.ajoutes + dettes.ajoutes
        val miseAJour = operationsFusion.remplaces + comptes.remplaces + dettes.remplaces
        return when {
            // Added and replaced items in other collections do not change this text.
            ajouts == 0 && miseAJour == 0 -> "Rien de nouveau : tout y était déjà."
            miseAJour == 0 -> "Restauré · $ajouts ajoutés"
            else -> "Restauré · $ajouts ajoutés, $miseAJour mis à jour"
        }
    }

    /** Les comptes fusionnés, les comptes écartés archivés à
     * `maintenant`. */
    val comptesApres: List<Compte>
        get() = comptes.resultat.map {
            // The id is checked against the excluded set, so with maintenant = 500 an excluded
            // account gets supprimeLe = 500 and the others keep their merged values.
            if (it.id in ecartes.comptes) it.copy(supprimeLe = maintenant) else it
        }
}
}
