package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.ReponseVersement
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.montantsUnPeu
import tg.milawe.geze.ui.separerMilliers
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Mettre de côté : l'utilisateur choisit d'abord combien il a épargné (montant du plan,
 * un peu plus, un peu moins, ou un autre montant tapé). Dès qu'un montant positif est
 * choisi, son effet s'affiche dans une carte douce. En bas, « J'ai épargné » enregistre
 * le versement ; une fois la réponse reçue, « C'est noté » ramène en arrière.
 */
@Composable
fun EcranMettreDeCote(
    fiche: FicheObjectif,
    aujourdhui: LocalDate,
    devise: Devise,
    photo: ImageBitmap?,
    reponse: ReponseVersement?,
    surVerser: (Long) -> Unit,
    surBaisser: (Long) -> Unit,
    surRetour: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val o = fiche.objectif
    // With no upcoming payment in the situation, the plan amount is the objective's own amount.
    val montantPlan = fiche.situation.prochain?.montant ?: o.montant
    val nuance = montantsUnPeu(montantPlan)
    // Keyed on the objective id, so the choice, the typed amount and the reply text are kept
    // across configuration changes but reset when another objective is shown.
    val choixMontant = rememberSaveable(o.id) { mutableStateOf(ChoixMontant.PLAN) }
    val montantDecompte = rememberSaveable(o.id) { mutableStateOf(0L) }
    val texteReponse = rememberSaveable(o.id) { mutableStateOf<String?>(null) }
    val montantChoisi = when (choixMontant.value) {
        ChoixMontant.PLAN -> montantPlan
        // PLUS and MOINS fall back to the plan amount when montantsUnPeu gives nothing. Their
        // options are hidden in that case, so this fallback only covers a leftover saved choice.
        ChoixMontant.PLUS -> nuance?.first ?: montantPlan
        ChoixMontant.MOINS -> nuance?.second ?: montantPlan
        // An empty or cleared field counts as 0, which keeps the preview hidden and the button
        // inactive.
        ChoixMontant.AUTRE -> montantDecompte.value
    }
    val zone = TimeZone.currentSystemDefault()
    // The preview is recomputed only when the objective, the payments, the chosen amount or the
    // date change. It is null for zero, so the card below disappears.
    val apercu = remember(o, fiche.versements, montantChoisi, aujourdhui) {
        if (montantChoisi > 0L) Epargne.apresVersement(o, fiche.versements, montantChoisi, aujourdhui, zone) else null
    }

    // Without imePadding the keyboard would cover the amount field and the bottom bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(couleurs.surface)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
    ) {
        EnteteRetour("J'ai épargné", surRetour)
        // weight(1f) leaves room for BasDePage, which stays pinned below the scrolling content.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 6.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SceneEpargne(Illustration.EPARGNE, 210.dp)
            SurtitreEpargne(o.nom.uppercase())
            if (reponse == null) {
                TitreEpargne("Combien as-tu épargné ?")
                // listOfNotNull drops the options whose amount is missing. MOINS can be absent
                // while PLUS is offered, because nuance.second is checked separately.
                val choixOfferts = listOfNotNull(
                    OptionDeroulante(
                        ChoixMontant.PLAN, "Le montant du plan",
                        complementAuMontant = formatMontant(montantPlan, devise),
                    ),
                    nuance?.let {
                        OptionDeroulante(
                            ChoixMontant.PLUS, "Un peu plus",
                            complementAuMontant = formatMontant(it.first, devise),
                        )
                    },
                    nuance?.second?.let {
                        OptionDeroulante(
                            ChoixMontant.MOINS, "Un peu moins",
                            complementAuMontant = formatMontant(it, devise),
                        )
                    },
                    OptionDeroulante(
                        ChoixMontant.AUTRE, "Un autre montant", complementAuMontant = "Je le tape",
                    ),
                )
                ListeDeroulante(
                    options = choixOfferts,
                    selection = choixMontant.value,
                    surChoisir = remember(choixMontant) { { choix: ChoixMontant -> choixMontant.value = choix } },
                    etiquette = "Combien ?",
                )
                // The typed amount is saveable state, so it is still there when the user switches
                // away from "Un autre montant" and back.
                if (choixMontant.value == ChoixMontant.AUTRE) {
                    // A zero amount shows as an empty field rather than "0". Keeping nine digits
                    // bounds the value below one billion: pasting "12 345 678 901" keeps
                    // "123456789".
                    ChampSaisie(
                        etiquette = "Le montant",
                        valeur = if (montantDecompte.value == 0L) "" else montantDecompte.value.toString(),
                        surChangement = remember(montantDecompte) {
                            { brut: String ->
                                // Seuls les chiffres comptent, au plus neuf.
                                montantDecompte.value = brut.filter { it.isDigit() }.take(9).toLongOrNull() ?: 0L
                            }
                        },
                        suffixe = devise.symbole,
                        clavierNumerique = true,
                        visualTransformationDeSaisie = separerMilliers,
                    )
                }
                // La carte douce n'apparaît que pour un montant positif.
                if (apercu != null) {
                    CarteDouce {
                        Text(
                            text = buildAnnotatedString {
                                append("Après ce versement, ton ${o.nom} est à ")
                                withStyle(SpanStyle(color = couleurs.sucre, fontWeight = FontWeight.Bold)) {
                                    append("${apercu.pourcent} %")
                                }
                                append(".")
                            },
                            color = couleurs.encre, fontSize = 14.sp, lineHeight = 20.sp,
                        )
                        Text(
                            text = "Reste ${formatMontant(apercu.reste, devise)}.",
                            color = couleurs.attenue, fontSize = 12.sp, lineHeight = 16.sp,
                        )
                        if (apercu.percentileUtilisateur != null) {
                            Text(
                                buildAnnotatedString {
                                    // With no milestone for the month, the percentile sentence is
                                    // shown. Otherwise the moon line replaces it.
                                    when (val jalon = jalonDuMois(fiche.versements, apercu.pourcent)) {
                                        null -> append("Tu as fait mieux que ${apercu.percentileUtilisateur} épargnant${accord("a", apercu.percentileUtilisateur)} sur 100 au même point.")
                                        else -> {
                                            // The "lune" id must match a key in the map built by
                                            // jalonLunaireInline. "🌕" is only the alternate text
                                            // used when that content is missing.
                                            appendInlineContent("lune", "🌕")
                                            // This local nuance shadows the amount pair of the
                                            // same name declared above.
                                            val nuance = couleurs.teinteLune(jalon.lune)
                                            append(" Taille de la pleine lune · il te reste à ${nuance.nomFr.replaceFirstChar(Char::uppercase)}")
                                        }
                                    }
                                },
                                color = couleurs.attenue, fontSize = 12.sp, lineHeight = 16.sp,
                                inlineContent = mapOf(jalonLunaireInline(couleurs, 18.sp)),
                            )
                        }
                    }
                }
            } else {
                // Once a reply exists, the amount choices are replaced by the reply card. The
                // bottom button then only goes back.
                CarteReponse(
                    reponse,
                    fiche,
                    devise,
                    texteReponse.value,
                    remember(texteReponse, surBaisser) {
                        { texte: String, montant: Long? ->
                            texteReponse.value = texte
                            // The text is stored first so it survives recomposition. surBaisser is
                            // called only when the reply carries an amount.
                            if (montant != null) surBaisser(montant)
                        }
                    },
                )
            }
        }
        BasDePage {
            // Le bouton reste inactif tant qu'aucun montant positif n'est choisi.
            if (reponse == null) {
                val libelleVerser = when {
                    montantChoisi > 0L -> "J'ai épargné ${formatMontant(montantChoisi, devise)}"
                    else -> "J'ai épargné"
                }
                // The click handler is remembered per amount, so it always sends the amount
                // currently shown on the label. It checks for a positive amount again, in addition
                // to the inactive state.
                BoutonPrincipal(
                    libelle = libelleVerser,
                    actif = montantChoisi > 0L,
                    surClic = remember(montantChoisi, surVerser) { { if (montantChoisi > 0L) surVerser(montantChoisi) } },
                )
                Text(
                    text = "Gézé note ton épargne, c'est tout : tes comptes ne bougent pas.",
                    color = couleurs.attenue,
                    fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 16.sp,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                BoutonPrincipal("C'est noté", surClic = surRetour)
            }
        }
    }
}
