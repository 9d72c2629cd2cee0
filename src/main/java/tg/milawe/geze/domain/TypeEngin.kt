package tg.milawe.geze.domain

/**
 * Une catégorie d'engin réutilisable : son nom, son icône et son modèle de
 * facturation.
 */
data class TypeEngin(
    val id: String,
    val nom: String,
    /** Clé de l'icône de l'engin. */
    val icone: String,
    val mode: ModeTarif,
    // ─── Modèle PAR_PASSAGE ───
    /** Prix par défaut d'un passage. */
    val prixPassage: Long = 0,
    // ─── Modèle PAR_TEMPS ───
    val premiereHeure: Long = 0,
    val heureSuivante: Long = 0,
    // ─── Modèle PAR_JOUR ───
    val prixJour: Long = 0,
    // ─── Classement libre ───
    val ordre: Int = 0,
    val creeLe: Long,
    val modifieLe: Long,
    val supprimeLe: Long? = null,
)
