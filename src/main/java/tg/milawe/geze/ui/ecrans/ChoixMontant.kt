/*
 * Lists four fixed amount options: PLAN, PLUS, MOINS and AUTRE.
 */
package tg.milawe.geze.ui.ecrans

enum class ChoixMontant { PLAN, PLUS, MOINS, AUTRE }
