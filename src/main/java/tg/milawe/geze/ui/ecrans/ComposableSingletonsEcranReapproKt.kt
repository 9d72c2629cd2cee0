/*
 * Holds two item lambdas with a LazyItemScope receiver, so they run only inside a lazy list item;
 * each shows a section title.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Lambdas composables de l'écran Réappro, partagées en singletons. */
internal object ComposableSingletonsEcranReapproKt {
  val lambdaAchats: @Composable LazyItemScope.() -> Unit = {
    TitreSection("Ce que j'ai acheté")
  }

  /**
   * Title of the catalogue section.
   */
  val lambdaCatalogue: @Composable LazyItemScope.() -> Unit = {
    TitreSection("Le catalogue")
  }
}
