package tg.milawe.geze.ui.composants

import androidx.annotation.DrawableRes

/**
 * Un encart : une image locale et un éventuel lien web.
 */
data class PubItem(@DrawableRes val imageRes: Int, val lien: String? = null)
