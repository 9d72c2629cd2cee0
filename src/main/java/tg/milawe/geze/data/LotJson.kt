/*
 * Converts a LotRemontee plus its shop header fields to JSON text and back. ecrire writes a fixed
 * header, then one array per collection, handing each element to SauvegardeJson except operators,
 * which use deOperateurRemonte here. lire checks the header, rebuilds the collections through
 * SauvegardeJson.tableau and the matching vers* functions, and wraps the result in a LotRecu. The
 * keys written by ecrire must match those read by lire, so renaming a key on one side needs the
 * same change on the other.
 */
package tg.milawe.geze.data

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.JsonTableau
import tg.milawe.geze.domain.LotRemontee
import tg.milawe.geze.domain.OperateurRemonte

/**
 * Lot partiel GEZE (format [FORMAT_LOT]) : écriture et lecture d'une [LotRemontee],
 * opérateurs compris (droits inclus).
 */
object LotJson {
    /**
     * Written into every lot by ecrire and used by lire as the highest accepted format, so raising
     * it keeps lots of lower formats readable.
     */
    const val FORMAT_LOT = 4

    /**
     * Every collection key is written even when its list is empty, giving an empty array; the
     * cursor comes from curseurPropose and lire reads it back under the key curseur.
     */
    fun ecrire(
        remontee: LotRemontee,
        boutiqueId: String,
        creeLe: Long,
        nomBoutique: String = "",
        fuseau: String,
        lieu: String,
        nomParking: String,
        modele: String
    ): String = JsonObjet()
        .put("format", FORMAT_LOT)
        .put("app", "geze")
        .put("lot", true)
        .put("creeLe", creeLe)
        .put("boutiqueId", boutiqueId)
        .put("nomBoutique", nomBoutique)
        .put("devise", remontee.devise.name)
        .put("fuseau", fuseau)
        .put("lieu", lieu)
        .put("nomParking", nomParking)
        .put("modele", modele)
        .put("curseur", remontee.curseurPropose)
        .put("comptes", tableauDe(remontee.comptes) { SauvegardeJson.deCompte(it) })
        .put("categories", tableauDe(remontee.categories) { SauvegardeJson.deCategorie(it) })
        .put("personnes", tableauDe(remontee.personnes) { SauvegardeJson.dePersonne(it) })
        .put("operations", tableauDe(remontee.operations) { SauvegardeJson.deOperation(it) })
        .put("dettes", tableauDe(remontee.dettes) { SauvegardeJson.deDette(it) })
        .put("articles", tableauDe(remontee.articles) { SauvegardeJson.deArticle(it) })
        .put("ventes", tableauDe(remontee.ventes) { SauvegardeJson.deVente(it) })
        .put("lignesVente", tableauDe(remontee.lignesVente) { SauvegardeJson.deLigneVente(it) })
        .put("rayons", tableauDe(remontee.rayons) { SauvegardeJson.deRayon(it) })
        .put("ajustementsStock", tableauDe(remontee.ajustementsStock) { SauvegardeJson.deAjustement(it) })
        .put("servicesCaisse", tableauDe(remontee.servicesCaisse) { SauvegardeJson.deServiceCaisse(it) })
        .put("typesEngin", tableauDe(remontee.typesEngin) { SauvegardeJson.deTypeEngin(it) })
        .put("passages", tableauDe(remontee.passages) { SauvegardeJson.dePassage(it) })
        .put("operateurs", tableauDe(remontee.operateurs) { deOperateurRemonte(it) })
        .toString()

    fun lire(texte: String): LotRecu? {
        // Any parse failure from JsonObjet becomes null instead of an exception, so callers only
        // need to test the result.
        val objet = runCatching { JsonObjet(texte) }.getOrNull() ?: return null
        // Text that parses but lacks the app marker or the lot flag is refused here, before any
        // collection is read.
        if (objet.optString("app") != "geze") return null
        if (!objet.optBoolean("lot", false)) return null
        val format = objet.optInt("format", 0)
        // Accepts 1 through FORMAT_LOT: a missing format reads as 0 and is rejected, and so is 5
        // or more.
        if (format < 1 || format > FORMAT_LOT) return null
        // The return inside ifBlank leaves lire itself with null, so a missing or blank shop id
        // rejects the whole lot.
        val boutiqueId = objet.optString("boutiqueId").ifBlank { return null }
        // An absent or unknown currency name makes valueOf throw, which falls back to XOF instead
        // of rejecting the lot.
        val devise = runCatching { Devise.valueOf(objet.optString("devise")) }
            .getOrDefault(Devise.XOF)
        val remontee = LotRemontee(
            devise = devise,
            comptes = SauvegardeJson.tableau(objet, "comptes") { SauvegardeJson.versCompte(it) },
            operations = SauvegardeJson.tableau(objet, "operations") { SauvegardeJson.versOperation(it) },
            dettes = SauvegardeJson.tableau(objet, "dettes") { SauvegardeJson.versDette(it) },
            articles = SauvegardeJson.tableau(objet, "articles") { SauvegardeJson.versArticle(it) },
            ventes = SauvegardeJson.tableau(objet, "ventes") { SauvegardeJson.versVente(it) },
            lignesVente = SauvegardeJson.tableau(objet, "lignesVente") { SauvegardeJson.versLigneVente(it) },
            rayons = SauvegardeJson.tableau(objet, "rayons") { SauvegardeJson.versRayon(it) },
            ajustementsStock = SauvegardeJson.tableau(objet, "ajustementsStock") { SauvegardeJson.versAjustement(it) },
            servicesCaisse = SauvegardeJson.tableau(objet, "servicesCaisse") { SauvegardeJson.versServiceCaisse(it) },
            personnes = SauvegardeJson.tableau(objet, "personnes") { SauvegardeJson.versPersonne(it) },
            categories = SauvegardeJson.tableau(objet, "categories") { SauvegardeJson.versCategorie(it) },
            operateurs = SauvegardeJson.tableau(objet, "operateurs") { versOperateurRemonte(it) },
            typesEngin = SauvegardeJson.tableau(objet, "typesEngin") { SauvegardeJson.versTypeEngin(it) },
            passages = SauvegardeJson.tableau(objet, "passages") { SauvegardeJson.versPassage(it) },
            curseurPropose = objet.optLong("curseur", 0L)
        )
        // Header strings absent from the JSON are read with optString rather than causing a
        // rejection; only boutiqueId is mandatory.
        return LotRecu(
            boutiqueId = boutiqueId,
            format = format,
            lot = remontee,
            nomBoutique = objet.optString("nomBoutique"),
            fuseau = objet.optString("fuseau"),
            lieu = objet.optString("lieu"),
            nomParking = objet.optString("nomParking"),
            modele = objet.optString("modele")
        )
    }

    /**
     * Keeps the list order and calls versJson once per element; an empty list gives an empty
     * array.
     */
    private fun <T> tableauDe(liste: List<T>, versJson: (T) -> JsonObjet): JsonTableau =
        JsonTableau().also { tableau ->
            liste.forEach { tableau.put(versJson(it)) }
        }

    /** Sérialisation complète (droits inclus) d'un [OperateurRemonte] d'un lot partiel. */
    fun deOperateurRemonte(o: OperateurRemonte): JsonObjet = JsonObjet()
        .put("id", o.id)
        .put("nom", o.nom)
        .put("creeLe", o.creeLe)
        .put("modifieLe", o.modifieLe)
        .apply { o.supprimeLe?.let { put("supprimeLe", it) } }
        .put("droits", JsonTableau().apply {
            // Sorting the names gives the same array for the same set of rights whatever the set's
            // iteration order, so equal operators serialize to identical text.
            o.droits.map { it.name }.sorted().forEach { put(it) }
        })

    internal fun versOperateurRemonte(o: JsonObjet): OperateurRemonte? {
        // A blank or missing id turns this entry into null instead of an operator without
        // identity.
        val id = o.optString("id").ifBlank { return null }
        val droitsJson = o.optJSONArray("droits")
        // supprimeLe is rebuilt as null only when the key is absent, mirroring deOperateurRemonte,
        // which omits it when null.
        return OperateurRemonte(
            id = id,
            nom = o.optString("nom"),
            creeLe = o.optLong("creeLe", 0L),
            modifieLe = o.optLong("modifieLe", 0L),
            supprimeLe = if (o.has("supprimeLe")) o.optLong("supprimeLe", 0L) else null,
            droits = buildSet {
                // A missing droits array yields an empty set, and a right listed twice is kept
                // once because the result is a set.
                if (droitsJson != null) {
                    for (i in 0 until droitsJson.length()) {
                        // Les droits inconnus de cette version sont ignorés.
                        Droit.entries.firstOrNull { it.name == droitsJson.optString(i) }
                            ?.let { add(it) }
                    }
                }
            }
        )
    }
}
