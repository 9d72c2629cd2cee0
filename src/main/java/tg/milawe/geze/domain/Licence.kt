package tg.milawe.geze.domain

import kotlin.time.Instant

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus

/**
 * La licence, en logique pure.
 *
 * L'heure retenue est la plus grande entre l'horloge du téléphone et la date la plus
 * lointaine déjà vue : reculer l'horloge ne prolonge pas un forfait.
 *
 * L'essai se compte en opérations (ventes ou entrées), pas en jours.
 */
object Licence {

    /** Seuil d'alerte sur le nombre d'opérations d'essai restantes. */
    const val SEUIL_ALERTE: Int = 10

    const val MAX_VENTES: Int = 50

    const val MAX_ENTREES: Int = 50

    /** Un forfait est-il payé et non encore échu ? */
    fun active(etat: EtatLicence, maintenant: Long): Boolean {
        if (etat.illimitee) return true
        val fin = etat.expireLe ?: return false
        return maintenant < fin
    }

    /** Un forfait valable ET qui couvre [module]. */
    fun couvre(etat: EtatLicence, module: Module, maintenant: Long): Boolean =
        active(etat, maintenant) && module in etat.modules

    /** Un module utilisable sans forfait. */
    fun gratuit(module: Module): Boolean = module == Module.PERSONNEL

    /** A-t-il déjà payé pour un module autre que le gratuit ? */
    fun aPayeUneActivite(etat: EtatLicence): Boolean =
        etat.aPayeUneFois && etat.modules.any { !gratuit(it) }

    /**
     * L'essai en cours pour [activite], avec le nombre d'opérations restantes, ou null
     * s'il n'y a pas d'essai à afficher.
     */
    fun essai(
        etat: EtatLicence,
        activite: Activite,
        ventesFaites: Int,
        entreesFaites: Int,
        maintenant: Long,
    ): Essai? {
        if (etat.ancienneInstallation || gratuit(activite.module)) return null
        if (couvre(etat, activite.module, maintenant) || aPayeUneActivite(etat)) return null
        return when (activite) {
            Activite.BOUTIQUE -> Essai(activite, (MAX_VENTES - ventesFaites).coerceAtLeast(0))
            Activite.PARKING -> Essai(activite, (MAX_ENTREES - entreesFaites).coerceAtLeast(0))
            Activite.PERSONNEL -> null
        }
    }

    /** La raison pour laquelle une vente est refusée, ou null si elle est permise. */
    fun refusVente(etat: EtatLicence, dejaFaites: Int, maintenant: Long): RefusVente? {
        if (!etat.ancienneInstallation && !couvre(etat, Module.BOUTIQUE, maintenant)) {
            if (aPayeUneActivite(etat)) return RefusVente.NON_COUVERTE
            if (dejaFaites >= MAX_VENTES) return RefusVente.ESSAI_TERMINE
        }
        return null
    }

    /** La raison pour laquelle une entrée est refusée, ou null si elle est permise. */
    fun refusEntree(etat: EtatLicence, dejaEntrees: Int, maintenant: Long): RefusEntree? {
        if (!etat.ancienneInstallation && !couvre(etat, Module.PARKING, maintenant)) {
            if (aPayeUneActivite(etat)) return RefusEntree.NON_COUVERT
            if (dejaEntrees >= MAX_ENTREES) return RefusEntree.ESSAI_TERMINE
        }
        return null
    }

    /** L'heure retenue : la plus grande entre l'horloge du téléphone et la date maximale vue. */
    fun instantSur(horlogeTelephone: Long, dateMaxVue: Long): Long =
        maxOf(horlogeTelephone, dateMaxVue)

    /**
     * Décidé une seule fois : null si c'est déjà tranché, sinon vrai s'il existe déjà
     * des opérations.
     */
    fun premierRegard(dejaTranche: Boolean, operationsExistantes: Int): Boolean? =
        if (dejaTranche) null else operationsExistantes > 0

    /** Raison nulle = oui. */
    fun peutEnregistrerVente(etat: EtatLicence, dejaFaites: Int, maintenant: Long): Boolean =
        refusVente(etat, dejaFaites, maintenant) == null

    /**
     * La date de fin d'un forfait de [nombre] [unite] à partir de [debut], calculée dans
     * le calendrier de [zone]. Null pour un forfait illimité.
     */
    fun finDe(debut: Long, unite: UniteLicence, nombre: Int, zone: TimeZone = TimeZone.currentSystemDefault()): Long? {
        if (unite == UniteLicence.ILLIMITEE) return null
        val debutD = Instant.fromEpochMilliseconds(debut)
        val fin: Instant = when (unite) {
            UniteLicence.JOUR -> debutD.plus(nombre, DateTimeUnit.DAY, zone)
            UniteLicence.SEMAINE -> debutD.plus(nombre, DateTimeUnit.WEEK, zone)
            UniteLicence.MOIS -> debutD.plus(nombre, DateTimeUnit.MONTH, zone)
            UniteLicence.AN -> debutD.plus(nombre, DateTimeUnit.YEAR, zone)
            UniteLicence.ILLIMITEE -> return null
        }
        return fin.toEpochMilliseconds()
    }

    /** Retire le forfait (fin et illimité), sauf pour une ancienne installation. */
    fun retirer(actuel: EtatLicence): EtatLicence {
        if (actuel.ancienneInstallation) return actuel
        return actuel.copy(expireLe = null, illimitee = false)
    }

    /**
     * Rend les [modules] indiqués. S'il ne reste plus aucun module payant, le forfait
     * est retiré.
     */
    fun rendre(actuel: EtatLicence, modules: Set<Module>): EtatLicence {
        if (actuel.ancienneInstallation) return actuel
        if (modules.none { it in actuel.modules }) return actuel
        val reste = actuel.copy(modules = actuel.modules - modules)
        return if (reste.modules.any { !gratuit(it) }) reste else retirer(reste)
    }

    /** Pose un forfait : la fin la plus lointaine est gardée et les modules s'ajoutent. */
    fun poser(
        actuel: EtatLicence,
        fin: Long?,
        illimitee: Boolean,
        modules: Set<Module> = Modules.TOUS,
    ): EtatLicence {
        val expire = maxOf(actuel.expireLe ?: 0L, fin ?: 0L)
        return actuel.copy(
            expireLe = if (expire <= 0L) null else expire,
            illimitee = actuel.illimitee || illimitee,
            aPayeUneFois = true,
            modules = (if (actuel.aPayeUneFois) actuel.modules else emptySet()) + modules,
        )
    }
}
