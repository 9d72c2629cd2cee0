package tg.milawe.geze.domain

/**
 * Manifeste de mise à jour : une version, ses notes et la liste des fichiers qui la composent.
 */
data class ManifesteMaj(
    val version: String,
    val notes: String,
    /** Date de publication. */
    val publieLe: Long,
    val fichiers: List<FichierMaj>,
)
