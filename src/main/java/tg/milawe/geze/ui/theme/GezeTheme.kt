package tg.milawe.geze.ui.theme

import androidx.compose.runtime.Composable

/** Accès aux couleurs sémantiques : `GezeTheme.couleurs.or`. Sourcé du LocalGezeColors courant. */
object GezeTheme {
    /**
     * Readable only during composition; returns the nearest provided LocalGezeColors value.
     */
    val couleurs: GezeColors
        @Composable get() = LocalGezeColors.current
}
