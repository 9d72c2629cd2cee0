package tg.milawe.geze

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Ce que l'épargne donne à la navigation. */
class GestesEpargne(
    val allerA: (Ecran) -> Unit,
    val retourVerser: () -> Ecran,
    val surRetourVerser: (Ecran) -> Unit,
    val retourFiche: () -> Ecran,
    val surRetourFiche: (Ecran) -> Unit,
    val retourCreer: () -> Ecran,
    val surRetourCreer: (Ecran) -> Unit,
    val ouvrirDepuisAccueil: (String) -> Unit,
    val creerDepuisAccueil: () -> Unit,
    val porte: () -> Unit,
    val depuisNotification: (DemandeEpargne) -> Unit,
    val demanderNotifications: () -> Unit,

    val retourArriere: @Composable (Boolean, () -> Unit) -> Unit =
        { pret, clic -> if (pret) IconButton(onClick = clic) { Icon(Icons.Default.ArrowBack, null) } },
    val partager: (String) -> Unit = {},
)
