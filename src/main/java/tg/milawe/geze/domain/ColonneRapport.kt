/*
 * Describes one report column by its title and its nature, which defaults to text.
 */
package tg.milawe.geze.domain

data class ColonneRapport(val titre: String, val nature: NatureColonne = NatureColonne.TEXTE)
