/*
 * Places a picker popup left-aligned under its field and keeps it inside the window horizontally.
 * If it would overflow the bottom of the window, it flips above the field.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Place un sélecteur juste SOUS son champ, aligné sur son bord gauche. En
 * trop-plein, repli au-dessus du champ.
 */
class SousLeChamp(
    private val ecart: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // When the popup is wider than the window, the upper bound becomes 0, so x is 0.
        val x = anchorBounds.left.coerceIn(
            0,
            (windowSize.width - popupContentSize.width).coerceAtLeast(0),
        )
        val dessous = anchorBounds.bottom + ecart
        // Example: field bottom 900, ecart 8, popup height 300, window height 1000: 1208 > 1000,
        // so y = top − 308, floored at 0.
        val y = if (dessous + popupContentSize.height <= windowSize.height) {
            dessous
        } else {
            (anchorBounds.top - ecart - popupContentSize.height).coerceAtLeast(0)
        }
        return IntOffset(x, y)
    }
}
