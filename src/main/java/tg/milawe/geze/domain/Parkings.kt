/*
 * Pure functions for a vehicle parking: merging local and remote views of passages and vehicle
 * types, building entry and exit records with an optional cash operation, plate search and
 * suggestions, and daily or ranged statistics. Clock time, time zone and id generation are all
 * passed in, so results depend only on the arguments and on what genId returns. Plates are
 * compared after normaliserPlaque with every space removed, so "ab 12 cd" and "AB12CD" count as
 * the same vehicle. entrer and sortir return a new or copied Passage, plus possibly an Operation
 * for the caller to store, and the passage's operationId is what later exits and reports read as
 * "already paid". Passages and types with supprimeLe set are soft-deleted, and most queries here
 * skip them.
 */
package tg.milawe.geze.domain

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

/**
 * Le parking de véhicules : entrées, sorties, bilan du jour, libellés.
 * Les dates et les identifiants sont passés en paramètre.
 */
object Parkings {

    /** Icônes dont le nom est masculin : la couleur s'accorde. */
    private val MASCULINS = setOf("camion", "tricycle")

    /** Couleur au féminin → couleur au masculin. */
    private val MASCULIN = mapOf(
        "blanche" to "blanc",
        "noire" to "noir",
        "grise" to "gris",
        "bleue" to "bleu",
        "verte" to "vert",
        "rouge" to "rouge",
        "jaune" to "jaune",
    )

    /**
     * Merges by id: a remote passage replaces the local one only when its modifieLe is strictly
     * newer. For example, local modifieLe 100 against remote 100 keeps the local copy, while
     * remote 150 wins. The map from associateBy keeps local order, and remote ids that are new
     * here are appended after it.
     */
    fun fusionnerVues(
        locaux: List<Passage>,
        distants: List<Passage>,
        supprimesIci: Set<String> = emptySet(),
    ): List<Passage> {
        // With no remote data the local list is returned unchanged. The supprimesIci filter only
        // ever applies to remote entries.
        if (distants.isEmpty()) return locaux
        // Mutable copy keyed by id; later duplicates of an id in locaux overwrite earlier ones.
        val parId = locaux.associateBy { it.id }.toMutableMap()
        for (d in distants) {
            // Ce que cet appareil a effacé n'a rien à faire à l'écran,
            // même si la vue distante le ramène.
            if (d.id in supprimesIci) continue
            val actuel = parId[d.id]
            if (actuel == null || d.modifieLe > actuel.modifieLe) parId[d.id] = d
            // Égalité : le local gagne.
        }
        return parId.values.toList()
    }

    /** Les types locaux, plus les distants ni connus ni supprimés ici, triés par ordre. */
    fun typesVus(
        locaux: List<TypeEngin>,
        distants: List<TypeEngin>,
        supprimesIci: Set<String>,
    ): List<TypeEngin> {
        // Ids deleted on this device are treated as known, so a remote copy cannot bring them
        // back. Local types always win over remote ones, whatever their modifieLe.
        val connus = locaux.map { it.id }.toSet() + supprimesIci
        // sortedBy is stable, so when two types share the same ordre, the local one stays ahead of
        // the remote one.
        return (locaux + distants.filter { it.id !in connus }).sortedBy { it.ordre }
    }

    /** Les types d'engins d'un parking neuf. */
    fun typesDeDepart(maintenant: Long, genId: () -> String): List<TypeEngin> = listOf(
        TypeEngin(
            id = genId(), nom = "Moto", icone = "moto", mode = ModeTarif.PASSAGE,
            prixPassage = 100L, ordre = 0, creeLe = maintenant, modifieLe = maintenant,
        ),
        TypeEngin(
            id = genId(), nom = "Tricycle", icone = "tricycle", mode = ModeTarif.PASSAGE,
            prixPassage = 200L, ordre = 1, creeLe = maintenant, modifieLe = maintenant,
        ),
        TypeEngin(
            id = genId(), nom = "Voiture", icone = "voiture", mode = ModeTarif.PASSAGE,
            prixPassage = 300L, ordre = 2, creeLe = maintenant, modifieLe = maintenant,
        ),
        TypeEngin(
            id = genId(), nom = "Camion", icone = "camion", mode = ModeTarif.JOUR,
            prixJour = 1000L, ordre = 3, creeLe = maintenant, modifieLe = maintenant,
        ),
    )

    /** Le tarif lisible d'un type ; null quand le type est gratuit. */
    fun tarifTexte(type: TypeEngin, montant: (Long) -> String): String? = when (type.mode) {
        ModeTarif.PASSAGE -> "${montant(type.prixPassage)} au passage"
        ModeTarif.HEURE -> "${montant(type.premiereHeure)} la 1re h, puis ${montant(type.heureSuivante)}"
        ModeTarif.JOUR -> "${montant(type.prixJour)} / jour"
        // A free type gives null rather than text, so callers can leave the rate out.
        ModeTarif.SANS -> null
    }

    /** « Voiture rouge » : le nom du type suivi de la couleur accordée. */
    fun enginTexte(nomType: String, icone: String, couleur: String?): String {
        val nom = nomType.trim()
        // A null or blank colour returns only the trimmed type name.
        val c = couleur?.trim()?.takeIf { it.isNotEmpty() } ?: return nom
        // Agreement is applied only for icons in MASCULINS; colours missing from the table are
        // just lowercased. For example, ("Camion", "camion", "Blanche") gives "Camion blanc", and
        // ("Moto", "moto", "Blanche") gives "Moto blanche".
        val accordee = if (icone in MASCULINS) {
            MASCULIN[c.lowercase()] ?: c.lowercase()
        } else {
            c.lowercase()
        }
        // Empty parts are dropped, so a blank type name yields the colour alone, with no leading
        // space.
        return listOf(nom, accordee).filter { it.isNotEmpty() }.joinToString(" ")
    }

    /**
     * This label becomes the designation of every Operation created by entrer and sortir.
     */
    fun libelle(numero: Int, prefixe: String?): String =
        "Parking N\u00b0 " + Ventes.numeroTexte(numero, prefixe)

    /** Majuscules, espaces superflus retirés. */
    fun normaliserPlaque(brute: String): String =
        brute.trim().uppercase()
            .split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
            .joinToString(" ")

    /** Recherche : plaque, plaque de remorque, couleur (avec ou sans espaces) ou numéro de ticket. */
    fun correspond(passage: Passage, texte: String): Boolean {
        val cherche = normaliserPlaque(texte)
        // An empty or blank search matches every passage.
        if (cherche.isEmpty()) return true
        // Each field is tried twice: once as typed, and once with spaces removed on both sides. So
        // "AB 12" still finds a stored "AB12CD".
        val sansEspaces = cherche.replace(" ", "")
        fun colle(champ: String?): Boolean {
            val valeur = (champ ?: "").uppercase()
            return valeur.contains(cherche) || valeur.replace(" ", "").contains(sansEspaces)
        }
        // The ticket check receives the raw text, not the normalised one.
        return colle(passage.plaque) || colle(passage.plaqueRemorque) || colle(passage.couleur) ||
            Ventes.ticketCorrespond(passage.numero, passage.prefixe, null, texte)
    }

    /** Combien de fois cette plaque est déjà venue, quand pour la dernière fois, et sous quelle graphie. */
    fun habitue(passages: List<Passage>, plaque: String, saufId: String? = null): Habitue? {
        // The key is the normalised plate with every space removed. A blank plate never counts as
        // a regular.
        val cle = normaliserPlaque(plaque).replace(" ", "")
        if (cle.isEmpty()) return null
        // saufId leaves out one passage, such as the one currently being entered or edited, so it
        // does not count itself.
        val memes = passages.filter {
            it.supprimeLe == null && it.id != saufId &&
                normaliserPlaque(it.plaque).replace(" ", "") == cle
        }
        if (memes.isEmpty()) return null
        val derniereEntree = memes.maxOf { it.entreeMillis }
        // memes is non-empty here, so the `!!` cannot fail. The returned spelling is the plate
        // exactly as stored on the most recent entry.
        val dernier = memes.maxByOrNull { it.entreeMillis }!!
        return Habitue(memes.size, derniereEntree, dernier.plaque)
    }

    /**
     * Plaques déjà vues qui contiennent [saisie], hors celles encore dedans :
     * les plus fréquentes d'abord, puis les plus récentes.
     */
    fun plaquesSuggerees(
        passages: List<Passage>,
        saisie: String,
        remorque: Boolean = false,
        max: Int = 6,
    ): List<String> {
        // The typed text uses the same spaceless key as the stored plates.
        val cherche = normaliserPlaque(saisie).replace(" ", "")
        fun cle(plaque: String?): String = normaliserPlaque(plaque ?: "").replace(" ", "")
        val vivants = passages.filter { it.supprimeLe == null }
        // Keys of vehicles that have not exited yet. They are never suggested, because those
        // vehicles are already inside.
        val dedans = vivants
            .filter { it.sortieMillis == null }
            .map { cle(if (remorque) it.plaqueRemorque else it.plaque) }
            .filter { it.isNotEmpty() }
            .toSet()
        // Plates are grouped by spaceless key, so different spellings of one plate merge into a
        // single suggestion.
        return vivants.asSequence()
            .mapNotNull { passage ->
                val plaque = if (remorque) passage.plaqueRemorque else passage.plaque
                plaque?.let { normaliserPlaque(it) }
                    ?.takeUnless { it.isBlank() }
                    ?.let { it to passage.entreeMillis }
            }
            .groupBy { cle(it.first) }
            .filter { (k, _) -> k !in dedans && k != cherche && (cherche.isEmpty() || k.contains(cherche)) }
            .map { (_, vues) ->
                val derniere = vues.maxBy { it.second }
                // Each group gives (spelling from the latest entry, number of visits, latest entry
                // time). Sorting is by visit count, then by recency. For example, two plates with
                // 3 visits each are ordered by whichever came most recently.
                Triple(derniere.first, vues.size, derniere.second)
            }
            .sortedWith(compareByDescending<Triple<String, Int, Long>> { it.second }.thenByDescending { it.third })
            .take(max)
            .map { it.first }
    }

    /** L'opération à supprimer en même temps que ce passage. */
    fun aSupprimerAvec(passage: Passage): String? = passage.operationId

    /** Le passage encore dedans avec la même plaque et le même type d'engin. */
    fun dejaDedans(passages: List<Passage>, plaque: String, typeEnginId: String): Passage? {
        // Only the same plate with the same vehicle type blocks an entry. The same plate under
        // another type is allowed in.
        val cle = normaliserPlaque(plaque).replace(" ", "")
        if (cle.isEmpty()) return null
        return passages.firstOrNull {
            it.supprimeLe == null && it.sortieMillis == null && it.typeEnginId == typeEnginId &&
                normaliserPlaque(it.plaque).replace(" ", "") == cle
        }
    }

    /**
     * Checks run in this order: empty plate, then unknown or deleted type, then already inside.
     * The first one that fails returns Refusee, and nothing else is built. genId is called for the
     * operation first, then for the passage, so it runs twice when cash is taken at entry and once
     * otherwise.
     */
    fun entrer(
        brouillon: EntreeParking,
        types: List<TypeEngin>,
        dedans: List<Passage>,
        numero: Int,
        prefixe: String?,
        encaisserALEntree: Boolean,
        compteId: String,
        operateurId: String?,
        maintenant: Long,
        genId: () -> String,
        categorieId: String? = null,
    ): ResultatEntree {
        val plaque = normaliserPlaque(brouillon.plaque)
        if (plaque.isEmpty()) return ResultatEntree.Refusee(RefusEntree.PLAQUE_VIDE)
        // A blank trailer plate is stored as null.
        val remorque = brouillon.plaqueRemorque?.let { normaliserPlaque(it) }?.takeIf { it.isNotEmpty() }
        val type = types.firstOrNull { it.id == brouillon.typeEnginId && it.supprimeLe == null }
            ?: return ResultatEntree.Refusee(RefusEntree.ENGIN_INCONNU)
        // The check uses the normalised plate and the resolved type id.
        if (dejaDedans(dedans, plaque, type.id) != null) return ResultatEntree.Refusee(RefusEntree.DEJA_DEDANS)
        // Seul le tarif au passage peut s'encaisser dès l'entrée.
        val operation = if (encaisserALEntree && type.mode == ModeTarif.PASSAGE && type.prixPassage > 0L) {
            Operation(
                id = genId(),
                compteId = compteId,
                type = TypeOperation.ENTREE,
                montant = type.prixPassage,
                designation = libelle(numero, prefixe),
                categorieId = categorieId,
                dateMillis = maintenant,
                creeLe = maintenant,
                modifieLe = maintenant,
                modifiePar = operateurId,
            )
        } else {
            null
        }
        // montant and operationId stay null when nothing was collected at entry, for example on a
        // free passage type or when encaisserALEntree is false. sortir and the reports read that
        // as unpaid.
        val passage = Passage(
            id = genId(),
            numero = numero,
            prefixe = prefixe,
            typeEnginId = type.id,
            plaque = plaque,
            plaqueRemorque = remorque,
            couleur = brouillon.couleur?.trim()?.takeIf { it.isNotEmpty() },
            entreeMillis = maintenant,
            montant = operation?.montant,
            operationId = operation?.id,
            modifiePar = operateurId,
            creeLe = maintenant,
            modifieLe = maintenant,
        )
        return ResultatEntree.Prete(passage, operation)
    }

    fun sortir(
        passage: Passage,
        type: TypeEngin,
        regle: RegleJour,
        zone: TimeZone,
        sansPayer: Boolean,
        compteId: String,
        operateurId: String?,
        maintenant: Long,
        genId: () -> String,
        categorieId: String? = null,
    ): ResultatSortie {
        // A passage that already has an exit time is refused.
        if (passage.sortieMillis != null) return ResultatSortie.Refusee(RefusSortie.DEJA_SORTI)
        // Déjà encaissé à l'entrée : plus rien à payer.
        val dejaPaye = passage.operationId != null
        // The amount due is computed by Tarifs.montant from entry time to now. It is skipped when
        // an operation already exists.
        val du = if (dejaPaye) 0L else Tarifs.montant(type, passage.entreeMillis, maintenant, regle, zone)
        // An operation is created only when the passage is unpaid, payment is not waived, and the
        // amount due is positive.
        val operation = if (!dejaPaye && !sansPayer && du > 0L) {
            Operation(
                id = genId(),
                compteId = compteId,
                type = TypeOperation.ENTREE,
                montant = du,
                designation = libelle(passage.numero, passage.prefixe),
                categorieId = categorieId,
                dateMillis = maintenant,
                creeLe = maintenant,
                modifieLe = maintenant,
                modifiePar = operateurId,
            )
        } else {
            null
        }
        // The stored montant keeps the amount paid at entry, is 0 when waived, and is otherwise
        // the amount due, which may itself be 0. The third value is the amount due even when
        // sansPayer is set, which gives the amount that was waived.
        return ResultatSortie.Prete(
            passage.copy(
                sortieMillis = maintenant,
                montant = when {
                    dejaPaye -> passage.montant
                    sansPayer -> 0L
                    else -> du
                },
                operationId = passage.operationId ?: operation?.id,
                sansPayer = sansPayer && !dejaPaye,
                modifiePar = operateurId,
                modifieLe = maintenant,
            ),
            operation,
            du,
        )
    }

    /** Les passages encore dans le parking. */
    fun dedans(passages: List<Passage>): List<Passage> =
        passages.filter { it.sortieMillis == null && it.supprimeLe == null }

    /** Opération sans catégorie → nom du type d'engin, pour les passages encaissés. */
    fun categoriesARattraper(
        passages: List<Passage>,
        types: List<TypeEngin>,
        operations: List<Operation>,
    ): Map<String, String> {
        // Builds a map from operation id to type name. It covers live passages whose linked
        // operation exists, is not deleted and has no category. Passages whose type is missing
        // from types are skipped, and if an operation id repeats, the last one wins in toMap.
        val noms = types.associate { it.id to it.nom }
        val parId = operations.associateBy { it.id }
        return passages
            .filter { it.supprimeLe == null }
            .mapNotNull { passage ->
                val operationId = passage.operationId ?: return@mapNotNull null
                val operation = parId[operationId]
                if (operation == null || operation.categorieId != null || operation.supprimeLe != null) {
                    return@mapNotNull null
                }
                noms[passage.typeEnginId]?.let { operationId to it }
            }
            .toMap()
    }

    fun bilanDuJour(
        passages: List<Passage>,
        types: List<TypeEngin>,
        regle: RegleJour,
        maintenant: Long,
        zone: TimeZone,
        plageChoisie: PlageDates? = null,
    ): BilanParking {
        // Days are calendar dates in the given zone, so the same instant can fall on different
        // days depending on the zone.
        fun jourDe(millis: Long): LocalDate = Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone).date
        val aujourdhui = Instant.fromEpochMilliseconds(maintenant).toLocalDateTime(zone).date
        // Without a chosen range, the range is today only.
        val plage = plageChoisie ?: PlageDates(aujourdhui, aujourdhui)
        val vivants = passages.filter { it.supprimeLe == null }
        val presents = vivants.filter { it.sortieMillis == null }
        val typesParId = types.associateBy { it.id }
        // Entries are counted by entry day, and exits (next line) by exit day.
        val entrees = vivants.count { plage.contient(jourDe(it.entreeMillis)) }
        val sortis = vivants.filter { it.sortieMillis != null && plage.contient(jourDe(it.sortieMillis)) }
        // Encaissé sur la plage : les sorties payées, plus les présents payés à l'entrée.
        val encaisses = sortis.filter { it.operationId != null } +
            vivants.filter {
                // A vehicle still inside counts by its entry day. An exited passage with an
                // operation counts on its exit day, even when its operation was made at entry.
                it.sortieMillis == null && it.operationId != null && plage.contient(jourDe(it.entreeMillis))
            }
        val total = encaisses.sumOf { it.montant ?: 0L }
        val parType = encaisses.groupBy { it.typeEnginId }.mapValues { (_, liste) -> liste.sumOf { it.montant ?: 0L } }
        // Les trois plus anciens présents depuis 12 h ou plus, ou au tarif journalier.
        val anciens = presents
            .sortedBy { it.entreeMillis }
            .filter {
                // 43_200_000 ms is 12 hours. Passages are sorted oldest first before filtering, so
                // the three kept are the longest-present. Their amount is whatever is owed right
                // now, and 0 when the type is unknown.
                maintenant - it.entreeMillis >= 43_200_000L || typesParId[it.typeEnginId]?.mode == ModeTarif.JOUR
            }
            .take(3)
            .map { passage ->
                passage to (typesParId[passage.typeEnginId]?.let { montantQuiCourt(passage, it, regle, maintenant, zone) } ?: 0L)
            }
        val presentsParType = presents.groupingBy { it.typeEnginId }.eachCount()
        val sortiesParType = sortis.groupingBy { it.typeEnginId }.eachCount()
        // Sans sortie aujourd'hui, on montre les dernières sorties connues.
        val dernieresSorties = sortis.sortedByDescending { it.sortieMillis }.take(5).ifEmpty {
            if (plage == PlageDates(aujourdhui, aujourdhui)) {
                vivants.filter { it.sortieMillis != null }.sortedByDescending { it.sortieMillis }.take(5)
            } else {
                emptyList()
            }
        }
        // Arguments are positional, so this order must match the BilanParking constructor.
        return BilanParking(
            presents,
            presentsParType,
            plage,
            entrees,
            sortis.size,
            total,
            parType,
            sortiesParType,
            anciens,
            dernieresSorties,
        )
    }

    /** Ce que le passage doit à l'instant, zéro s'il est déjà encaissé. */
    fun montantQuiCourt(
        passage: Passage,
        type: TypeEngin,
        regle: RegleJour,
        maintenant: Long,
        zone: TimeZone,
    ): Long {
        // Anything paid at entry already covers the passage.
        if (passage.operationId != null) return 0L
        return Tarifs.montant(type, passage.entreeMillis, maintenant, regle, zone)
    }

    /** Montants des passages dont la sortie (ou à défaut l'entrée) tombe dans [debut, fin). */
    fun encaisseEntre(passages: List<Passage>, debut: Long, fin: Long): Long =
        passages
            .filter { it.supprimeLe == null && it.montant != null }
            .filter { (it.sortieMillis ?: it.entreeMillis) in debut until fin }
            .sumOf { it.montant!! }

    /**
     * Ranges are half-open: debut is included and fin is excluded. The same holds for every *Entre
     * function.
     */
    fun entreesEntre(passages: List<Passage>, debut: Long, fin: Long): Int =
        passages.count { it.supprimeLe == null && it.entreeMillis in debut until fin }

    fun sortiesEntre(passages: List<Passage>, debut: Long, fin: Long): Int =
        passages.count { it.supprimeLe == null && it.sortieMillis != null && it.sortieMillis in debut until fin }

    /** Durée moyenne en minutes des passages sortis dans [debut, fin) ; null s'il n'y en a aucun. */
    fun dureeMoyenneMinutes(passages: List<Passage>, debut: Long, fin: Long): Long? {
        val sortis = passages.filter {
            it.supprimeLe == null && it.sortieMillis != null && it.sortieMillis in debut until fin
        }
        if (sortis.isEmpty()) return null
        // Integer division truncates. For example, stays of 30 and 45 minutes sum to 4_500_000 ms,
        // which divided by 2 and then by 60_000 gives 37, not 37.5.
        return sortis.sumOf { it.sortieMillis!! - it.entreeMillis } / sortis.size / 60_000L
    }

    /** Nombre d'entrées pour chacune des 24 heures de la journée. */
    fun entreesParHeure(passages: List<Passage>, debut: Long, fin: Long, zone: TimeZone): List<Int> {
        // Slots 0 to 23 are hours in the given zone. Every day gives 24 slots, whatever the length
        // of the day.
        val parHeure = IntArray(24)
        passages
            .filter { it.supprimeLe == null && it.entreeMillis in debut until fin }
            .forEach { parHeure[Instant.fromEpochMilliseconds(it.entreeMillis).toLocalDateTime(zone).hour]++ }
        return parHeure.toList()
    }

    /** L'heure qui compte le plus d'entrées ; null si aucune. */
    fun heureDePointe(parHeure: List<Int>): Int? {
        // maxByOrNull keeps the first maximum it finds, so on a tie the earliest hour wins. An
        // empty list, or all zeros, gives null.
        val pic = parHeure.withIndex().maxByOrNull { it.value } ?: return null
        if (pic.value == 0) return null
        return pic.index
    }

    /** Par gardien (null si inconnu) : entrées et sorties faites, et montants encaissés dans [debut, fin). */
    fun parGardien(passages: List<Passage>, debut: Long, fin: Long): Map<String?, BilanGardien> {
        // Both the entry and the exit are credited to the passage's current modifiePar, which
        // sortir overwrites with the exiting operator.
        val gestes = HashMap<String?, Int>()
        val encaisse = HashMap<String?, Long>()
        for (passage in passages.filter { it.supprimeLe == null }) {
            // A blank operator is grouped under the null key.
            val gardien = passage.modifiePar?.takeUnless { it.isBlank() }
            var n = if (passage.entreeMillis in debut until fin) 1 else 0
            if (passage.sortieMillis != null && passage.sortieMillis in debut until fin) n++
            if (n > 0) gestes[gardien] = (gestes[gardien] ?: 0) + n
            val montant = passage.montant
            // Cash is dated by exit time, or by entry time while the vehicle is still inside, the
            // same rule as encaisseEntre.
            if (montant != null && (passage.sortieMillis ?: passage.entreeMillis) in debut until fin) {
                encaisse[gardien] = (encaisse[gardien] ?: 0L) + montant
            }
        }
        // Keys are the union of both maps. An operator with only gestures, or only cash, appears
        // with 0 for the other.
        return (gestes.keys + encaisse.keys).associateWith {
            BilanGardien(gestes[it] ?: 0, encaisse[it] ?: 0L)
        }
    }

    /**
     * Per-operator totals: gestures counted in the range and the sum of amounts collected.
     */
    data class BilanGardien(val gestes: Int, val encaisse: Long)
}
