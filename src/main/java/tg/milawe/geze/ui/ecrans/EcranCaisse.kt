/*
 * Renders the day's cash drawer screen: a title banner, the operator on duty, the drawer's state,
 * and a tab bar laid over the bottom. The layout first branches on whether a service exists, then
 * on whether a count has been entered. The expected total only appears once comptee is non-null.
 * Every business action leaves through the caller's callbacks. The only local state is which
 * amount sheet is open (feuille) and whether the closing confirmation is shown. Each sheet is the
 * same digit-only bottom sheet, and validating hands its Long to surOuvrir, surCompter or
 * surCorrigerFond before clearing feuille.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import tg.milawe.geze.ui.theme.GezeColors
import androidx.compose.foundation.clickable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import java.util.Locale
import kotlin.math.absoluteValue
import tg.milawe.geze.domain.EtatEcart
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.ui.draw.shadow
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.foundation.layout.imePadding
import androidx.compose.ui.focus.focusRequester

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
    // feuille names the amount sheet currently shown, with null meaning none. It is set by the
    // buttons and by the drawer summary, and cleared by every validate, secondary or dismiss path
    // in the when at the end of this function.
    val couleurs = GezeTheme.couleurs
    var feuille by remember { mutableStateOf<FeuilleCaisse?>(null) }
    var clotureDemandee by remember { mutableStateOf(false) }
    // Keyed on comptee, so entering or redoing a count collapses any pending closing confirmation.
    // The user has to ask again after seeing the new gap.
    LaunchedEffect(comptee) { clotureDemandee = false }

    val defil = rememberScrollState()
    // Runs each time the confirmation flag flips, but only scrolls when it becomes true. Waiting
    // one frame lets the newly added warning and button be laid out first, so maxValue already
    // includes their height when the scroll targets the bottom.
    LaunchedEffect(clotureDemandee) {
        if (!clotureDemandee) return@LaunchedEffect
        withFrameNanos { }
        defil.animateScrollTo(defil.maxValue)
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(couleurs.fond)
            .navigationBarsPadding(),
    ) {
        // The banner stays fixed at the top while the column below it scrolls with defil, the same
        // state the confirmation effect animates.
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
                    // The avatar shows the first letter of the name in upper case. An empty name
                    // yields an empty circle rather than an error, because take(1) on an empty
                    // string returns an empty string.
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
                                // A value of 0 or below is treated as having no known start time,
                                // so the "Depuis" line is omitted.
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
                    // A null service means the drawer has not been opened yet, so only the
                    // explanation card and possibly the opening button are shown.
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
                        // Opening also requires someone in post. With peutCompter true but enPoste
                        // null, no opening button appears.
                        if (peutCompter && enPoste != null) {
                            BoutonOr("Poser le fond d'ouverture") { feuille = FeuilleCaisse.OUVERTURE }
                        }
                    }
                    else -> {
                        // Le relevé du tiroir ouvert.
                        Carte(elevation = 4.dp) {
                            // The summary only ever passes CORRECTION back through this lambda,
                            // and only when fondCorrigible is true.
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
                            // A positive result means more counted than expected. For example,
                            // comptee 48000 with attendue 50000 gives -2000. A null attendue is
                            // treated as 0, so the gap then equals the counted amount.
                            val ecart = comptee - (attendue ?: 0L)
                            Carte(elevation = 16.dp) {
                                Column {
                                    LigneReleve("Compté dans le tiroir", formatMontant(comptee, devise))
                                    Spacer(Modifier.height(6.dp))
                                    // Displayed with the same null-to-zero fallback as the gap
                                    // computation, so the three figures on the card stay
                                    // consistent.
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
                            // Recounting reopens the same counting sheet. A new value changes
                            // comptee, which also resets the closing confirmation.
                            if (peutCompter) {
                                BoutonContour("Recompter") { feuille = FeuilleCaisse.COMPTAGE }
                                Spacer(Modifier.height(8.dp))
                            }
                            // Handing over is offered whatever peutCompter says, unlike counting
                            // and recounting.
                            BoutonOr("Passer la main au caissier suivant", surPasserLaMain)
                            Spacer(Modifier.height(8.dp))
                            // Toggles rather than sets, so a second tap hides the confirmation
                            // again. Closing itself only happens through the button shown below.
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
                                // This is the only path to surCloturer. It takes two taps: one to
                                // reveal the warning, one here.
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

                // Leaves empty space under the last card so it can scroll clear of the tab bar,
                // which is drawn over the bottom of the enclosing Box.
                Spacer(Modifier.height(120.dp))
            }
        }

        // Aligned at the bottom of the Box, so it overlays the scrolling column instead of taking
        // space from it.
        BarreOnglets(onglets, Onglet.CAISSE, nbDettes, surOnglet, surNouvelle, Modifier.align(Alignment.BottomCenter))
    }

    // The sheet lives outside the Box, so it is composed only while feuille is non-null. Removing
    // it discards the typed text, and each opening starts with an empty field.
    when (val f = feuille) {
        FeuilleCaisse.OUVERTURE -> FeuilleMontantCaisse(
            titre = "Fond d'ouverture",
            aide = "Ce que vous recevez en main pour commencer.",
            devise = devise,
            surValider = { surOuvrir(it); feuille = null },
            surFermer = { feuille = null },
        )
        FeuilleCaisse.COMPTAGE -> FeuilleMontantCaisse(
            titre = "Compter la caisse",
            aide = "Comptez les billets et les pièces du tiroir, puis tapez le total.",
            devise = devise,
            surValider = { surCompter(it); feuille = null },
            surFermer = { feuille = null },
        )
        // No sheet is open. The else branch below covers every other value, including CORRECTION,
        // and is the only sheet offering a secondary action.
        null -> Unit
        else -> FeuilleMontantCaisse(
            titre = "Corriger le fond",
            aide = "Rien n'est encore passé par le tiroir : le fond peut encore changer. " +
                "Dès la première vente, il devient le point de départ du calcul et ne bouge plus.",
            devise = devise,
            surValider = { surCorrigerFond(it); feuille = null },
            surFermer = { feuille = null },
            libelleSecondaire = "Annuler l'ouverture",
            surSecondaire = { surAnnulerOuverture(); feuille = null },
        )
    }
}

/**
 * Draws three movement lines. When taille is true, the opening line gets a subtitle ending in
 * "Corriger" and a tap handler that writes CORRECTION into _state. A null mouvements shows zero
 * counts and zero amounts rather than hiding the lines.
 */
@Composable
private fun ContenuCaisse(
    caisse: ServiceCaisse,
    taille: Boolean,
    couleurs: GezeColors,
    mouvements: Caisse.MouvementsCaisse?,
    devise: Devise,
    _state: MutableState<FeuilleCaisse>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        LigneMouvement(
            "Fond d'ouverture",
            if (taille) "Reçu à l'ouverture · ${heureDe(caisse.ouvertLe)} · Corriger" else "Reçu à l'ouverture · ${heureDe(caisse.ouvertLe)}",
            formatMontant(caisse.fondOuverture, devise),
            couleurs.encre,
            // Only a correctable opening amount opens the correction sheet when tapped.
            if (taille) remember { { _state.value = FeuilleCaisse.CORRECTION } } else null,
        )
        // With mouvements null, the count falls back to 0 and pluriel renders it in the singular,
        // for example "0 encaissement".
        LigneMouvement(
            "Entré dans le tiroir",
            pluriel(mouvements?.nbEntrees ?: 0, "encaissement"),
            formatMontant(mouvements?.entrees ?: 0L, devise),
            couleurs.entree,
        )
        LigneMouvement(
            "Sorti du tiroir",
            pluriel(mouvements?.nbSorties ?: 0, "sortie"),
            "−" + formatMontant(mouvements?.sorties ?: 0L, devise),
            couleurs.sortie,
        )
    }
}

/**
 * Shared card frame. The shadow comes before the clip so it is drawn outside the rounded shape
 * instead of being clipped away. The border comes after the background so it paints over it, and
 * the padding comes last so it only insets the content.
 */
@Composable
private fun Carte(
    padding: Dp = 14.dp,
    elevation: Dp = 0.dp,
    contenu: @Composable () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Box(
        Modifier.fillMaxWidth()
            .shadow(elevation, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(14.dp))
            .padding(padding),
    ) { contenu() }
}

/**
 * Le relevé du tiroir ouvert : l'heure d'ouverture, le fond (corrigible tant que rien n'est passé)
 * et ce qui est entré et sorti depuis. Le total attendu n'y figure pas : on compte à blanc.
 */
@Composable
private fun ReleveTiroir(
    fondCorrigible: Boolean,
    service: ServiceCaisse,
    devise: Devise,
    couleurs: GezeColors,
    mouvements: Caisse.MouvementsCaisse?,
    ouvrirFeuille: (FeuilleCaisse) -> Unit,
) {
    // Rows are separated by a fixed 10 dp gap instead of explicit spacers.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "Tiroir ouvert à ${heureDe(service.ouvertLe)}",
            color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
        )
        // The subtitle and the tap handler follow the same flag. A correctable opening amount says
        // it can be tapped; a fixed one says it is the baseline of the calculation.
        LigneMouvement(
            "Fond d'ouverture",
            if (fondCorrigible) "Toucher pour corriger" else "Point de départ du calcul",
            formatMontant(service.fondOuverture, devise),
            couleurs.encre,
            surClic = if (fondCorrigible) ({ ouvrirFeuille(FeuilleCaisse.CORRECTION) }) else null,
        )
        // When no movement data is available, the entry and exit lines are omitted entirely, not
        // shown as zero.
        if (mouvements != null) {
            LigneMouvement(
                "Entrées", pluriel(mouvements.nbEntrees, "opération"),
                "+ ${formatMontant(mouvements.entrees, devise)}", couleurs.entree,
            )
            LigneMouvement(
                "Sorties", pluriel(mouvements.nbSorties, "opération"),
                "− ${formatMontant(mouvements.sorties, devise)}", couleurs.sortie,
            )
        }
    }
}

/**
 * A two-column row: title and subtitle on the left, amount on the right in the colour given by the
 * caller. The amount text is preformatted, sign included.
 */
@Composable
private fun LigneMouvement(titre: String, sousTitre: String, montant: String, couleur: androidx.compose.ui.graphics.Color, surClic: (() -> Unit)? = null) {
    val c = GezeTheme.couleurs
    // La ligne ne devient cliquable que lorsqu'une action de correction est fournie.
    val clicModifier = if (surClic != null) Modifier
        .clip(RoundedCornerShape(10.dp))
        .clickable(onClickLabel = "Corriger le fond d'ouverture", onClick = surClic)
    else Modifier
    // The optional click modifier sits before the padding, so the whole padded row is the touch
    // area and the ripple follows the rounded clip.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(clicModifier)
            .padding(horizontal = 10.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight makes the text column take all the width the amount leaves free, which keeps
        // the amount pinned to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(titre, color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text(sousTitre, color = c.attenue, fontSize = 12.sp)
        }
        Text(montant, color = couleur, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun LigneReleve(titre: String, montant: String) {
    val c = GezeTheme.couleurs
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(titre, color = c.attenue, fontSize = 13.sp)
        Text(montant, color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The label and colour come from Caisse.etatEcart. With no gap only the label is shown; otherwise
 * the label is followed by the absolute amount. For example, -2000 displays formatMontant(2000,
 * devise), and the direction of the gap comes from the label alone.
 */
@Composable
private fun PiluleEcart(montant: Long, devise: Devise) {
    val couleurs = GezeTheme.couleurs
    val etat = Caisse.etatEcart(montant)
    val (libelle, couleur) = when (etat) {
        EtatEcart.AUCUN -> "AUCUN ÉCART" to couleurs.entree
        EtatEcart.MANQUE -> "MANQUE" to couleurs.sortie
        EtatEcart.EXCEDENT -> "EXCÉDENT" to couleurs.entree
    }
    val texte = if (etat == EtatEcart.AUCUN) {
        libelle
    } else {
        "$libelle ${formatMontant(montant.absoluteValue, devise)}"
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(couleur.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 5.dp)
            // Description vocale : le libellé et le montant, en minuscules.
            .semantics {
                // Locale.ROOT makes the lowering independent of the device language, so accented
                // capitals such as É map the same way everywhere.
                contentDescription = "Écart : ${texte.lowercase(Locale.ROOT)}"
            },
    ) {
        Text(
            text = texte,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            color = couleur,
        )
    }
}

@Composable
private fun BoutonOr(
    texte: String,
    onClick: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // In a dark theme the gold colour fills the button and the text takes the background colour.
    // Otherwise the fill is the ink colour with white text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (couleurs.sombre) couleurs.or else couleurs.encre)
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texte,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = if (couleurs.sombre) couleurs.fond else Color.White,
        )
    }
}

@Composable
private fun BoutonContour(texte: String, onClick: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // Same shape and height as the filled button, but with a border on the surface colour, used
    // for secondary actions on this screen.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(14.dp))
            .background(couleurs.surface)
            .clickable(onClick = onClick)
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(texte, color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Adds an "s" only when n is above 1. For example, pluriel(3, "opération") gives "3 opérations",
 * while 0 and 1 stay singular, as in "0 sortie".
 */
private fun pluriel(n: Int, mot: String) = if (n > 1) "$n ${mot}s" else "$n $mot"

/**
 * Feuille pour saisir un montant dans la devise courante.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FeuilleMontantCaisse(
    titre: String,
    aide: String,
    devise: Devise,
    surValider: (Long) -> Unit,
    surFermer: () -> Unit,
    libelleSecondaire: String? = null,
    surSecondaire: (() -> Unit)? = null,
) {
    // Collects an amount as digit text and parses it into v. An empty field gives null, which
    // keeps the validate button disabled. Because the content caps input at 12 digits,
    // toLongOrNull cannot overflow here.
    val couleurs = GezeTheme.couleurs
    // Skipping the partially expanded state makes the sheet open straight to its full height, with
    // the field visible.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val montant = remember { mutableStateOf("") }
    val v = montant.value.toLongOrNull()
    val champ = remember { FocusRequester() }
    // Read during composition, so the effect below is relaunched whenever visibility changes, and
    // it only requests focus on the transition to visible.
    val ouverte = sheetState.isVisible
    // Focus the amount field once the sheet is shown
    LaunchedEffect(ouverte) { if (sheetState.isVisible) champ.requestFocus() }

    // Dismissing by swipe or by tapping the scrim calls surFermer, which in this screen sets
    // feuille to null and removes the sheet.
    ModalBottomSheet(onDismissRequest = surFermer, sheetState = sheetState, containerColor = couleurs.surface) {
        feuilleMontantCaisseContent(
            couleurs, titre, aide, v, devise, libelleSecondaire, surSecondaire, surValider, champ, montant,
        )
    }
}

// Content of the bottom sheet where a cash amount is entered and validated,
// with an optional secondary action.
@Composable
private fun feuilleMontantCaisseContent(
    colors: GezeColors,
    titre: String,
    sousTitre: String,
    montant: Long?,
    devise: Devise,
    libelleSecondaire: String?,
    onSecondaire: (() -> Unit)?,
    onValider: (Long) -> Unit,
    requester: FocusRequester,
    state: MutableState<String>,
) {
    // texte re-reads the shared state each time it is called. The setter below strips everything
    // but digits, so a pasted "12 500" becomes "12500", and a thirteenth digit is dropped.
    val texte = { state.value }
    // Keeps only digits, at most 12 of them.
    val set = remember { { neuf: String -> state.value = neuf.filter { it.isDigit() }.take(12) } }

    // imePadding pushes the content above the soft keyboard, and the vertical scroll keeps the
    // buttons reachable when the keyboard leaves little room.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(titre, color = colors.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Spacer(Modifier.height(4.dp))
        Text(sousTitre, color = colors.attenue, fontSize = 13.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(14.dp))

        // Large editable amount field.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The field shows the raw digit string. The formatted reading in the currency appears
            // under it only once the text parses.
            androidx.compose.foundation.text.BasicTextField(
                value = texte(),
                onValueChange = set,
                modifier = Modifier.fillMaxWidth().focusRequester(requester),
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = colors.encre,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                ),
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Number,
                ),
                singleLine = true,
            )
        }
        // An empty field shows no preview. "0" parses to 0 and is previewed and accepted like any
        // other amount.
        if (montant != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                formatMontant(montant, devise),
                color = colors.attenue,
                fontSize = 13.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
        Spacer(Modifier.height(16.dp))

        // Drives both the look and the enabled state of the button. The click passes the already
        // parsed Long, so the callback never receives null.
        val valide = montant != null
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(
                    when {
                        // A disabled button takes the line colour, and its label, further down,
                        // takes the muted text colour.
                        !valide -> colors.ligne
                        colors.sombre -> colors.or
                        else -> colors.encre
                    },
                )
                .clickable(enabled = valide) { montant?.let(onValider) }
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "Valider",
                color = when {
                    !valide -> colors.attenue
                    colors.sombre -> colors.fond
                    else -> Color.White
                },
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Shown only when both the label and the action are supplied. On this screen only the fund
        // correction sheet passes them, to cancel the opening.
        if (libelleSecondaire != null && onSecondaire != null) {
            Spacer(Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .clickable { onSecondaire() }
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(libelleSecondaire, color = colors.sortie, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
