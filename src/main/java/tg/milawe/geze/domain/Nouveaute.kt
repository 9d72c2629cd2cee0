package tg.milawe.geze.domain

/**
 * Une nouveauté.
 *
 *  - [activites] vide = vise tout le monde ;
 *  - [jusquA] nil   = pas de date de fin ;
 *  - [lien] nil     = pas de lien joint ;
 *  - [publieLe]     : date de publication (les plus récentes d'abord).
 */
data class Nouveaute(
    val id: String,
    /** Le titre. */
    val titre: String,
    /** La phrase. */
    val phrase: String,
    /** Un lien vers le détail. nil si aucun. */
    val lien: String? = null,
    val activites: Set<String> = emptySet(),
    val surTelephone: Boolean = true,
    val surPc: Boolean = true,
    /** Heure passée laquelle la nouveauté ne s'affiche plus. nil = pas de fin. */
    val jusquA: Long? = null,
    /** Heure de publication — la plus récente s'affiche la première. */
    val publieLe: Long = 0L,
    /** Aussi montrée sur le web. */
    val surWeb: Boolean = false,
    /** Mise en avant. */
    val enAvant: Boolean = false
)
