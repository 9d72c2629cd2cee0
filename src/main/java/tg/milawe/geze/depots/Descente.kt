package tg.milawe.geze.depots

import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente

/**
 * La descente : compare le contenu reçu au carnet local et écrit en local les
 * enregistrements neufs. Pour chaque enregistrement déjà présent en local, la
 * **dernière écriture gagne** (`modifieLe` strictement plus récent) ; les neufs sont insérés.
 */
object Descente {

    /** Le rythme par défaut : 5 minutes. */
    const val RYTHME_MS = 300_000L

    /** Le curseur de descente lu dans le texte restauré, ou null. */
    fun curseurDeLaRestauration(texte: String): Long? =
        runCatching { JsonObjet(texte) }.getOrNull()
            ?.let { if (it.has("curseurDescente")) it.optLong("curseurDescente", 0) else null }

    /**
     * Le plan d'un tour de descente : le contenu reçu est d'abord borné à [maintenant],
     * puis seul le **neuf** est retenu (rien de ce qui est identique ne repasse en écriture,
     * et on n'efface rien).
     */
    fun planifier(local: CarnetBrut, recu: Contenu, maintenant: Long): Plan {
        // Received content is bounded before any comparison, so every modifieLe check below uses
        // the bounded values.
        val contenu = Restauration.bornerLeFutur(recu, maintenant)
        val ventes = neuves(local.ventes, contenu.ventes, { it.id }, { it.modifieLe })
        // Local sale ids are read from the carnet, not from ventes, because ventes also holds
        // updates to sales that already exist locally.
        val ventesLocales = local.ventes.mapTo(HashSet()) { it.id }
        val comptes = neuves(local.comptes, contenu.comptes, { it.id }, { it.modifieLe })
        val categories = neuves(local.categories, contenu.categories, { it.id }, { it.modifieLe })
        val personnes = neuves(local.personnes, contenu.personnes, { it.id }, { it.modifieLe })
        val dettes = neuves(local.dettes, contenu.dettes, { it.id }, { it.modifieLe })
        val operations = neuves(local.operations, contenu.operations, { it.id }, { it.modifieLe })
        val operateurs = Equipe.garderLesCodes(
            local.operateurs,
            neuves(local.operateurs, contenu.operateurs, { it.id }, { it.modifieLe }),
        )
        val rayons = neuves(local.rayons, contenu.rayons, { it.id }, { it.modifieLe })
        val articles = garderLeStockEtLaPhoto(
            local.articles,
            neuves(local.articles, contenu.articles, { it.id }, { it.modifieLe }),
        )
        val ajustements = neuves(local.ajustementsStock, contenu.ajustementsStock, { it.id }, { it.modifieLe })
        val lignes = neuves(local.lignesVente, contenu.lignesVente, { it.id }, { it.modifieLe })
        val servicesCaisse = neuves(local.servicesCaisse, contenu.servicesCaisse, { it.id }, { it.modifieLe })
        val typesEngin = neuves(local.typesEngin, contenu.typesEngin, { it.id }, { it.modifieLe })
        val passages = neuves(local.passages, contenu.passages, { it.id }, { it.modifieLe })
        // les ventes non supprimées qui n'existent pas encore en local
        val ventesNeuves = ventes
            .filter { it.supprimeLe == null && it.id !in ventesLocales }
            .mapTo(HashSet()) { it.id }
        return Plan(
            comptes, categories, personnes, dettes, operations, operateurs, rayons, articles,
            ajustements, ventes, lignes, servicesCaisse, typesEngin, passages, ventesNeuves,
        )
    }

    /** Garde le `stock` et la `photo` locaux des articles déjà présents en local. */
    fun garderLeStockEtLaPhoto(locaux: List<Article>, arrives: List<Article>): List<Article> {
        val parId = locaux.associateBy { it.id }
        // An article absent locally keeps the stock and photo it arrived with. If local ids
        // repeat, associateBy keeps the last one.
        return arrives.map { arrive ->
            parId[arrive.id]?.let { local -> arrive.copy(stock = local.stock, photo = local.photo) } ?: arrive
        }
    }

    /** Les enregistrements reçus absents en local ou plus récents que leur version locale. */
    fun <T> neuves(
        locaux: List<T>, arrives: List<T>,
        id: (T) -> String, modifieLe: (T) -> Long,
    ): List<T> {
        // A received record is kept when its id is absent locally, because the lookup gives null
        // and null != false holds. It is also kept when its modifieLe is strictly greater than the
        // local one. An equal timestamp drops it. For example, with local "a" at 5, received "a"
        // at 5 and 7 keeps 7, "a" at 5 alone is dropped, and "b" is kept.
        val visages = locaux.associateBy(id)
        // When several received versions share an id, maxBy keeps the first one with the highest
        // modifieLe. An empty list gives an empty result.
        return arrives
            .groupBy(id)
            // plusieurs écritures d'une même clé : la dernière gagne
            .values.map { versions -> versions.maxBy(modifieLe) }
            .filter { arrive -> visages[id(arrive)]?.let { modifieLe(arrive) > modifieLe(it) } != false }
    }

    /** L'application du plan dans les dépôts. */
    suspend fun ecrire(plan: Plan, d: Restauration.Depots) {
        plan.comptes.forEach { d.comptes.modifier(it) }
        plan.categories.forEach { d.categories.ajouter(it) }
        plan.personnes.forEach { d.personnes.ajouter(it) }
        plan.dettes.forEach { d.dettes.modifier(it) }
        plan.operations.forEach { d.operations.modifier(it) }
        plan.operateurs.forEach { d.operateurs.modifier(it) }
        plan.rayons.forEach { d.catalogue.ajouterRayon(it) }
        plan.articles.forEach { d.articles.modifier(it) }
        plan.ajustements.forEach { d.catalogue.ajouterAjustement(it) }
        // les en-têtes de vente d'abord, les lignes ensuite
        plan.ventes.forEach { d.ventes.ajouter(it, emptyList()) }
        // Headers are written with an empty line list, so the lines stored are exactly those in
        // plan.lignes.
        plan.lignes.forEach { d.ventes.ajouterLigne(it) }
        plan.servicesCaisse.forEach { d.servicesCaisse.ecrire(it) }
        plan.typesEngin.forEach { d.parking.ecrireType(it) }
        plan.passages.forEach { d.parking.ecrirePassage(it) }
    }

    /** Le plan : tous les enregistrements neufs. [ventesNeuves] : les ids des ventes
     *  qui n'existent pas en local. */
    class Plan(
        val comptes: List<Compte>,
        val categories: List<Categorie>,
        val personnes: List<Personne>,
        val dettes: List<Dette>,
        val operations: List<Operation>,
        val operateurs: List<Operateur>,
        val rayons: List<Rayon>,
        val articles: List<Article>,
        val ajustements: List<AjustementStock>,
        val ventes: List<Vente>,
        val lignes: List<LigneVente>,
        val servicesCaisse: List<ServiceCaisse>,
        val typesEngin: List<TypeEngin>,
        val passages: List<Passage>,
        val ventesNeuves: Set<String> = emptySet(),
    ) {
        /**
         * ventesNeuves is not counted, because its ids are already counted in ventes.
         */
        val nombre: Int
            get() = comptes.size + categories.size + personnes.size + dettes.size + operations.size +
                operateurs.size + rayons.size + articles.size + ajustements.size + ventes.size +
                lignes.size + servicesCaisse.size + typesEngin.size + passages.size

        /**
         * True when no dépôt would receive any write.
         */
        val vide: Boolean
            get() = nombre == 0
    }
}
