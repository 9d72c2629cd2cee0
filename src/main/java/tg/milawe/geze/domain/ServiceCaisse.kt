package tg.milawe.geze.domain

/**
 * Un service de caisse : un compte, un opérateur, de l'ouverture (fondOuverture, ouvertLe) à la
 * fermeture (fermeLe).
 */
data class ServiceCaisse(
    val id: String,
    val compteId: String,
    val operateurId: String,
    /** Le fond de caisse à l'ouverture. */
    val fondOuverture: Long,
    val ouvertLe: Long,
    /** null = service encore ouvert. */
    val fermeLe: Long? = null,
    val montantCompte: Long? = null,
    /** Le solde attendu au tiroir à la fermeture. */
    val attendu: Long? = null,
    /** La fermeture de ce service ; null si elle n'est pas renseignée. */
    val fermeture: FermetureCaisse? = null,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
) {
    /** Ce qu'il manquait au tiroir, ou ce qui y pesait en trop. null tant qu'on n'a pas compté. */
    val ecart: Long? get() = if (montantCompte == null || attendu == null) null else montantCompte - attendu
}
