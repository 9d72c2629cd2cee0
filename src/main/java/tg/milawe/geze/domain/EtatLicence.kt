/*
 * Licence snapshot with optional expiry and unlimited, paid and legacy flags; modules default to
 * Modules.TOUS.
 */
package tg.milawe.geze.domain

data class EtatLicence(
    val expireLe: Long? = null,
    val illimitee: Boolean = false,
    val aPayeUneFois: Boolean = false,
    val ancienneInstallation: Boolean = false,
    val modules: Set<Module> = Modules.TOUS,
)
