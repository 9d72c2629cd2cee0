package tg.milawe.geze

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/** Intercepte le retour arrière tant que `enable` est vrai. */
internal object ComposableSingletonsMainActivity {
    /**
     * When enable is false, back presses go to the next registered handler instead of onBack.
     */
    val `lambda-1399563393`: @Composable (Boolean, () -> Unit) -> Unit =
        { enable, onBack ->
            BackHandler(enable, onBack)
        }
}
