package tg.milawe.geze.ui.composants

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import tg.milawe.geze.R

/** True si l'utilisateur a désactivé les animations système. */
@Composable
fun animationsCoupees(): Boolean {
    val contexte = LocalContext.current
    // The setting is read once per context and later changes go unseen. A missing value counts as
    // 1, meaning animations are on.
    return remember(contexte) {
        Settings.Global.getFloat(
            contexte.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }
}

/** Niveau système d'Android de l'appareil. */
fun niveauDuSysteme(): Int = Build.VERSION.SDK_INT

/** Style de texte sans le padding de police de la plateforme. */
fun sansPaddingDePolice() = PlatformTextStyle(includeFontPadding = false)

/** Les pubs de bienvenue de l'app : trois affiches intégrées. */
fun pubsParDefaut(): List<PubItem> =
    listOf(
        PubItem(R.drawable.pub_geze_billets),
        PubItem(R.drawable.pub_geze_femme),
        PubItem(R.drawable.pub_geze_vert),
    )

/** Donne le visuel d'une pub (son image intégrée). */
@Composable
fun peintureDePub(image: Int): Painter = painterResource(image)

/** L'image associée à chaque illustration d'écran. */
@Composable
fun peintureDIllustration(ill: Illustration): Painter =
    painterResource(
        when (ill) {
            // The when has no else, so adding an Illustration value breaks the build until it is
            // mapped here.
            Illustration.EPARGNE -> R.drawable.ill_epargne
            Illustration.TIRELIRE -> R.drawable.ill_tirelire
            Illustration.BIENVENUE -> R.drawable.ill_bienvenue
            Illustration.NOTER -> R.drawable.ill_noter
            Illustration.SUIVRE -> R.drawable.ill_suivre
            Illustration.BOUTIQUE -> R.drawable.ill_boutique
            Illustration.PARKING -> R.drawable.ill_parking
            Illustration.GARDEZ -> R.drawable.ill_gardez
        },
    )

/** Ouvre un lien dans l'app qui sait l'afficher ; un échec est ignoré. */
@Composable
fun ouvreurDeLien(): (String) -> Unit {
    val contexte = LocalContext.current
    return remember(contexte) {
        { lieu: String ->
            runCatching {
                // NEW_TASK lets this start from a context that is not an Activity. runCatching
                // swallows the failure when no app can handle the link.
                contexte.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(lieu))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
            // Returning Unit keeps the lambda's type as (String) -> Unit instead of Result.
            Unit
        }
    }
}

/** Ouvre le sélecteur natif de photos Android, sans prendre la permission
 *  globale `READ_MEDIA_IMAGES` : Android accorde l'accès au seul média choisi. */
@Composable
fun choisirUneImage(surChoix: (String) -> Unit): () -> Unit {
    val lancer =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let { surChoix(it.toString()) }
        }
    return remember(lancer) {
        {
            lancer.launch(
                PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly,
                ),
            )
        }
    }
}

/** Le copieur de texte vers le presse-papiers de l'appareil. */
@Composable
fun copieurDeTexte(): (String) -> Unit {
    val contexte = LocalContext.current
    return remember(contexte) {
        { texte: String ->
            val presse = contexte.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Gézé" is only the clip's label; the copied content is texte.
            presse.setPrimaryClip(ClipData.newPlainText("Gézé", texte))
        }
    }
}

/** Largeur de l'écran en dp. */
@Composable
fun largeurEcranDp(): Int = LocalConfiguration.current.screenWidthDp

/** Hauteur de l'écran en dp. */
@Composable
fun hauteurEcranDp(): Int = LocalConfiguration.current.screenHeightDp

/** Vrai quand le clavier logiciel est visible. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun clavierOuvert(): Boolean = WindowInsets.isImeVisible

/** Garde l'écran allumé tant que ce composable est affiché. */
@Composable
fun GarderEcranAllume() {
    val vue = LocalView.current
    DisposableEffect(Unit) {
        vue.keepScreenOn = true
        onDispose { vue.keepScreenOn = false }
    }
}

/** Passe la fenêtre de l'Activity en mode « adjustResize » tant que ce
 *  composable est affiché, puis remet le réglage d'origine. L'Activity est
 *  retrouvée en remontant la chaîne des ContextWrapper de `vue`. */
@Composable
fun ClavierQuiRaccourcit() {
    val vue = LocalView.current
    // Keyed on vue, so a new view restores the old mode before the new window is set.
    DisposableEffect(vue) {
        // The walk ends at the first context that is not a ContextWrapper. If no Activity is
        // found, the window is left untouched and onDispose does nothing.
        val activite =
            generateSequence(vue.context) { (it as? ContextWrapper)?.baseContext }
                .filterIsInstance<Activity>()
                .firstOrNull()
        val fenetre = activite?.window
        val reglageInitial = fenetre?.attributes?.softInputMode
        if (fenetre != null && reglageInitial != null) {
            // Only the adjust bits are replaced and the state bits of the original mode are kept,
            // so restoring reglageInitial on dispose undoes exactly this change.
            @Suppress("DEPRECATION")
            fenetre.setSoftInputMode(
                (reglageInitial and WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST.inv()) or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
            )
        }
        onDispose {
            if (fenetre != null && reglageInitial != null) {
                fenetre.setSoftInputMode(reglageInitial)
            }
        }
    }
}

/** La version affichée. */
fun versionAffichee(): String = "1.2.268 · 09/11/26"

/** Sur Android, l'imprimante n'est jamais cherchée d'elle-même. */
fun imprimanteSeChercheSeule(): Boolean = false

/** Le code de la version installée. */
fun versionInstallee(): Int = 26110920
