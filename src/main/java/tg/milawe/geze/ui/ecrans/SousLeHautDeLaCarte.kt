package tg.milawe.geze.ui.ecrans

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Place la fenêtre surgissante sous le haut de l'ancre, décalée de [decalage], sans la
 * laisser déborder en bas de la fenêtre.
 */
internal class SousLeHautDeLaCarte(private val decalage: Int) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // This is the lowest top that keeps the popup inside the window. It is 0 when the popup is
        // taller than the window.
        val plafond = (windowSize.height - popupContentSize.height).coerceAtLeast(0)
        return IntOffset(
            anchorBounds.left,
            (anchorBounds.top + decalage).coerceAtMost(plafond).coerceAtLeast(0),
        )
    }
}
