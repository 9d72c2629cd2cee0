package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.moinsJours
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.DettesEtat
import tg.milawe.geze.ui.VueDettes
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDateCourt
import tg.milawe.geze.ui.libelleJourEnLettres
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Tabular figures give every digit the same width, so amounts line up and do not shift width as
 * they change.
 */
private val CHIFFRES_TAB = TextStyle(fontFeatureSettings = "tnum")

@Composable
private fun PageRemboursement(
    etat: DetailDetteEtat,
    peutDater: Boolean,
    surFermer: () -> Unit,
    surValider: (Long, LocalDate) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val ligne = etat.ligne
    val onMeDoit = ligne.dette.sens == SensDette.ON_ME_DOIT
    val personne = ligne.personneNom
    // Pré-rempli avec le reste à régler.
    var montantSaisi by remember { mutableStateOf(ligne.restant.toString()) }
    // Non-digits are stripped and the entry is capped at 9 digits, so this parse cannot overflow a
    // Long. An empty field reads as 0, which disables the save button.
    val montantNum = montantSaisi.toLongOrNull() ?: 0L
    // Today is captured once per page, so crossing midnight while the page is open does not shift
    // the Today and Yesterday options. It is also the latest date the calendar accepts, which
    // rules out future payment dates.
    val aujourdHui = remember { aujourdHui() }
    var dateSaisie by remember { mutableStateOf(aujourdHui) }
    var dateOuverte by remember { mutableStateOf(false) }
    if (dateOuverte) {
        DialogueDate(
            titre = "DATE DU VERSEMENT",
            initiale = dateSaisie,
            derniere = aujourdHui,
            surChoix = {
                dateSaisie = it
                dateOuverte = false
            },
            surFermer = { dateOuverte = false },
        )
    }
    // The option shown is derived from the date, not stored. A date picked in the calendar that
    // equals today or yesterday therefore shows as Today or Yesterday.
    val jour =
        when (dateSaisie) {
            aujourdHui -> JourRemboursement.AUJOURDHUI
            moinsJours(aujourdHui, 1) -> JourRemboursement.HIER
            else -> JourRemboursement.AUTRE
        }
    val resteMontant = ligne.restant
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(couleurs.surface)
                .systemBarsPadding()
                .imePadding(),
    ) {
        EnteteRetour(titre = "Remboursement", surRetour = surFermer)
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(couleurs.fond2)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    // The name comes from the row itself, while the field labels use the row's
                    // person name.
                    Text(VueDettes.nom(ligne), color = couleurs.encre, fontSize = 15.5.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "${if (onMeDoit) "On me doit" else "Je dois"} · ${regleDette(ligne, DettesEtat(devise = etat.devise))}",
                        color = couleurs.attenue,
                        fontSize = 12.5.sp,
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("reste", color = couleurs.attenue, fontSize = 11.5.sp)
                    Text(
                        formatMontant(ligne.restant, etat.devise),
                        color = if (onMeDoit) couleurs.entree else couleurs.sortie,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        style = CHIFFRES_TAB,
                    )
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Montant pré-rempli = le reste ; il suffit de le modifier si le
                // remboursement est partiel.
                ChampSaisie(
                    etiquette =
                        when {
                            // Without a person's name, the label falls back to impersonal wording
                            // for each direction of the debt.
                            onMeDoit && personne == null -> "Ce qui est rendu"
                            onMeDoit -> "Ce que $personne rend"
                            personne == null -> "Ce que je rends"
                            else -> "Ce que je rends à $personne"
                        },
                    valeur = montantSaisi,
                    surChangement = { saisie -> montantSaisi = saisie.filter { it.isDigit() }.take(9) },
                    suffixe = etat.devise.symbole,
                    surbrillance = true,
                    secoursVocal =
                        "Le reste à régler est proposé : " +
                            "${formatMontant(ligne.restant, etat.devise)}. Changez-le s'il ne rend qu'une partie.",
                    enErreur = montantNum > resteMontant,
                )
                // An amount above the remainder is flagged but not blocked, because the save
                // button only requires an amount above 0. For example, with 5000 remaining, an
                // entry of 6000 reports 2000 too much.
                if (montantNum > resteMontant) {
                    Text(
                        "C'est ${formatMontant(montantNum - resteMontant, etat.devise)} de plus que le reste à régler. " +
                            "Vous pouvez quand même l'enregistrer : l'excédent sera noté comme trop-perçu.",
                        color = couleurs.sortie,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 18.sp,
                    )
                } else if (montantNum > 0) {
                    // In this branch the amount is between 1 and the remainder, so this test only
                    // holds when the two are equal. For example, with 5000 remaining, 3000 shows
                    // "Il restera 2000" and 5000 shows that the debt will be settled.
                    Text(
                        if (montantNum >= ligne.restant) {
                            "La dette sera soldée."
                        } else {
                            "Il restera ${formatMontant(ligne.restant - montantNum, etat.devise)}."
                        },
                        color = couleurs.entree,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 18.sp,
                    )
                }
            }
            // Without this picker the payment date stays at today.
            if (peutDater) {
                ListeDeroulante(
                    titre = if (onMeDoit) "Reçu le" else "Rendu le",
                    options =
                        listOf(
                            OptionDeroulante(
                                JourRemboursement.AUJOURDHUI,
                                "Aujourd'hui",
                                aujourdHui.libelleJourEnLettres(),
                            ),
                            OptionDeroulante(
                                JourRemboursement.HIER,
                                "Hier",
                                moinsJours(aujourdHui, 1).libelleJourEnLettres(),
                            ),
                            OptionDeroulante(
                                JourRemboursement.AUTRE,
                                if (jour == JourRemboursement.AUTRE) "Le ${dateSaisie.libelleDateCourt()}" else "Une autre date",
                                if (jour == JourRemboursement.AUTRE) dateSaisie.libelleJourEnLettres() else "le calendrier s'ouvre",
                            ),
                        ),
                    choix = jour,
                    surChoix = {
                        when (it) {
                            JourRemboursement.AUJOURDHUI -> dateSaisie = aujourdHui
                            JourRemboursement.HIER -> dateSaisie = moinsJours(aujourdHui, 1)
                            // Choosing Other only opens the calendar. The date changes only when a
                            // day is picked, and closing the calendar keeps the previous date and
                            // option.
                            JourRemboursement.AUTRE -> dateOuverte = true
                        }
                    },
                )
            }
        }
        BasDePage {
            // The amount may exceed the remainder. The date is today unless another day was
            // picked.
            BoutonPrincipal("Enregistrer le remboursement", activer = montantNum > 0) {
                surValider(montantNum, dateSaisie)
            }
        }
    }
}

/**
 * Options of the date picker. AUTRE covers any date other than today or yesterday.
 */
private enum class JourRemboursement { AUJOURDHUI, HIER, AUTRE }
