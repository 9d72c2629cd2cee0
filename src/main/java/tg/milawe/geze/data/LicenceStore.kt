package tg.milawe.geze.data

import android.content.Context
import android.provider.Settings
import tg.milawe.geze.depots.LicenceDepot
import tg.milawe.geze.domain.CodeActivation
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.Modules
import tg.milawe.geze.domain.nouvelId

/**
 * La licence, gardée dans les préférences privées de l'appareil.
 */
class LicenceStore(private val context: Context) : LicenceDepot {

    /** Le numéro de l'appareil, tiré de l'ANDROID_ID ou d'un identifiant de
     *  repli mémorisé. */
    override fun numeroAppareil(): String {
        // ANDROID_ID may come back null or blank.
        val android = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )
        // On écarte l'identifiant vide et la valeur bidon connue : on se
        // rabat alors sur un repli mémorisé.
        val base = if (android.isNullOrBlank() || android == "9774d56d682e549c") {
            // The fallback id is drawn once and then reused, so the device number stays stable as
            // long as these preferences are kept.
            prefs.getString(REPLI, null) ?: nouvelId().also {
                prefs.edit().putString(REPLI, it).apply()
            }
        } else {
            android
        }

        // The same base always gives the same device number.
        return CodeActivation.numeroAppareil(base)
    }

    /**
     * A stored 0 for expireLe reads as null, since the writers store a null end date as 0L. Masks
     * saved before the MODULES_AVEC_PERSONNEL flag existed are read with avecBornes = true.
     */
    override fun lire(): EtatLicence = EtatLicence(
        expireLe = prefs.getLong(EXPIRE_LE, 0L).takeIf { it > 0L },
        illimitee = prefs.getBoolean(ILLIMITEE, false),
        aPayeUneFois = prefs.getBoolean(A_PAYE, false),
        ancienneInstallation = prefs.getBoolean(ANCIENNE, false),
        // Sans masque enregistré, Modules décide du repli.
        modules = Modules.relusDuStockage(
            if (prefs.contains(MODULES)) prefs.getInt(MODULES, 0) else null,
            ecritAvantLePersonnel = !prefs.getBoolean(MODULES_AVEC_PERSONNEL, false),
        ),
    )

    /**
     * The same five keys are rewritten, and the flag is set so that later reads use ecritAvantLePersonnel =
     * false. The other keys are left untouched.
     */
    override fun retirer() {
        val nouvelle = Licence.retirer(lire())
        prefs.edit()
            .putLong(EXPIRE_LE, nouvelle.expireLe ?: 0L)
            .putBoolean(ILLIMITEE, nouvelle.illimitee)
            .putBoolean(A_PAYE, nouvelle.aPayeUneFois)
            .putInt(MODULES, Modules.masque(nouvelle.modules))
            .putBoolean(MODULES_AVEC_PERSONNEL, true)
            .apply()
    }

    /**
     * This follows the same write pattern as retirer(), applied to the modules given back.
     */
    override fun rendre(modules: Set<tg.milawe.geze.domain.Module>) {
        val nouvelle = Licence.rendre(lire(), modules)
        prefs.edit()
            .putLong(EXPIRE_LE, nouvelle.expireLe ?: 0L)
            .putBoolean(ILLIMITEE, nouvelle.illimitee)
            .putBoolean(A_PAYE, nouvelle.aPayeUneFois)
            .putInt(MODULES, Modules.masque(nouvelle.modules))
            .putBoolean(MODULES_AVEC_PERSONNEL, true)
            .apply()
    }

    /**
     * contains() keeps an absent revision apart from a stored 0.
     */
    override fun revisionVue(): Int? =
        if (prefs.contains(REVISION)) prefs.getInt(REVISION, 0) else null

    override fun retenirRevision(revision: Int?) {
        val ed = prefs.edit()
        // Passing null removes the key, so revisionVue() returns null again afterwards.
        if (revision == null) ed.remove(REVISION) else ed.putInt(REVISION, revision)
        ed.apply()
    }

    /**
     * This follows the same write pattern as retirer(), using the new end date, unlimited flag and
     * modules.
     */
    override fun poser(fin: Long?, illimitee: Boolean, modules: Set<tg.milawe.geze.domain.Module>) {
        val nouvelle = Licence.poser(lire(), fin, illimitee, modules)
        prefs.edit()
            .putLong(EXPIRE_LE, nouvelle.expireLe ?: 0L)
            .putBoolean(ILLIMITEE, nouvelle.illimitee)
            .putBoolean(A_PAYE, nouvelle.aPayeUneFois)
            .putInt(MODULES, Modules.masque(nouvelle.modules))
            .putBoolean(MODULES_AVEC_PERSONNEL, true)
            .apply()
    }

    override fun premierRegard(operationsExistantes: Int) {
        // When the result is null nothing is written, so a later call decides again.
        val deduit = Licence.premierRegard(prefs.contains(ANCIENNE), operationsExistantes)
        // On n'écrit la réponse que si elle est tranchée.
        deduit?.let { prefs.edit().putBoolean(ANCIENNE, it).apply() }
    }

    override fun instantDeConfiance(horlogeTelephone: Long): Long {
        // La retenue sur l'horloge vit dans Licence ; ici on ne fait que tenir
        // à jour le plus grand instant vu.
        val sur = Licence.instantSur(horlogeTelephone, prefs.getLong(DATE_MAX, 0L))
        // This method only ever raises DATE_MAX, never lowers it. For example, with 1000 stored
        // and sur = 900, nothing is written and 900 is returned.
        if (sur > prefs.getLong(DATE_MAX, 0L)) {
            prefs.edit().putLong(DATE_MAX, sur).apply()
        }
        return sur
    }

    private val prefs get() = context.getSharedPreferences("licence", Context.MODE_PRIVATE)

    private companion object {
        const val ANCIENNE = "ancienneInstallation"
        const val A_PAYE = "aPayeUneFois"

        /** Le plus grand instant de confiance déjà vu. */
        const val DATE_MAX = "dateMaxVue"
        const val EXPIRE_LE = "expireLe"
        const val ILLIMITEE = "illimitee"
        const val MODULES = "modules"
        const val MODULES_AVEC_PERSONNEL = "modulesAvecPersonnel"
        const val REPLI = "identifiantRepli"
        const val REVISION = "revisionCompte"
    }
}
