package tg.milawe.geze.ui.ecrans

/** Comment se rangent les ventes : par ticket ou par article. */
internal enum class VueDeVentes {
    TICKETS,
    ARTICLES,
}
