/*
 * Persists the device's current activity, a per-activity account id, a one-way flag, the device
 * role and a QR entry record in one private preferences file. Each write uses its own editor with
 * apply(), so it is saved asynchronously. Enum values are stored by their name and matched back
 * against their entries on read.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.ActiviteDepot
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.EntreeParQr
import tg.milawe.geze.domain.RoleAppareil

/** L'activité de l'appareil, son compte par activité, son rôle et son entrée par QR, dans les préférences. */
class ActiviteStore(private val context: Context) : ActiviteDepot {

    /**
     * Looked up again on every access rather than kept in a field.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(FICHIER, Context.MODE_PRIVATE)

    // Un nom inconnu ou absent donne la Boutique.
    override fun lire(): Activite =
        Activite.entries.firstOrNull { it.name == prefs.getString(CLE, null) } ?: Activite.BOUTIQUE

    override fun ecrire(activite: Activite) {
        prefs.edit().putString(CLE, activite.name).apply()
    }

    /**
     * The key joins the prefix and the enum name, for example "compte_BOUTIQUE".
     */
    override fun lireCompte(activite: Activite): String? = prefs.getString(COMPTE + activite.name, null)

    override fun ecrireCompte(activite: Activite, compteId: String) {
        prefs.edit().putString(COMPTE + activite.name, compteId).apply()
    }

    /**
     * Stays false until marked; no method here clears it.
     */
    override fun doublonsRanges(): Boolean = prefs.getBoolean(DOUBLONS, false)

    override fun marquerDoublonsRanges() {
        prefs.edit().putBoolean(DOUBLONS, true).apply()
    }

    override fun noterEntreeParQr(entree: EntreeParQr) {
        prefs.edit().putLong(ENTREE_LE, entree.le).putStringSet(ENTREE_LETTRES, entree.lettres).apply()
    }

    /**
     * Only the timestamp key decides presence; missing letters give an empty set.
     */
    override fun entreeParQr(): EntreeParQr? =
        if (!prefs.contains(ENTREE_LE)) null
        else EntreeParQr(prefs.getLong(ENTREE_LE, 0L), prefs.getStringSet(ENTREE_LETTRES, emptySet()).orEmpty().toSet())

    override fun ecrireRole(role: RoleAppareil) {
        prefs.edit().putString(ROLE, role.name).apply()
    }

    /**
     * Unlike lire, an absent or unknown name yields null, not a default.
     */
    override fun lireRole(): RoleAppareil? = RoleAppareil.entries.firstOrNull { it.name == prefs.getString(ROLE, null) }

    private companion object {
        const val FICHIER = "activite"
        const val CLE = "courante"
        const val COMPTE = "compte_"
        const val DOUBLONS = "doublons_ranges"
        const val ENTREE_LE = "entree_qr_le"
        const val ENTREE_LETTRES = "entree_qr_lettres"
        const val ROLE = "role"
    }
}
