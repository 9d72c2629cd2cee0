/*
 * Shows the screen for a savings objective that is behind schedule. It states the shortfall and
 * the missed periods, then lets the user pick between catching up and pushing back the end date.
 * Every figure comes ready-made from the fiche and the retard, and the screen only formats and
 * displays them. The only local state is the chosen posture, a key that drives three places: the
 * dropdown, the explanatory card and the confirm button. No callback runs until the user has
 * chosen and pressed the button.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Retard
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.manqueesDAffilee
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * These keys are both the dropdown option values and the cases matched by the two when blocks, so
 * they must stay distinct and identical in all three places.
 */
private const val RATTRAPER = "rattraper"
private const val REPOUSSER = "repousser"

/**
 * Le retard & rattrapage : l'objectif a pris du retard. Les deux postures sont repliées en un
 * [ListeDeroulante] : « rattraper » / « repousser ». L'interface sait recaler **sans jamais**
 * décider : les encarts racontent calmement chaque option, et **rien ne change sans le choix**.
 * Aucun vocabulaire punitif nulle part.
 */
@Composable
fun EcranRetard(
    fiche: FicheObjectif,
    retard: Retard,
    aujourdhui: LocalDate,
    devise: Devise,
    /** Photo de l'objectif (non utilisée par cet écran). */
    photo: ImageBitmap?,
    surRattraper: () -> Unit,
    surRepousser: () -> Unit,
    surRetour: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val objectif = fiche.objectif
    val politique = objectif.rythme
    val derniere = retard.derniere
    // Remembering the lambda keyed on devise rebuilds the formatter only when the currency
    // changes, and every amount on the screen goes through it.
    val montant: (Long) -> String = remember(devise) { { formatMontant(it, devise) } }
    // « rattraper » n'est proposé que si la date de fin n'est pas encore atteinte.
    val avantLaFin = aujourdhui < objectif.fin
    // Starting at null means no option is selected and the button stays disabled. rememberSaveable
    // keeps the choice across activity recreation.
    var posture by rememberSaveable { mutableStateOf<String?>(null) }

    // Both card texts are built on every composition whatever the posture, so changing the choice
    // only swaps which one is shown.
    val rattrapageTexte =
        TextesEpargne.encartRattraper(montant(retard.rattrapage.montant), montant(objectif.montant), politique)
    val repousserTexte = TextesEpargne.encartRepousser(
        montant(objectif.montant), politique, objectif.nom, retard.periodesEnPlus,
    )

    Column(Modifier.fillMaxSize().background(couleurs.surface).statusBarsPadding().navigationBarsPadding()) {
        EnteteRetour(objectif.nom, surRetour)

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SceneEpargne(ill = Illustration.SUIVRE, taille = 200.dp)
            // With no last period in retard, a fixed heading is used. Otherwise the heading counts
            // the consecutive missed periods read from the fiche grid.
            SurtitreEpargne(
                if (derniere == null) "LA DATE NE TIENT PLUS"
                else TextesEpargne.periodesManquees(politique, manqueesDAffilee(fiche.grille)),
            )
            TitreEpargne("Il manque ${montant(retard.manque)} — ça arrive.")
            // The paid and planned amounts of the last period are passed only when that period
            // exists, and titreRetard gets null for both otherwise.
            TexteEpargne(
                TextesEpargne.titreRetard(
                    politique,
                    verse = if (derniere != null) retard.verseDerniere else null,
                    prevu = if (derniere != null) retard.prevuDerniere else null,
                    fin = objectif.fin,
                    format = montant,
                ) + " Choisis comment tu continues : rien ne change sans toi.",
            )

            // When avantLaFin is false, the first entry is null and listOfNotNull drops it,
            // leaving a single option.
            ListeDeroulante(
                options = listOfNotNull(
                    if (avantLaFin) OptionDeroulante(
                        valeur = RATTRAPER,
                        libelle = TextesEpargne.titreRattraper(politique),
                        sous = TextesEpargne.sousRattraper(montant(retard.rattrapage.montant), politique),
                    ) else null,
                    OptionDeroulante(
                        valeur = REPOUSSER,
                        libelle = "Repousser la date",
                        sous = TextesEpargne.sousRepousser(
                            montant(objectif.montant), politique, retard.nouvelleFin,
                        ),
                    ),
                ),
                choisie = posture,
                surChoisir = { posture = it },
                etiquette = "Que veux-tu faire ?",
                invite = "Choisir…",
                inviteSous = "Rien ne change sans ton choix",
            )

            // There is no else branch, so a null posture shows no card at all.
            when (posture) {
                RATTRAPER -> CarteDouce { Text(rattrapageTexte, fontSize = 14.5.sp, color = couleurs.encre2, lineHeight = 21.sp) }
                REPOUSSER -> CarteDouce { Text(repousserTexte, fontSize = 14.5.sp, color = couleurs.encre2, lineHeight = 21.sp) }
            }
        }

        BasDePage {
            // The button is disabled while posture is null. Even so, the click handler only
            // matches the two keys, so a null posture triggers no callback.
            BoutonPrincipal(
                texte = if (posture != null) "Valider" else "Choisis d'abord",
                actif = posture != null,
                surClic = {
                    when (posture) {
                        RATTRAPER -> surRattraper()
                        REPOUSSER -> surRepousser()
                    }
                },
            )
        }
    }
}
