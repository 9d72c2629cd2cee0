package tg.milawe.geze.domain

/** Une mise à jour disponible. */
data class AnnonceMaj(
    val versionCode: Int,
    val versionNom: String,
    val lien: String,
    val note: String = "",
)
