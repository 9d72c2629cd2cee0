package tg.milawe.geze.ui

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.plusMois

/**
 * Échéance rapide d'un objectif : « quand veux-tu y être ». La durée se cale sur le
 * calendrier (mois entiers via plusMois), ou sur une date précise.
 */
enum class QuandObjectif(val libelle: String) {
    TROIS_MOIS("Dans 3 mois"),
    SIX_MOIS("Dans 6 mois"),
    UN_AN("Dans 1 an"),
    DEUX_ANS("Dans 2 ans"),
    DATE("Une date précise"),
    ;

    /** Date butoir effective, depuis la création ; pour DATE, la date choisie. */
    fun fin(creation: LocalDate, date: LocalDate?): LocalDate? = when (this) {
        TROIS_MOIS -> creation.plusMois(3)
        SIX_MOIS -> creation.plusMois(6)
        UN_AN -> creation.plusMois(12)
        DEUX_ANS -> creation.plusMois(24)
        DATE -> date
    }
}
