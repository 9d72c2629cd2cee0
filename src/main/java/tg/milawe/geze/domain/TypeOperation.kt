/*
 * Two directions an operation can take: entering or leaving.
 */
package tg.milawe.geze.domain

enum class TypeOperation { ENTREE, SORTIE }
