package tg.milawe.geze.ui.ecrans

/** Le jour du remboursement. */
private enum class JourRemboursement {
    AUJOURDHUI,
    HIER,
    AUTRE,
}
