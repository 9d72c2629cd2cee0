package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Onglet
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.heureDe
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BarreOnglets
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La caisse du jour.
 *
 * Le sens de l'écran : le tiroir se compte **à blanc**. On compte, puis
 * seulement on compare — le montant attendu n'est montré qu'**après** le
 * comptage, jamais avant.
 */
@Composable
fun EcranCaisse(
    enPoste: Operateur?,
    posteDepuis: Long,
    service: ServiceCaisse?,
    mouvements: Caisse.MouvementsCaisse?,
    comptee: Long?,
    attendue: Long?,
    /** Vrai si l'on peut ouvrir ou compter le tiroir. */
    peutCompter: Boolean,
    devise: Devise,
    nbDettes: Int,
    onglets: List<Onglet>,
    surOnglet: (Onglet) -> Unit,
    surNouvelle: () -> Unit,
    surOuvrir: (Long) -> Unit,
    /** Vrai si le fond peut encore être corrigé. */
    fondCorrigible: Boolean,
    surCorrigerFond: (Long) -> Unit,
    /** Annule l'ouverture du tiroir. */
    surAnnulerOuverture: () -> Unit,
    surCompter: (Long) -> Unit,
    surPasserLaMain: () -> Unit,
    surCloturer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // A null value means no sheet is open.
    var feuille by remember { mutableStateOf<FeuilleCaisse?>(null) }
    var clotureDemandee by remember { mutableStateOf(false) }
    // Any new count, including a recount or a reset to null, folds the closing confirmation away.
    // This stops an old "Oui, fermer le comptoir" from staying open under figures it was never
    // shown with.
    LaunchedEffect(comptee) { clotureDemandee = false }

    val defil = rememberScrollState()
    // Once closing is requested, scroll to the bottom so the confirmation text and its button come
    // into view. The effect also restarts when the flag drops back to false, and the early return
    // keeps that case from scrolling.
    LaunchedEffect(clotureDemandee) {
        if (!clotureDemandee) return@LaunchedEffect
        // Wait one frame so the confirmation is laid out before reading maxValue. Read too early,
        // maxValue still has the old height and the new button stays below the fold.
        withFrameNanos { }
        defil.animateScrollTo(defil.maxValue)
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(couleurs.fond)
            .navigationBarsPadding(),
    ) {
        Column(Modifier.fillMaxSize()) {
            Bandeau {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Ma caisse",
                        color = couleurs.carteInk,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif,
                    )
                    Spacer(Modifier.height(12.dp))
                }
            }

            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(defil)
                    .padding(horizontal = 16.dp),
            ) {
                Spacer(Modifier.height(14.dp))

                // Le poste : qui tient le tiroir, et depuis quand.
                if (enPoste != null) {
                    Carte {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier.size(40.dp).clip(CircleShape).background(couleurs.or.copy(alpha = 0.15f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    enPoste.nom.take(1).uppercase(),
                                    color = couleurs.or,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            Spacer(Modifier.width(12.dp))
                            Column {
                                Text(
                                    "${enPoste.nom} · en poste",
                                    color = couleurs.encre,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                // A start time of zero or less is treated as unknown, and the line
                                // is left out.
                                if (posteDepuis > 0) {
                                    Text("Depuis ${heureDe(posteDepuis)}", color = couleurs.attenue, fontSize = 12.sp)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // Le tiroir : ouvert, ou à ouvrir.
                when {
                    service == null -> {
                        Carte(elevation = 20.dp) {
                            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    "Le tiroir n'est pas encore ouvert",
                                    color = couleurs.encre,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                )
                                Spacer(Modifier.height(6.dp))
                                Text(
                                    "Tapez le fond que vous recevez en main — c'est votre point de départ. " +
                                        "À la fin, on compte, et l'écart se voit tout de suite.",
                                    color = couleurs.encre2,
                                    fontSize = 13.sp,
                                    lineHeight = 19.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                        Spacer(Modifier.height(14.dp))
                        // The opening button needs both the right to count and someone on shift.
                        // Without them the card explains but offers no action.
                        if (peutCompter && enPoste != null) {
                            BoutonOr("Poser le fond d'ouverture") { feuille = FeuilleCaisse.OUVERTURE }
                        }
                    }
                    else -> {
                        // Le relevé du tiroir ouvert.
                        Carte(elevation = 4.dp) {
                            // ReleveTiroir gets fondCorrigible and may set feuille through this
                            // lambda to open a sheet.
                            ReleveTiroir(fondCorrigible, service, devise, couleurs, mouvements) { feuille = it }
                        }

                        Spacer(Modifier.height(14.dp))

                        // Le cœur de l'écran : compter, puis comparer.
                        if (comptee == null) {
                            Carte(elevation = 20.dp) {
                                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        "Comptez d'abord, comparez après",
                                        color = couleurs.encre,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    Spacer(Modifier.height(6.dp))
                                    Text(
                                        "Le total attendu n'apparaît qu'une fois votre comptage saisi. " +
                                            "Un chiffre affiché avant, c'est un chiffre qu'on recopie — " +
                                            "le comptage ne prouverait plus rien.",
                                        color = couleurs.encre2,
                                        fontSize = 13.sp,
                                        lineHeight = 19.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }
                            Spacer(Modifier.height(14.dp))
                            if (peutCompter) {
                                BoutonOr("Compter le tiroir") { feuille = FeuilleCaisse.COMPTAGE }
                            }
                        } else {
                            // A missing expected total counts as zero, so the gap then equals the
                            // counted amount. Example: 12 500 counted against 13 000 expected
                            // gives -500. A positive gap means more in the drawer than expected.
                            val ecart = comptee - (attendue ?: 0L)
                            Carte(elevation = 16.dp) {
                                Column {
                                    LigneReleve("Compté dans le tiroir", formatMontant(comptee, devise))
                                    Spacer(Modifier.height(6.dp))
                                    LigneReleve("Attendu", formatMontant(attendue ?: 0L, devise))
                                    Spacer(Modifier.height(10.dp))
                                    Box(Modifier.fillMaxWidth().height(1.dp).background(couleurs.ligne))
                                    Spacer(Modifier.height(10.dp))
                                    Row(
                                        Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text("Écart", color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                                        PiluleEcart(ecart, devise)
                                    }
                                }
                            }
                            Spacer(Modifier.height(14.dp))
                            // Recounting reopens the same count sheet. The new value replaces
                            // comptee, and the closing warning collapses.
                            BoutonContour("Recompter") { feuille = FeuilleCaisse.COMPTAGE }
                            Spacer(Modifier.height(8.dp))
                            BoutonOr("Passer la main au caissier suivant", surPasserLaMain)
                            Spacer(Modifier.height(8.dp))
                            // This only toggles the warning, and a second tap hides it again. The
                            // day closes only through the confirm button under the warning.
                            BoutonContour("Clôturer la journée") { clotureDemandee = !clotureDemandee }
                            if (clotureDemandee) {
                                Spacer(Modifier.height(10.dp))
                                Text(
                                    "Le créneau se ferme, et le comptoir avec : personne ne vend plus " +
                                        "sans retaper un code. En fin de journée seulement — pour souffler, " +
                                        "passez la main.",
                                    color = couleurs.sortie,
                                    fontSize = 12.sp,
                                    lineHeight = 17.sp,
                                )
                                Spacer(Modifier.height(10.dp))
                                BoutonContour("Oui, fermer le comptoir", surCloturer)
                            }
                        }

                        Spacer(Modifier.height(14.dp))
                        Text(
                            "L'écart n'est pas une faute, c'est une ligne. Il s'écrit, daté et à votre nom — " +
                                "jamais corrigé en silence, sinon plus personne ne croit la caisse. " +
                                "Le solde, lui, ne bouge pas : un écart se règle avec le patron.",
                            color = couleurs.attenue,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                        )
                    }
                }

                // The tab bar is drawn over this column at the bottom of the Box. This trailing
                // space lets the last buttons scroll clear of it.
                Spacer(Modifier.height(120.dp))
            }
        }

        // Declared after the Column, so it is drawn above the scrolling content.
        BarreOnglets(onglets, Onglet.CAISSE, nbDettes, surOnglet, surNouvelle, Modifier.align(Alignment.BottomCenter))
    }

    // The sheet is composed outside the Box, over the whole screen. Each validation runs its
    // callback first, then clears feuille, which closes the sheet. Closing without validating
    // calls nothing.
    when (val f = feuille) {
        FeuilleCaisse.OUVERTURE -> FeuilleMontantCaisse(
            titre = "Fond d'ouverture",
            aide = "Ce que vous recevez en main pour commencer.",
            devise = devise,
            onValider = { surOuvrir(it); feuille = null },
            onFermer = { feuille = null },
        )
        FeuilleCaisse.COMPTAGE -> FeuilleMontantCaisse(
            titre = "Compter la caisse",
            aide = "Comptez les billets et les pièces du tiroir, puis tapez le total.",
            devise = devise,
            onValider = { surCompter(it); feuille = null },
            onFermer = { feuille = null },
        )
        null -> Unit
        else -> FeuilleMontantCaisse(
            titre = "Corriger le fond",
            aide = "Rien n'est encore passé par le tiroir : le fond peut encore changer. " +
                "Dès la première vente, il devient le point de départ du calcul et ne bouge plus.",
            devise = devise,
            onValider = { surCorrigerFond(it); feuille = null },
            onFermer = { feuille = null },
            texteAnnuler = "Annuler l'ouverture",
            onAnnuler = { surAnnulerOuverture(); feuille = null },
        )
    }
}
