/*
 * Implements EtatRemontee on two Android SharedPreferences files. The main file holds the pairing,
 * the pending request, the cursors, the timestamps, the cloud snapshot and the flags. The separate
 * one holds only arretee_par_moi. Every setter commits with apply(), which updates the in-memory
 * values at once and writes to disk later, so a getter called right after sees the new value.
 * poserAppairage resets the per-pairing keys, then clears the cloud snapshot and the stop choice.
 * effacer() empties only the main file.
 */
package tg.milawe.geze.data

import android.content.Context
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.CloudConnu
import tg.milawe.geze.depots.DemandeEnCours
import tg.milawe.geze.depots.EtatRemontee
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.Forfait

/**
 * Conserve l'état de la remontée dans les préférences partagées. Les dates valent 0
 * tant que l'événement n'a jamais eu lieu.
 */
class RemonteeStore(private val context: Context) : EtatRemontee {

    /**
     * A getter, so the preferences are looked up on each access. Every key below except
     * arretee_par_moi lives in this file.
     */
    private val prefs get() = context.getSharedPreferences("remontee", Context.MODE_PRIVATE)
    // Fichier à part : effacer() ne le vide pas.
    private val choix get() = context.getSharedPreferences("remontee_choix", Context.MODE_PRIVATE)

    /**
     * Returns null as soon as any of the four keys is missing, so a partly written pairing reads
     * as no pairing at all.
     */
    override fun appairage(): AppairageActif? {
        val jeton = prefs.getString("jeton", null) ?: return null
        val adresse = prefs.getString("adresse", null) ?: return null
        val boutique = prefs.getString("boutiqueId", null) ?: return null
        // The activity is matched by exact enum name, so a stored name that matches no Activite
        // entry also makes the whole pairing null.
        val activite = prefs.getString("activite", null)
            ?.let { nom -> Activite.entries.firstOrNull { it.name == nom } } ?: return null
        return AppairageActif(adresse, jeton, boutique, activite)
    }

    override fun poserAppairage(appairage: AppairageActif) {
        prefs.edit()
            .putString("adresse", appairage.adresse)
            .putString("jeton", appairage.jeton)
            .putString("boutiqueId", appairage.boutiqueId)
            .putString("activite", appairage.activite.name)
            // Nouvel appairage : le curseur repart de zéro.
            .putLong("curseur", 0L)
            // Oublie l'état propre à l'appairage précédent.
            .remove("debranchement")
            .remove("prefixe_poste")
            .remove("place_retiree")
            .remove("sondage")
            .remove("descente_curseur")
            .remove("descente_reussie")
            .apply()
        // These two calls each run their own edit and apply, so the pairing is written in three
        // separate edits rather than one.
        poserCloud(null)
        poserArreteeParMoi(false)
    }

    /**
     * Both the secret and the address must be present, otherwise there is no pending request.
     */
    override fun demandeEnCours(): DemandeEnCours? {
        val secret = prefs.getString("demande_secret", null) ?: return null
        val adresse = prefs.getString("demande_adresse", null) ?: return null
        return DemandeEnCours(adresse, secret)
    }

    override fun poserDemandeEnCours(demande: DemandeEnCours) {
        prefs.edit()
            .putString("demande_adresse", demande.adresse)
            .putString("demande_secret", demande.secret)
            .apply()
    }

    override fun oublierDemande() {
        prefs.edit().remove("demande_adresse").remove("demande_secret").apply()
    }

    /**
     * Returns an empty string when nothing has been stored yet.
     */
    override fun genresRemontes(): String = prefs.getString("genres", "") ?: ""

    override fun poserGenresRemontes(valeur: String) { prefs.edit().putString("genres", valeur).apply() }

    override fun curseur(): Long = prefs.getLong("curseur", 0L)

    override fun poserCurseur(valeur: Long) { prefs.edit().putLong("curseur", valeur).apply() }

    // Réinitialisé à l'appairage, comme le curseur de remontée.
    override fun curseurDescente(): Long = prefs.getLong("descente_curseur", 0L)

    override fun poserCurseurDescente(valeur: Long) {
        prefs.edit().putLong("descente_curseur", valeur).apply()
    }

    // null tant qu'aucune descente n'a réussi.
    override fun descenteReussie(): Long? = prefs.getLong("descente_reussie", 0L).takeIf { it > 0L }

    /**
     * A stored value of 0 or less reads back as null through descenteReussie.
     */
    override fun poserDescenteReussie(quand: Long) {
        prefs.edit().putLong("descente_reussie", quand).apply()
    }

    override fun derniereReussite(): Long? = prefs.getLong("reussite", 0L).takeIf { it > 0L }

    /**
     * Same rule as the descent: 0 or less reads back as null.
     */
    override fun poserReussite(quand: Long) { prefs.edit().putLong("reussite", quand).apply() }

    override fun dernierRefus(): String? = prefs.getString("refus", null)

    /**
     * Passing null removes the key, so dernierRefus returns null again.
     */
    override fun poserRefus(motif: String?) {
        val editeur = prefs.edit()
        if (motif == null) editeur.remove("refus") else editeur.putString("refus", motif)
        editeur.apply()
    }

    override fun debranchementDemande(): Boolean = prefs.getBoolean("debranchement", false)

    /**
     * This flag is only ever set to true here. Only poserAppairage or effacer remove it.
     */
    override fun demanderDebranchement() { prefs.edit().putBoolean("debranchement", true).apply() }

    override fun prefixePoste(): String? = prefs.getString("prefixe_poste", null)

    // Stocké sans espaces et en majuscules ; une lettre vide efface le préfixe.
    override fun poserPrefixePoste(lettre: String?) {
        // For example, " b " is stored as "B", while "  " becomes empty, turns into null and
        // removes the key.
        val valeur = lettre?.trim()?.uppercase()?.ifEmpty { null }
        val editeur = prefs.edit()
        if (valeur == null) editeur.remove("prefixe_poste") else editeur.putString("prefixe_poste", valeur)
        editeur.apply()
    }

    override fun personnelAussi(): Boolean = prefs.getBoolean("personnel_aussi", false)

    override fun poserPersonnelAussi(actif: Boolean) {
        prefs.edit().putBoolean("personnel_aussi", actif).apply()
    }

    /**
     * Unlike the per-pairing keys, this flag and personnel_aussi survive a new pairing. Only
     * effacementPersonnelFait or effacer clear this one.
     */
    override fun effacementPersonnelDemande(): Boolean = prefs.getBoolean("effacer_personnel", false)

    override fun demanderEffacementPersonnel() {
        prefs.edit().putBoolean("effacer_personnel", true).apply()
    }

    override fun effacementPersonnelFait() {
        prefs.edit().remove("effacer_personnel").apply()
    }

    // null tant qu'aucun état du cloud n'a été enregistré.
    override fun cloud(): CloudConnu? {
        // cloud_soumis serves as the marker that a snapshot exists, because poserCloud always
        // writes it for a non-null cloud and removes it for null.
        if (!prefs.contains("cloud_soumis")) return null
        // An unknown plan name gives a null forfait rather than a null result, and a stored end of
        // 0 reads back as no end.
        val etat = EtatCloud(
            soumis = prefs.getBoolean("cloud_soumis", false),
            forfait = prefs.getString("cloud_forfait", null)
                ?.let { nom -> Forfait.entries.firstOrNull { it.name == nom } },
            fin = prefs.getLong("cloud_fin", 0L).takeIf { it > 0L },
            telephonesEnPlus = prefs.getInt("cloud_places", 0),
        )
        // A missing espace reads as an empty string and a missing vuLe as 0.
        return CloudConnu(
            etat = etat,
            espace = prefs.getString("cloud_espace", "") ?: "",
            vuLe = prefs.getLong("cloud_vu", 0L),
        )
    }

    /**
     * All six cloud keys are written or removed in one edit, so the snapshot changes as a whole.
     */
    override fun poserCloud(cloud: CloudConnu?) {
        val editeur = prefs.edit()
        if (cloud == null) {
            listOf(
                "cloud_soumis", "cloud_forfait", "cloud_fin",
                "cloud_places", "cloud_espace", "cloud_vu",
            ).forEach(editeur::remove)
        } else {
            editeur.putBoolean("cloud_soumis", cloud.etat.soumis)
            val forfait = cloud.etat.forfait
            if (forfait == null) editeur.remove("cloud_forfait")
            else editeur.putString("cloud_forfait", forfait.name)
            val fin = cloud.etat.fin
            // A null end removes the key so that cloud() reads it back as null.
            if (fin == null) editeur.remove("cloud_fin")
            else editeur.putLong("cloud_fin", fin)
            editeur.putInt("cloud_places", cloud.etat.telephonesEnPlus)
            editeur.putString("cloud_espace", cloud.espace)
            editeur.putLong("cloud_vu", cloud.vuLe)
        }
        editeur.apply()
    }

    /**
     * Returns 0 while no poll has been recorded. poserAppairage removes this key.
     */
    override fun dernierSondage(): Long = prefs.getLong("sondage", 0L)

    override fun poserSondage(quand: Long) { prefs.edit().putLong("sondage", quand).apply() }

    override fun placeRetiree(): Boolean = prefs.getBoolean("place_retiree", false)

    override fun poserPlaceRetiree(retiree: Boolean) { prefs.edit().putBoolean("place_retiree", retiree).apply() }

    override fun arreteeParMoi(): Boolean = choix.getBoolean("arretee_par_moi", false)

    /**
     * Stored in the separate file, so effacer() keeps it; only poserAppairage resets it to false.
     */
    override fun poserArreteeParMoi(arretee: Boolean) {
        choix.edit().putBoolean("arretee_par_moi", arretee).apply()
    }

    /**
     * Clears only the main file, which also drops the pairing, the pending request and the cloud
     * snapshot.
     */
    override fun effacer() { prefs.edit().clear().apply() }
}
