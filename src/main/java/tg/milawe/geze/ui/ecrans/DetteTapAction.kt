package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.ui.LigneDette

/** Clic sur une dette : transmet l'id de la dette. */
private class DetteTapAction(
    private val surDette: (String) -> Unit,
    private val l: LigneDette,
) : () -> Unit {
    /**
     * Forwards only the debt id, not the whole row.
     */
    override fun invoke() = surDette(l.dette.id)
}
