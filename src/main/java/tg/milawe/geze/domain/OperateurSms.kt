/*
 * Lists the two SMS operators, MOOV and MIXX, as a closed set.
 */
package tg.milawe.geze.domain

enum class OperateurSms { MOOV, MIXX }
