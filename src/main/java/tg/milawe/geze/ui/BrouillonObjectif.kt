package tg.milawe.geze.ui

import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate

/**
 * Brouillon d'un objectif : tous les champs sauf l'identifiant ont une valeur par défaut.
 */
data class BrouillonObjectif(
    val id: String,
    val nom: String = "",
    val dessin: String = "moto",
    val photo: String? = null,
    val cible: Long = 0,
    val quand: QuandObjectif = QuandObjectif.SIX_MOIS,
    val date: LocalDate? = null,
    val deja: Long = 0,
    val rythme: tg.milawe.geze.domain.Rythme = tg.milawe.geze.domain.Rythme.SEMAINE,
    val envers: Long = 10_000,
    val planALEnvers: Boolean = false,
    val cadenas: Boolean = false,
    val temoinNom: String? = null,
    val temoinNumero: String? = null,
    val rappel: Boolean = true,
    val rappelJour: DayOfWeek? = null,
    val rappelHeure: Int = 18,
)
