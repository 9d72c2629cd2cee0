package tg.milawe.geze.domain

/** Document dessiné : la suite de ses pages. */
data class DocumentDessine(
    val pages: List<PageDoc>,
)
