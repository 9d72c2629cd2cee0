/*
 * Sort choices for people lists, each pairing a short label with a one-line explanation of the
 * order.
 */
package tg.milawe.geze.domain

enum class TriPersonnes(val libelle: String, val sous: String) {
    RECENTS("Les plus récents", "la dernière opération d'abord"),
    A_Z("De A à Z", "par ordre alphabétique"),
    DETTE("Ce qu'on se doit", "les dettes en premier"),
    NB("Le plus d'opérations", "les plus fréquents en premier");
}
