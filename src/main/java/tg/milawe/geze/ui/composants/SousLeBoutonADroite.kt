package tg.milawe.geze.ui.composants

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Place un menu juste SOUS son bouton, le bord DROIT du panneau calé sous le
 * bord droit du bouton, le tout maintenu dans l'écran. En cas de débordement
 * bas, repli au-dessus du bouton.
 */
internal class SousLeBoutonADroite(
    private val ecart: Int,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Right edge 500 and width 200 give x = 300. layoutDirection is ignored, so this holds in
        // right-to-left too. A panel wider than the window is placed at 0.
        val x = (anchorBounds.right - popupContentSize.width).coerceIn(
            0, (windowSize.width - popupContentSize.width).coerceAtLeast(0),
        )
        val dessous = anchorBounds.bottom + ecart
        // If it fits neither below nor above, y becomes 0 and the menu may cover the button.
        val y = if (dessous + popupContentSize.height <= windowSize.height) dessous
        else (anchorBounds.top - ecart - popupContentSize.height).coerceAtLeast(0)
        return IntOffset(x, y)
    }
}
