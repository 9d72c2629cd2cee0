package tg.milawe.geze.ui.composants

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Place un populage juste SOUS le bandeau. En trop-plein, repli au-dessus de
 * l'ancre.
 *
 * - [ecart] : pixels entre le bord de l'ancre et le populage.
 * - [gauche] : abscisse d'ancrage en pixels (`null` = bord gauche de l'ancre).
 */
class SousLeBandeau(
    private val ecart: Int,
    private val gauche: Int?,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // gauche replaces anchorBounds.left, so it is a window coordinate. The upper bound never
        // drops below 0, keeping the range valid for a popup wider than the window. Window 400,
        // popup 300, gauche 350 gives x = 100.
        val x = (gauche ?: anchorBounds.left).coerceIn(
            0,
            (windowSize.width - popupContentSize.width).coerceAtLeast(0),
        )
        val dessous = anchorBounds.bottom + ecart
        // If it fits neither below nor above, y becomes 0 and the popup may cover the anchor.
        val y = if (dessous + popupContentSize.height <= windowSize.height) {
            dessous
        } else {
            (anchorBounds.top - ecart - popupContentSize.height).coerceAtLeast(0)
        }
        return IntOffset(x, y)
    }
}
