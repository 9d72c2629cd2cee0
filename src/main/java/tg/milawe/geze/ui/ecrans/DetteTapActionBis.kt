/*
 * Tap handler that passes the tapped debt row's id to surDette.
 */
package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.ui.LigneDette

private class DetteTapActionBis(
    private val surDette: (String) -> Unit,
    private val l: LigneDette,
) : () -> Unit {
    override fun invoke() = surDette(l.dette.id)
}
