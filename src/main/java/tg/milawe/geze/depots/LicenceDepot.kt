package tg.milawe.geze.depots

import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.Modules

/**
 * La licence de cette installation, lue en [EtatLicence].
 */
interface LicenceDepot {

    /**
     * Default true; only implementations that override it report unavailable.
     */
    fun disponible(): Boolean = true

    /** L'état de la licence. */
    fun lire(): EtatLicence

    /** L'instant de confiance, à partir de l'horloge du téléphone. */
    fun instantDeConfiance(horlogeTelephone: Long): Long

    /** Le numéro de CETTE installation. */
    fun numeroAppareil(): String

    /** Pose une licence ; sans modules donnés, tous les modules. */
    fun poser(fin: Long?, illimitee: Boolean, modules: Set<Module> = Modules.TOUS)

    /**
     * No-op by default; only overriding implementations act on the given modules.
     */
    fun rendre(modules: Set<Module>) {}

    /** Efface l'état mémorisé de la licence. */
    fun retirer()

    /** Le premier regard sur cette installation, selon les opérations déjà présentes. */
    fun premierRegard(operationsExistantes: Int)


    /** La dernière révision vue. */
    fun revisionVue(): Int? = null

    /**
     * No-op by default, so revisionVue() keeps returning null; null may also be passed.
     */
    fun retenirRevision(revision: Int?) {}
}
