/*
 * Saves the cart draft as one JSON string under the "panier" key of the "brouillon" preferences
 * and rebuilds it as a BrouillonRepris. ecrire records the lines, discount, client, credit and
 * reminder settings and a timestamp, tagged with a format number, and it erases the draft when
 * there are no lines. lire tolerates missing or malformed fields one by one. It returns null when
 * nothing is stored, the format differs, no usable line remains, or parsing throws.
 */
package tg.milawe.geze.data

import android.content.Context
import kotlinx.datetime.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import tg.milawe.geze.depots.BrouillonDepot
import tg.milawe.geze.depots.BrouillonRepris
import tg.milawe.geze.domain.LigneBrouillon

/**
 * Le BROUILLON du panier : le contenu du panier (lignes + remise + client
 * choisi + dernier réglage crédit/rappel).
 *
 * Persisté en JSON dans les préférences ; effacé quand le panier est vide.
 */
class BrouillonStore(private val context: Context) : BrouillonDepot {

    private val prefs get() = context.getSharedPreferences("brouillon", Context.MODE_PRIVATE)

    override fun ecrire(
        lignes: List<LigneBrouillon>, remise: Long, remisePourcent: Int?, clientId: String?, clientNom: String?,
        credit: Boolean, encaisseChiffres: String, echeance: LocalDate?, rappelVeille: Boolean, maintenant: Long,
    ) {
        if (lignes.isEmpty()) { effacer(); return }   // panier vide → il n'y a rien à garder
        val json = JSONObject()
            .put("format", FORMAT)
            .put("lignes", JSONArray().also { a ->
                lignes.forEach {
                    // Nullable values are written as JSONObject.NULL so the key is still present;
                    // putting a plain null would drop the key.
                    a.put(JSONObject()
                        .put("designation", it.designation)
                        .put("quantite", it.quantite)
                        .put("prixUnitaire", it.prixUnitaire)
                        .put("articleId", it.articleId ?: JSONObject.NULL))
                }
            })
            .put("remise", remise)
            .put("remisePourcent", remisePourcent ?: JSONObject.NULL)
            .put("clientId", clientId ?: JSONObject.NULL)
            .put("clientNom", clientNom ?: JSONObject.NULL)
            .put("credit", credit)
            .put("encaisseChiffres", encaisseChiffres)
            .put("echeance", echeance?.toString() ?: JSONObject.NULL)
            .put("rappelVeille", rappelVeille)
            .put("laisseLe", maintenant)
        prefs.edit().putString(CLE, json.toString()).apply()
    }

    /**
     * runCatching turns a corrupt stored string into a null result, and the early returns inside
     * it leave lire directly.
     */
    override fun lire(): BrouillonRepris? = runCatching {
        val brut = prefs.getString(CLE, null) ?: return null
        val json = JSONObject(brut)
        // Format inconnu → brouillon ignoré.
        if (json.optInt("format") != FORMAT) return null
        val arr = json.optJSONArray("lignes") ?: return null
        val lignes = buildList {
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // A line without a designation is skipped, a missing or below-one quantity becomes
                // 1, and a missing price becomes 0.
                val d = o.optString("designation").takeIf(String::isNotBlank) ?: continue
                add(LigneBrouillon(
                    designation = d,
                    quantite = o.optInt("quantite", 1).coerceAtLeast(1),
                    prixUnitaire = o.optLong("prixUnitaire"),
                    articleId = o.optString("articleId").takeIf(String::isNotBlank)?.takeIf { it != "null" },
                ))
            }
        }
        if (lignes.isEmpty()) return null
        BrouillonRepris(
            lignes = lignes,
            remise = json.optLong("remise"),
            remisePourcent = if (json.isNull("remisePourcent")) null else json.optInt("remisePourcent"),
            clientId = json.optString("clientId").takeIf(String::isNotBlank)?.takeIf { it != "null" },
            clientNom = json.optString("clientNom").takeIf(String::isNotBlank)?.takeIf { it != "null" },
            credit = json.optBoolean("credit"),
            encaisseChiffres = json.optString("encaisseChiffres").takeIf { it != "null" } ?: "",
            echeance = json.optString("echeance").takeIf(String::isNotBlank)?.takeIf { it != "null" }
                ?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
            rappelVeille = json.optBoolean("rappelVeille", true),
            laisseLe = json.optLong("laisseLe"),
        )
    }.getOrNull()

    /** Efface le brouillon. */
    fun effacer() { prefs.edit().remove(CLE).apply() }

    private companion object {
        const val CLE = "panier"
        /**
         * Changing this number makes every previously saved draft unreadable, because lire
         * requires an exact match.
         */
        const val FORMAT = 1
    }
}
