package tg.milawe.geze.ui.ecrans

private enum class Genre {
    CHIFFRE,
    OPERATEUR,
    COMMANDE,
    EGAL,
}
