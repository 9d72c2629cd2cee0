package tg.milawe.geze.depots

/** Une session web encore ouverte, désignée par son empreinte. */
data class SessionWeb(
    val empreinte: String,
    val ouvertLe: Long,
    val autresBoutiques: Int,
    val origine: OrigineSession?,
)
