/*
 * Lists the two account kinds: standard and bank.
 */
package tg.milawe.geze.domain

enum class TypeCompte { STANDARD, BANCAIRE }
