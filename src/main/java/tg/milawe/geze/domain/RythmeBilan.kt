/*
 * Three bilan frequencies: daily, weekly and monthly. Unlike RythmeSauvegarde, it has no JAMAIS
 * value and no labels.
 */
package tg.milawe.geze.domain

enum class RythmeBilan {
    QUOTIDIEN,
    HEBDOMADAIRE,
    MENSUEL,
}
