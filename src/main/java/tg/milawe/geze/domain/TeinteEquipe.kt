/*
 * Lists the five colour choices available for a team.
 */
package tg.milawe.geze.domain

enum class TeinteEquipe { BLEU, VERT, TERRE, VIOLET, GRIS }
