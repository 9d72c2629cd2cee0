/*
 * Packs the sales window, date range, text and sort key unchanged into a VueVentes.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.PlageDates

internal suspend fun GezeViewModel.contexteVentes(ventes: FenetreVentes,
                                    dates: PlageDates,
                                    texte: String,
                                    tri: String
): GezeViewModel.VueVentes =
    GezeViewModel.VueVentes(ventes, dates, texte, tri)
