package tg.milawe.geze.ui.composants

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Fond affiché derrière la ligne pendant le balayage de SwipeToDismissBox.
val ligneSupprimableLambda: (@Composable RowScope.() -> Unit) = {
    FondSuppression(Modifier.fillMaxSize())
}
