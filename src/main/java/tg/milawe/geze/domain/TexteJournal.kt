package tg.milawe.geze.domain

/**
 * Une information du journal.
 */
data class TexteJournal(val titre: String, val qui: String, val valeur: ValeurJournal)
