/*
 * Builds the Compose sales screen: a cart of draft lines, a search field and barcode scans that
 * add articles, a number pad for quantities, prices, discounts and new articles, and bottom sheets
 * to choose a client and take payment. EcranVente keeps only short-lived screen state in remember
 * slots: which pad target is open, which sheet is open, the pending unknown barcode and the
 * clear-cart prompt. The cart itself comes in as DraftVente and FeuilleVenteEtat, and edits leave
 * through the sur… callbacks, so the screen shows whatever the caller feeds back. The payment
 * sheet can hand off to the client sheets, and apresClient reopens payment once a client is
 * chosen, created or the sheet is dismissed. An unknown scanned code waits in codeScanne until a
 * name is typed and a price confirmed, then travels with surAjouterNouveau and is cleared.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.RefusVente
import tg.milawe.geze.domain.SuggestionArticle
import tg.milawe.geze.ui.DraftVente
import tg.milawe.geze.ui.FeuilleVenteEtat
import tg.milawe.geze.ui.LigneRetiree
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.GarderEcranAllume
import tg.milawe.geze.ui.composants.IcCodeBarres
import tg.milawe.geze.ui.composants.IcCodeBarresRafale
import tg.milawe.geze.ui.composants.IcEffacer
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.rememberTactile
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.runtime.MutableState
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.remiseDepuisPourcent
import tg.milawe.geze.domain.LigneBrouillon
import tg.milawe.geze.ui.composants.Tactile
import androidx.compose.ui.window.Dialog
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.ui.composants.IcCategorie
import tg.milawe.geze.ui.composants.IcHistorique
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.snapshotFlow
import tg.milawe.geze.ui.composants.IcPlus
import kotlinx.coroutines.flow.first
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import tg.milawe.geze.ui.theme.GezeColors
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.ui.ClientVente
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.Badge
import tg.milawe.geze.ui.composants.IcPersonne
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardType
import tg.milawe.geze.ui.composants.Segment
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import tg.milawe.geze.domain.Encaissement
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.ui.composants.DialogueDate
import androidx.compose.foundation.horizontalScroll
import tg.milawe.geze.domain.Echeances
import tg.milawe.geze.ui.libelleDateCourt
import tg.milawe.geze.ui.composants.IcCalendrier
import tg.milawe.geze.domain.maintenant

/**
 * Colour used only by ViderLeComptoir for the clear-cart confirmation: the "Tout vider ?" text and
 * the "Oui" chip's text and border use it instead of a theme colour, so they look the same in
 * light and dark themes.
 */
private val SORTIE_ALERTE = Color(0xFFB0523B)

/**
 * Turns a sale refusal reason into the French sentence shown to the seller. The when is used as an
 * expression with no else branch, so a new RefusVente value will not compile until it gets its own
 * message here.
 */
fun libelleRefus(raison: RefusVente): String =
    when (raison) {
        RefusVente.SANS_LIGNE -> "Ajoutez au moins un article."
        RefusVente.DESIGNATION_VIDE -> "Une ligne n'a pas de désignation."
        RefusVente.QUANTITE_INVALIDE -> "Une ligne est à zéro article."
        RefusVente.PRIX_INVALIDE -> "Un prix n'est pas valable."
        RefusVente.REMISE_TROP_GRANDE -> "La remise dépasse le total de la vente."
        RefusVente.ENCAISSE_TROP_GRAND -> "Le montant reçu dépasse le total."
        RefusVente.CREDIT_SANS_CLIENT -> "Choisissez un client pour le crédit."
        RefusVente.ECHEANCE_SANS_CREDIT -> "Tout est réglé : il n'y a pas d'échéance à poser."
        RefusVente.CREDIT_SANS_DROIT -> "Vous ne pouvez pas faire crédit. Encaissez le total."
        RefusVente.ESSAI_TERMINE -> "Vos 50 ventes d'essai sont faites. Votre numéro est dans Réglages."
        RefusVente.NON_COUVERTE -> "Licence Boutique expirée : vos ventes passées restent là."
        // Refusals about the shop's online backup and about this phone's place in the shop are
        // wrapped onto a second line only because the messages are long; they are plain strings
        // like the others.
        RefusVente.PLACE_ARRETEE ->
            "La sauvegarde en ligne de la boutique est arrêtée : ce téléphone ne peut plus vendre."
        RefusVente.PLACE_RETIREE ->
            "Ce téléphone n'a plus sa place dans la boutique : scannez de nouveau le QR du patron."
    }

/**
 * L'écran de vente : le panier, la recherche et le scan d'articles, puis l'encaissement.
 */
@Composable
fun EcranVente(
    draft: DraftVente,
    etat: FeuilleVenteEtat,
    garderArticle: Boolean,
    peutGererArticle: Boolean = true,
    peutGererClient: Boolean = true,
    peutRemise: Boolean = true,
    peutCredit: Boolean = true,
    refusLicence: RefusVente? = null,
    enCours: Boolean,
    retourTactile: Boolean,
    reprise: Long? = null,
    surRepriseVue: () -> Unit = {},
    retire: LigneRetiree? = null,
    surAnnulerRetrait: () -> Unit = {},
    surRetraitOublie: () -> Unit = {},
    surRecherche: (String) -> Unit,
    surAjouterSuggestion: (SuggestionArticle) -> Unit,
    surAjouterNouveau: (
        designation: String,
        prixCentimes: Long?,
        detail: Boolean,
        code: String?,
    ) -> Unit,
    surScanner: ((String) -> Unit) -> Unit,
    chercherParCode: (String) -> SuggestionArticle?,
    surPlus: (Int) -> Unit,
    surMoins: (Int) -> Unit,
    surQuantite: (Int, Int) -> Unit,
    surPrix: (Int, Long) -> Unit,
    surRemise: (Long) -> Unit,
    surRemisePourcent: (Int) -> Unit,
    surRayon: (String?) -> Unit,
    surVider: () -> Unit,
    surClient: (String?, String?) -> Unit,
    surCreerClient: (nom: String, telephone: String?) -> Unit,
    surChoisirContact: (((nom: String?, telephone: String?) -> Unit) -> Unit)? = null,
    surModeEncaisser: (Boolean) -> Unit,
    surEncaisse: (String) -> Unit,
    surEcheance: (LocalDate?) -> Unit,
    surRappelVeille: (Boolean) -> Unit,
    surValider: () -> Unit,
    surRetour: () -> Unit,
) {
    // The colour palette and currency are read once per composition and handed down to every
    // child, so the whole screen follows the theme and the currency of etat at the same moment.
    val couleurs = GezeTheme.couleurs
    val devise = etat.devise
    val tactile = rememberTactile(retourTactile)
    GarderEcranAllume()

    /** Code scanné inconnu du catalogue, en attente d'un nom. */
    var codeScanne by remember { mutableStateOf<String?>(null) }
    // Shared add path for lists, grid tiles and scans: it plays tactile.tic, forwards the
    // suggestion, then drops any pending unknown code, so adding a known article also dismisses
    // the "code inconnu" banner.
    val ajouter: (SuggestionArticle) -> Unit = { suggestion ->
        tactile.tic()
        surAjouterSuggestion(suggestion)
        codeScanne = null
    }
    // Target of the number pad, or null when the pad is closed. Setting one of the CibleNombre
    // cases opens PaveNombre further down; validating or dismissing the pad sets it back to null.
    var cible by remember { mutableStateOf<CibleNombre?>(null) }
    var rayonOuvert by remember { mutableStateOf(false) }
    // Keyed on whether the cart is empty, so the "Tout vider ?" prompt resets to closed whenever
    // the cart goes from empty to filled or back, for example right after surVider empties it.
    var confirmerVider by remember(draft.lignes.isEmpty()) { mutableStateOf(false) }
    // True while FeuilleClient is shown. The header chip and the payment sheet both open it; only
    // the payment sheet also sets retourEncaisser.
    var clientOuvert by remember { mutableStateOf(false) }
    // A non-null name opens FeuilleClientNeuf prefilled with it; it is set when the client sheet
    // asks to create a client and reset to null when that sheet ends.
    var nomClientNeuf by remember { mutableStateOf<String?>(null) }
    // True while the payment sheet is wanted; the sheet itself is only drawn while the cart has
    // lines.
    var encaisserOuvert by remember { mutableStateOf(false) }

    /** La feuille d'encaissement se rouvre une fois le client choisi. */
    var retourEncaisser by remember { mutableStateOf(false) }
    // Runs on every exit of the client sheets: a choice, a creation or a dismissal. It reopens the
    // payment sheet only when the client sheet was opened from it, and clears the flag first so a
    // later client change from the header chip does not reopen payment.
    val apresClient: () -> Unit = {
        if (retourEncaisser) {
            retourEncaisser = false
            encaisserOuvert = true
        }
    }
    // Switches the idle tiles between GrilleSuggestions and ListeSuggestions. Search results
    // ignore it and are always shown as a list.
    var enGrille by remember { mutableStateOf(false) }
    // Requester attached to the search field below.
    val focus = remember { FocusRequester() }

    // One-shot scan: surScanner receives a callback for a single code. A code that chercherParCode
    // resolves is added through ajouter; an unknown one is kept in codeScanne and the search text
    // is cleared, so the banner appears and the name the user types starts from an empty field.
    fun lancerScanVente() {
        surScanner { code ->
            val trouve = chercherParCode(code)
            if (trouve != null) {
                ajouter(trouve)
            } else {
                codeScanne = code
                surRecherche("")
            }
        }
    }

    /** Comme [lancerScanVente], mais le scanner se relance après chaque article reconnu. */
    fun lancerScanVenteRafale() {
        surScanner { code ->
            val trouve = chercherParCode(code)
            if (trouve != null) {
                ajouter(trouve)
                // Calling itself from inside the callback starts the next scan only after the
                // current article has been added. The chain stops the first time a code is
                // unknown, which falls back to the same banner path as a one-shot scan.
                lancerScanVenteRafale()
            } else {
                codeScanne = code
                surRecherche("")
            }
        }
    }

    // Three stacked parts: the header band, a weighted middle area with the scrollable content and
    // the floating scan buttons, and the bottom column of pay buttons that stays pinned under it.
    Column(
        Modifier
            .fillMaxSize()
            .background(couleurs.fond)
            .navigationBarsPadding(),
    ) {
        Bandeau {
            Row(
                Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back button on the header; it only calls surRetour, and leaving the screen is up
                // to the caller.
                BoutonIcone(
                    "Revenir",
                    { surRetour() },
                    fond = couleurs.carteLigne,
                ) { m ->
                    IcRetour(m, couleurs.carteInk)
                }
                Text(
                    "Nouvelle vente",
                    Modifier.weight(1f).padding(horizontal = 8.dp),
                    color = couleurs.carteInk,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Header client chip: it shows the chosen client's name or "Comptant", is marked
                // active when a client id is set, and uses the header palette through surBandeau =
                // true. Tapping it opens the client sheet without setting retourEncaisser, so
                // payment does not reopen afterwards.
                Chip(
                    (draft.clientNom ?: "Comptant") + " ▾",
                    draft.clientId != null,
                    { couleur -> IcPersonne(Modifier.size(14.dp), couleur) },
                    true,
                ) { clientOuvert = true }
            }
        }
        // Weight 1f gives this box all the height left between the header and the pay buttons; the
        // scroll column fills it and the scan buttons float over its bottom-right corner.
        Box(Modifier.weight(1f)) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // Undo banner for the last removed line, shown only while retire is not null.
                if (retire != null) {
                    // Sans annulation dans le délai, le retrait devient définitif.
                    LaunchedEffect(retire) {
                        // The effect is keyed on retire, so a new removal restarts the six
                        // seconds. If retire becomes null before the delay ends, the banner leaves
                        // composition and the coroutine is cancelled, so surRetraitOublie is not
                        // called for that removal.
                        delay(6_000L)
                        surRetraitOublie()
                    }
                    Row(
                        Modifier
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(couleurs.encre)
                            .padding(start = 14.dp, top = 10.dp, end = 6.dp, bottom = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "« ${retire.ligne.designation} » retiré",
                            Modifier.weight(1f),
                            color = couleurs.fond,
                            fontSize = 12.5.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        // ANNULER only calls surAnnulerRetrait; hiding the banner depends on the
                        // caller clearing retire.
                        Text(
                            "ANNULER",
                            Modifier
                                .clip(RoundedCornerShape(9.dp))
                                .clicNomme("Annuler le retrait de ${retire.ligne.designation}") {
                                    surAnnulerRetrait()
                                }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            color = couleurs.or,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 0.6.sp,
                        )
                    }
                }

                // The cart card is drawn only when there is at least one line; it groups the
                // resume notice, the lines, the discount, the total and the clear action.
                if (draft.lignes.isNotEmpty()) {
                    Column(
                        Modifier
                            .padding(horizontal = 16.dp, vertical = 6.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(couleurs.or.copy(alpha = 0.09f))
                            .border(1.dp, couleurs.or.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                    ) {
                        // reprise is the time in milliseconds handed to libelleReprise to say how
                        // long ago this cart was in progress. Tapping the notice calls
                        // surRepriseVue, and the caller decides when reprise goes back to null.
                        if (reprise != null) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .clicNomme("Vente reprise, masquer cet avis") { surRepriseVue() }
                                    .padding(horizontal = 10.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        "Vente reprise",
                                        color = couleurs.encre,
                                        fontSize = 12.5.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                    Text(
                                        "Ce panier était en cours ${libelleReprise(reprise)}. Vérifiez-le, ou videz-le.",
                                        color = couleurs.attenue,
                                        fontSize = 11.sp,
                                        lineHeight = 15.sp,
                                    )
                                }
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "OK",
                                    color = couleurs.or,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .background(couleurs.or.copy(alpha = 0.35f)),
                            )
                        }
                        // The position i in draft.lignes is what the callbacks and the pad targets
                        // carry, so they address a line by its index at the moment of the tap.
                        draft.lignes.forEachIndexed { i, ligne ->
                            if (i > 0) {
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(1.dp)
                                        .background(couleurs.or.copy(alpha = 0.18f)),
                                )
                            }
                            // Price editing is allowed with the discount right, or for any line
                            // without articleId, so a seller without that right can still price a
                            // line typed by hand.
                            LignePanier(
                                ligne,
                                devise,
                                peutRemise || ligne.articleId == null,
                                tactile,
                                { surMoins(i) },
                                { surPlus(i) },
                                { cible = CibleNombre.Quantite(i) },
                                { cible = CibleNombre.Prix(i) },
                            )
                        }
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .background(couleurs.ligne),
                        )
                        // With a discount in place this row replaces the "+ Remise" chip. It opens
                        // the pad on the discount target only when peutRemise; otherwise the
                        // amount is shown read-only.
                        if (draft.remise > 0L) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .then(
                                        if (peutRemise) {
                                            Modifier.clickable { cible = CibleNombre.Remise }
                                        } else {
                                            Modifier
                                        },
                                    )
                                    .padding(vertical = 9.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Remise · ",
                                    color = couleurs.encre,
                                    fontSize = 13.sp,
                                )
                                if (peutRemise) {
                                    Text(
                                        "modifier",
                                        color = couleurs.or,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                }
                                Spacer(Modifier.weight(1f))
                                // The discount is shown with a leading minus and the sortie
                                // colour; draft.total below is already the amount after it.
                                Text(
                                    "−" + formatMontant(draft.remise, devise),
                                    color = couleurs.sortie,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    style = TextStyle(fontFeatureSettings = "tnum"),
                                )
                            }
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Total",
                                color = couleurs.encre,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Spacer(Modifier.weight(1f))
                            Text(
                                formatMontant(draft.total, devise),
                                color = couleurs.or,
                                fontSize = 23.sp,
                                fontWeight = FontWeight.ExtraBold,
                                style = TextStyle(fontFeatureSettings = "tnum"),
                            )
                        }
                        // This row holds both "+ Remise" and the clear action and appears only
                        // while the discount is zero, so the clear action is not shown in the card
                        // once a discount is set.
                        if (draft.remise == 0L) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                if (peutRemise) {
                                    Chip("+ Remise", false) { cible = CibleNombre.Remise }
                                }
                                Spacer(Modifier.weight(1f))
                                // Two-step clear: the first tap sets confirmerVider, "Non" resets
                                // it, and "Oui" resets it before calling surVider.
                                ViderLeComptoir(
                                    confirmerVider,
                                    { confirmerVider = true },
                                    { confirmerVider = false },
                                    {
                                        confirmerVider = false
                                        surVider()
                                    },
                                )
                            }
                        }
                    }
                }

                Row(
                    Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(couleurs.surface)
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                            .padding(horizontal = 12.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IcLoupe(Modifier.size(16.dp), couleurs.attenue)
                        Spacer(Modifier.width(8.dp))
                        Box(Modifier.weight(1f)) {
                            // The field is driven by draft.recherche: each edit goes to
                            // surRecherche and the field shows only what the caller writes back
                            // into the draft, so ignoring an edit leaves the text unchanged.
                            BasicTextField(
                                value = draft.recherche,
                                onValueChange = surRecherche,
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .focusRequester(focus),
                                textStyle =
                                    TextStyle(color = couleurs.encre, fontSize = 15.sp),
                                singleLine = true,
                                cursorBrush = SolidColor(couleurs.or),
                            )
                            // Placeholder drawn under the field in the same Box while the text is
                            // empty.
                            if (draft.recherche.isEmpty()) {
                                Text(
                                    "Article ou désignation…",
                                    color = couleurs.attenue,
                                    fontSize = 15.sp,
                                )
                            }
                        }
                        // The clear button appears once there is text and resets the search
                        // through the same surRecherche path.
                        if (draft.recherche.isNotEmpty()) {
                            Box(
                                Modifier
                                    .size(22.dp)
                                    .clip(RoundedCornerShape(99.dp))
                                    .clicNomme("Effacer") { surRecherche("") },
                                contentAlignment = Alignment.Center,
                            ) {
                                IcEffacer(Modifier.size(14.dp), couleurs.attenue)
                            }
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // Same one-shot scan as the large floating button; both call lancerScanVente.
                    BoutonIcone(
                        "Scanner un code",
                        { lancerScanVente() },
                        fond = couleurs.ligne,
                    ) { m ->
                        IcCodeBarres(m, couleurs.encre)
                    }
                    Spacer(Modifier.width(8.dp))
                    // The chip names the mode it switches to: "Grille" while the list is shown and
                    // "Liste" while the grid is shown, marked active in grid mode.
                    Chip(
                        if (enGrille) "Liste" else "Grille",
                        enGrille,
                    ) {
                        enGrille = !enGrille
                    }
                }

                // Banner for a scanned code that is not in the catalogue. Its close button drops
                // only codeScanne; the search text is left as it is.
                codeScanne?.let { code ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(couleurs.surface)
                            .border(1.dp, couleurs.or, RoundedCornerShape(10.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                "Code scanné : $code",
                                color = couleurs.encre,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            Text(
                                "Inconnu au catalogue — tapez le nom, l'article sera créé avec ce code.",
                                color = couleurs.attenue,
                                fontSize = 10.5.sp,
                                lineHeight = 14.sp,
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        Box(
                            Modifier
                                .size(22.dp)
                                .clip(RoundedCornerShape(99.dp))
                                .clicNomme("Abandonner ce code") { codeScanne = null },
                            contentAlignment = Alignment.Center,
                        ) {
                            IcEffacer(Modifier.size(14.dp), couleurs.attenue)
                        }
                    }
                }

                // isBlank makes a search of spaces count as empty, so the rayon chip and the tiles
                // show instead of results.
                val rechercheVide = draft.recherche.isBlank()
                if (rechercheVide && etat.rayons.isNotEmpty()) {
                    // The chosen rayon's name is looked up by id in etat.rayons; with no rayon
                    // chosen the chip reads "Tous les rayons ▾". The chip appears only when there
                    // are rayons and no search.
                    val nomRayon = etat.rayons.firstOrNull { it.id == etat.rayonChoisi }?.nom
                    Row(Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) {
                        Chip(
                            nomRayon?.let { "Rayon · $it ▾" } ?: "Tous les rayons ▾",
                            etat.rayonChoisi != null,
                        ) { rayonOuvert = true }
                    }
                }
                // While searching, the suggestions are listed and, when none matches exactly, the
                // trimmed text can be added as a new article; tapping it opens the pad on a
                // NouvelArticle target that asks for its price.
                if (!rechercheVide) {
                    ListeSuggestions(etat.suggestions, devise, ajouter)
                    if (!etat.correspondanceExacte) {
                        BoutonAjouterArticle(draft.recherche.trim()) {
                            cible = CibleNombre.NouvelArticle(draft.recherche.trim())
                        }
                    }
                } else if (enGrille && etat.tuiles.isNotEmpty()) {
                    GrilleSuggestions(etat.tuiles, devise, ajouter)
                    MotDuPlafond(etat.tuilesEnPlus, etat.rayonChoisi != null)
                } else if (etat.tuiles.isNotEmpty()) {
                    ListeSuggestions(etat.tuiles, devise, ajouter)
                    MotDuPlafond(etat.tuilesEnPlus, etat.rayonChoisi != null)
                } else {
                    Text(
                        "Aucun article. Tapez ce que vous vendez.",
                        Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                        color = couleurs.attenue,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                    )
                }
                Spacer(Modifier.height(8.dp))
            }

            // Floating scan buttons at the bottom-right of the content area: the smaller ringed
            // one starts the burst scan, the larger filled one a single scan.
            Column(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 18.dp, bottom = 14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(couleurs.surface)
                        .border(1.5.dp, couleurs.or, RoundedCornerShape(99.dp))
                        .semantics { contentDescription = "Scanner en rafale" }
                        .clickable { lancerScanVenteRafale() },
                    contentAlignment = Alignment.Center,
                ) {
                    IcCodeBarresRafale(Modifier.size(26.dp), couleurs.or)
                }
                Spacer(Modifier.height(10.dp))
                Box(
                    Modifier
                        .size(62.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(couleurs.or)
                        .semantics { contentDescription = "Scanner un code" }
                        .clickable { lancerScanVente() },
                    contentAlignment = Alignment.Center,
                ) {
                    IcCodeBarres(Modifier.size(30.dp), couleurs.fond)
                }
            }
        }

        // imePadding lifts the pay buttons above the on-screen keyboard while a text field has
        // focus.
        Column(
            Modifier
                .padding(horizontal = 16.dp)
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // An empty cart gets a hint that articles can be sold without being in the catalogue;
            // the pay buttons appear only once there is a line.
            if (draft.lignes.isEmpty()) {
                Text(
                    "Le catalogue accélère, il ne bloque pas : on peut vendre « Beignets » sans l'avoir enregistré, et l'enregistrer après si on veut.",
                    Modifier.padding(bottom = 12.dp),
                    color = couleurs.attenue,
                    fontSize = 11.sp,
                    lineHeight = 16.sp,
                )
            } else {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (couleurs.sombre) couleurs.or else couleurs.encre)
                        .clickable {
                            // surModeEncaisser(false) is sent before the sheet opens so the draft
                            // is in cash mode; the credit button below sends true. The sheet reads
                            // vente.credit for its title and field label.
                            surModeEncaisser(false)
                            encaisserOuvert = true
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "Encaisser ${formatMontant(draft.total, devise)}",
                        color = if (couleurs.sombre) couleurs.fond else Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold,
                        style = TextStyle(fontFeatureSettings = "tnum"),
                    )
                }
                // The credit button exists only with peutCredit; the payment sheet still checks
                // credit rights itself through creditAutorise.
                if (peutCredit) {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp)
                            .height(46.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                            .clickable {
                                surModeEncaisser(true)
                                encaisserOuvert = true
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "Vendre à crédit",
                            color = couleurs.encre2,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }

    /** Pour la remise : saisie en pourcentage plutôt qu'en montant. */
    var remiseEnPourcent by remember(cible) { mutableStateOf(false) }
    // Copied to a local val so the when branches below can smart-cast it, since cible is a
    // delegated var. The percent toggle declared just above is keyed on cible, so each opening of
    // the pad starts in amount mode.
    val cibleCourante = cible
    if (cibleCourante != null) {
        // The line is looked up only for quantity and price targets; getOrNull gives null for an
        // index past the end, and then the initial value is null and the preview uses a price of
        // 0.
        val ligne =
            when (cibleCourante) {
                is CibleNombre.Quantite -> draft.lignes.getOrNull(cibleCourante.index)
                is CibleNombre.Prix -> draft.lignes.getOrNull(cibleCourante.index)
                else -> null
            }
        val titre =
            when (cibleCourante) {
                is CibleNombre.Quantite -> "Combien"
                is CibleNombre.Prix -> "Prix unitaire"
                CibleNombre.Remise -> "Remise sur la vente"
                is CibleNombre.NouvelArticle -> "Prix de « ${cibleCourante.nom} »"
            }
        // Starting value of the field: the quantity as Long, the unit price, the current discount
        // only when above zero so an absent discount opens an empty field, and nothing for a new
        // article.
        val initial: Long? =
            when (cibleCourante) {
                is CibleNombre.Quantite -> ligne?.quantite?.toLong()
                is CibleNombre.Prix -> ligne?.prixUnitaire
                CibleNombre.Remise -> draft.remise.takeIf { it > 0L }
                is CibleNombre.NouvelArticle -> null
            }
        val apercu: ((Long) -> String)? =
            when {
                // Quantity preview: with a unit price of 250 and 4 typed, the text reads "250 × 4
                // = 1000", each amount passed through formatMontant.
                cibleCourante is CibleNombre.Quantite -> { n ->
                    val prix = ligne?.prixUnitaire ?: 0L
                    "${formatMontant(prix, devise, false)} × $n = ${formatMontant(prix * n, devise)}"
                }

                // draft.total is already after the discount, so the amount before it is rebuilt as
                // total + remise. With total 9000 and remise 1000, brut is 10000: typing 15 in
                // percent mode gives 10000 * 15 / 100 = 1500 and "Reste 8500"; in amount mode 15
                // gives "Reste 9985". The division is integer, so 15 % of 999 gives 149.
                cibleCourante == CibleNombre.Remise -> { saisi ->
                    val brut = draft.total + draft.remise
                    val remise = if (remiseEnPourcent) brut * saisi / 100 else saisi
                    "Reste " + formatMontant(brut - remise, devise)
                }

                else -> null
            }
        val nouvelArticle = cibleCourante is CibleNombre.NouvelArticle
        // The pad's button reads "Ajouter" for a new article and "Valider" for the other targets.
        val bouton = if (nouvelArticle) "Ajouter" else "Valider"
        // Tells the pad this is the discount, which lets it validate a zero and show "Retirer la
        // remise".
        val estRemise = cibleCourante == CibleNombre.Remise
        // A null detail hides the "Enregistrer cet article" box; it is given only for a new
        // article and only with peutGererArticle, starting from garderArticle.
        val detail = if (peutGererArticle && nouvelArticle) garderArticle else null
        // Only the discount pad gets the "En %" chip; flipping remiseEnPourcent changes both the
        // preview and which callback receives the value.
        val extra: (@Composable () -> Unit)? =
            if (cibleCourante == CibleNombre.Remise) {
                {
                    Chip("En %", remiseEnPourcent) { remiseEnPourcent = !remiseEnPourcent }
                }
            } else {
                null
            }
        // The pad returns the typed number and the state of the save box; that state matters only
        // for a new article.
        PaveNombre(
            titre,
            initial,
            devise,
            apercu,
            bouton,
            estRemise,
            detail,
            extra,
            { valeur: Long, enDetail: Boolean ->
                when (cibleCourante) {
                    is CibleNombre.Quantite -> surQuantite(cibleCourante.index, valeur.toInt())
                    is CibleNombre.Prix -> surPrix(cibleCourante.index, valeur)
                    // In percent mode the number goes to surRemisePourcent as an Int, otherwise to
                    // surRemise as an amount; toInt keeps the value because the pad keeps at most
                    // nine digits, below Int.MAX_VALUE.
                    CibleNombre.Remise ->
                        if (remiseEnPourcent) surRemisePourcent(valeur.toInt()) else surRemise(valeur)
                    is CibleNombre.NouvelArticle -> {
                        // The pending scanned code, or null when the name was only typed, goes
                        // with the new article and is then cleared so a later manual add does not
                        // reuse it.
                        surAjouterNouveau(cibleCourante.nom, valeur, enDetail, codeScanne)
                        codeScanne = null
                    }
                }
                // Clearing cible after any branch closes the pad; dismissing does the same without
                // calling anything.
                cible = null
            },
            { cible = null },
        )
    }
    // Choosing a rayon, including the null "Tous les rayons", calls surRayon and closes the
    // dialog; dismissing only closes it.
    if (rayonOuvert) {
        FeuilleRayonsVente(
            etat.rayons,
            etat.rayonChoisi,
            { id ->
                surRayon(id)
                rayonOuvert = false
            },
            { rayonOuvert = false },
        )
    }
    // Choosing a client, or "Comptant" with null id and name, calls surClient; both a choice and a
    // dismissal close the sheet and go through apresClient.
    if (clientOuvert) {
        FeuilleClient(
            etat.clients,
            draft.clientId,
            devise,
            { id, nom ->
                surClient(id, nom)
                clientOuvert = false
                apresClient()
            },
            { nom: String ->
                clientOuvert = false
                // Creation hands over to FeuilleClientNeuf without calling apresClient, so a
                // pending return to payment waits until the new-client sheet ends.
                nomClientNeuf = nom
            },
            peutGererClient,
            {
                clientOuvert = false
                apresClient()
            },
        )
    }
    // Local copy so the null check smart-casts the delegated var.
    val nomNeuf = nomClientNeuf
    if (nomNeuf != null) {
        // Saving calls surCreerClient with the trimmed name and contact; saving and dismissing
        // both clear the name, closing this sheet, and then run apresClient.
        FeuilleClientNeuf(
            nomNeuf,
            { nom, telephone ->
                surCreerClient(nom, telephone)
                nomClientNeuf = null
                apresClient()
            },
            surChoisirContact,
            {
                nomClientNeuf = null
                apresClient()
            },
        )
    }
    // The payment sheet is drawn only while the cart has lines, even when encaisserOuvert is still
    // true.
    if (encaisserOuvert && draft.lignes.isNotEmpty()) {
        FeuilleEncaisser(
            draft,
            devise,
            peutCredit,
            refusLicence,
            surEncaisse,
            surEcheance,
            surRappelVeille,
            {
                // Choosing a client from payment closes payment, sets retourEncaisser, then opens
                // the client sheet, so only one sheet is up at a time and apresClient can reopen
                // payment afterwards.
                encaisserOuvert = false
                retourEncaisser = true
                clientOuvert = true
            },
            enCours,
            surValider,
            { encaisserOuvert = false },
        )
    }
}

// Top-level functions of the EcranVente screen: the barcode scan helpers, the
// discount toggle row and the dialog callbacks. Declared elsewhere in this file:
//   @Composable private fun BasculeRemise(s: String, z: Boolean, function: () -> Unit)
private fun lireCodeScan(codeScan: MutableState<String?>): String? = codeScan.value

private fun setCibleNombre(state: MutableState<CibleNombre?>, nombre: CibleNombre?) {
    state.value = nombre
}

private fun setNomSaisi(state: MutableState<String?>, s: String?) {
    state.value = s
}

/** Le nom saisi part comme nouveau client, sans ses espaces autour. */
private fun ajouterClient(creer: (String) -> Unit, saisie: MutableState<String>) {
    creer(saisie.value.trim())
}

/** L'id puis le client choisi. */
private fun choisirVente(choisir: (String?, ClientVente?) -> Unit, c: ClientVente) {
    choisir(c.id, c)
}

/**
 * Lance une session d'écoute de scan en mode VENTE :
 * - article trouvé dans le catalogue → transmis à [surArticle] ;
 * - code inconnu → code gardé dans [codeScan], puis [surNonTrouve].
 */
private fun lancerScanVente(
    ecoute: ((String) -> Unit) -> Unit,
    rechercheArticle: (String) -> SuggestionArticle?,
    surArticle: (SuggestionArticle) -> Unit,
    surNonTrouve: (String) -> Unit,
    codeScan: MutableState<String?>,
) {
    ecoute { code ->
        val article = rechercheArticle(code)
        if (article != null) {
            codeScan.value = null
            surArticle(article)
        } else {
            codeScan.value = code
            surNonTrouve("")
        }
    }
}

/** Lance une session d'écoute de scan EN RAFALE, relancée après chaque article trouvé (mode vente). */
private fun lancerScanVenteRafale(
    ecoute: ((String) -> Unit) -> Unit,
    rechercheArticle: (String) -> SuggestionArticle?,
    surArticle: (SuggestionArticle) -> Unit,
    surNonTrouve: (String) -> Unit,
    codeScan: MutableState<String?>,
) {
    ecoute { code ->
        val article = rechercheArticle(code)
        if (article != null) {
            codeScan.value = null
            surArticle(article)
            // Re-lancer la session d'écoute pour le prochain code !
            lancerScanVenteRafale(ecoute, rechercheArticle, surArticle, surNonTrouve, codeScan)
        } else {
            codeScan.value = code
            surNonTrouve("")
        }
    }
}

/** Cible du pavé : quantité, prix, remise ou nouvel article ; elle pilote l'action appliquée à la validation. */
private fun lireCibleNombre(cibleNombre: MutableState<CibleNombre?>): CibleNombre? = cibleNombre.value

private fun isEtatA(etatA: MutableState<Boolean>) = etatA.value

private fun setEtatA(etatA: MutableState<Boolean>, v: Boolean) { etatA.value = v }

private fun isEtatB(etatB: MutableState<Boolean>) = etatB.value

private fun setEtatB(etatB: MutableState<Boolean>, v: Boolean) { etatB.value = v }

private fun isEtatC(etatC: MutableState<Boolean>) = etatC.value

private fun setEtatC(etatC: MutableState<Boolean>, v: Boolean) { etatC.value = v }

private fun lireNomSaisi(nomSaisi: MutableState<String?>): String? = nomSaisi.value

private fun isEtatD(etatD: MutableState<Boolean>) = etatD.value

private fun setEtatD(etatD: MutableState<Boolean>, v: Boolean) { etatD.value = v }

private fun isEtatE(etatE: MutableState<Boolean>) = etatE.value

private fun setEtatE(etatE: MutableState<Boolean>, v: Boolean) { etatE.value = v }

private fun isEtatF(etatF: MutableState<Boolean>) = etatF.value

private fun setEtatF(etatF: MutableState<Boolean>, v: Boolean) { etatF.value = v }

/** Remise en pourcentage (faux = montant fixe). */
private fun isRemisePourcent(remisePct: MutableState<Boolean>) = remisePct.value

private fun setRemisePourcent(remisePct: MutableState<Boolean>, v: Boolean) { remisePct.value = v }

private fun appelIndexQuantite(function: (Int) -> Unit, l: Int) { function(l) }

private fun appelIndexPrix(function: (Int) -> Unit, lInt: Int) { function(lInt) }

private fun reinitialiseEtAppelle(function: () -> Unit, etatB: MutableState<Boolean>) {
    setEtatB(etatB, false)
    function()
}

/** Résumé live sous le pavé remise : « X % = montant » (si %) + « Total après remise ». */
private fun remiseResume(vente: DraftVente, devise: Devise, remisePct: MutableState<Boolean>, l: Long): String {
    val montant = if (isRemisePourcent(remisePct)) remiseDepuisPourcent(vente.sousTotal, l.toInt()) else l
    return buildString {
        if (isRemisePourcent(remisePct)) append("$l % = ${formatMontant(montant, devise)} · ")
        append("Total après remise : ${formatMontant((vente.sousTotal - montant).coerceAtLeast(0L), devise)}")
    }
}

/** Bascule F / % de la remise. */
@Composable
private fun SelecteurRemise(remisePct: MutableState<Boolean>) {
    Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        BasculeRemise("F", !isRemisePourcent(remisePct), remember(remisePct) { { setRemisePourcent(remisePct, false) } })
        Spacer(Modifier.width(8.dp))
        BasculeRemise("%", isRemisePourcent(remisePct), remember(remisePct) { { setRemisePourcent(remisePct, true) } })
    }
}

private fun appliqueNombreCible(
    cible: CibleNombre, function: (Int, Int) -> Unit, function1: (Int, Long) -> Unit,
    function2: (Int) -> Unit, function3: (Long) -> Unit, function4: (String, Long, Boolean, String?) -> Unit, remisePct: MutableState<Boolean>,
    codeScan: MutableState<String?>, cibleNombre: MutableState<CibleNombre?>, l: Long, boolean: Boolean,
) {
    when (cible) {
        is CibleNombre.Quantite -> function(cible.index, l.toInt())
        is CibleNombre.Prix -> function1(cible.index, l)
        CibleNombre.Remise -> {
            if (isRemisePourcent(remisePct)) {
                function2(l.toInt())
            } else {
                function3(l)
            }
        }
        is CibleNombre.NouvelArticle -> {
            // Le code scanné accompagne le nouvel article
            function4(cible.nom, l, boolean, lireCodeScan(codeScan))
            codeScan.value = null // on consomme/efface le code après l'avoir utilisé !
        }
    }
    setCibleNombre(cibleNombre, null)
}

private fun confirmeDialogueA(function: (String?, String?) -> Unit, function1: () -> Unit, etatC: MutableState<Boolean>, paye: String?, reference: String?) {
    function(paye, reference)
    setEtatC(etatC, false)
    function1()
}

private fun annuleDialogueC(function: () -> Unit, etatC: MutableState<Boolean>) {
    setEtatC(etatC, false)
    function()
}

private fun confirmeNomTel(function: (String, String?) -> Unit, function1: () -> Unit, nomSaisi: MutableState<String?>, nom: String, tel: String) {
    function(nom, tel)
    setNomSaisi(nomSaisi, null)
    function1()
}

private fun annuleNomSaisi(function: () -> Unit, nomSaisi: MutableState<String?>) {
    setNomSaisi(nomSaisi, null)
    function()
}

/**
 * Draws one cart line: its designation with a "libre" tag when it has no articleId, the line
 * total, "quantity × unit price" with a "modifier" link when the price may change, and a
 * −/quantity/+ stepper. It only raises callbacks; EcranVente binds them to the line's index.
 */
@Composable
private fun LignePanier(
    ligne: LigneBrouillon,
    devise: Devise,
    peutChangerPrix: Boolean,
    tactile: Tactile,
    surMoins: () -> Unit,
    surPlus: () -> Unit,
    surQuantite: () -> Unit,
    surPrix: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    ligne.designation,
                    modifier = Modifier.weight(1f),
                    color = couleurs.encre,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Ligne saisie à la main, sans article du catalogue.
                if (ligne.articleId == null) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "libre",
                        modifier = Modifier
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(99.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = couleurs.attenue,
                        fontSize = 9.sp,
                        letterSpacing = 0.5.sp,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            Text(
                formatMontant(ligne.total, devise),
                color = couleurs.encre,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                style = TextStyle(fontFeatureSettings = "tnum"),
            )
        }

        Spacer(Modifier.height(3.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Le prix unitaire n'est cliquable que si le prix peut être changé.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .then(if (peutChangerPrix) Modifier.clickable { surPrix() } else Modifier)
                    .padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The " · " separator is added only when the "modifier" link follows it.
                Text(
                    "${ligne.quantite} × ${formatMontant(ligne.prixUnitaire, devise)}" +
                        if (peutChangerPrix) " · " else "",
                    color = couleurs.attenue,
                    fontSize = 11.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                if (peutChangerPrix) {
                    Text(
                        "modifier",
                        color = couleurs.or,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // At quantity 1 or less the minus button is labelled as removing the line and
                // plays ticFerme instead of tic; what happens to the line is left to surMoins.
                val libelleMoins = if (ligne.quantite <= 1) "Retirer ${ligne.designation} du panier"
                else "Un ${ligne.designation} de moins"
                BoutonStepper("−", libelleMoins) {
                    if (ligne.quantite <= 1) tactile.ticFerme() else tactile.tic()
                    surMoins()
                }
                Box(Modifier.width(1.dp).height(40.dp).background(couleurs.ligne))
                // Tapping the number opens the pad on the quantity; its click label carries the
                // current count.
                Box(
                    modifier = Modifier
                        .height(40.dp)
                        .background(couleurs.fond)
                        .clicNomme("Combien de ${ligne.designation} — ${ligne.quantite}") { surQuantite() }
                        .padding(horizontal = 13.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        ligne.quantite.toString(),
                        color = couleurs.encre,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        style = TextStyle(fontFeatureSettings = "tnum"),
                    )
                }
                Box(Modifier.width(1.dp).height(40.dp).background(couleurs.ligne))
                // The plus button always plays tic and calls surPlus, with no upper limit checked
                // here.
                BoutonStepper("+", "Un ${ligne.designation} de plus") {
                    tactile.tic()
                    surPlus()
                }
            }
        }
    }
}

/** Un bouton − ou + (cible tactile confortable). */
@Composable
private fun BoutonStepper(signe: String, libelle: String, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // A 40 dp square holding the sign, with its click labelled by clicNomme.
    Box(
        Modifier
            .size(40.dp)
            .clicNomme(libelle, surClic = surClic),
        contentAlignment = Alignment.Center,
    ) {
        Text(signe, color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

/** Mot doux invitant à taper un nom, affiché quand la liste est plafonnée. */
@Composable
private fun MotDuPlafond(enPlus: Int, dansUnRayon: Boolean) {
    // Nothing is shown when no tiles were left out. With enPlus 1 inside a rayon it reads "… et 1
    // autre dans ce rayon — tapez son nom."; with 12 and no rayon, "… et 12 autres — tapez le nom
    // de celui que vous cherchez."
    if (enPlus <= 0) return
    val c = GezeTheme.couleurs
    val ou = if (dansUnRayon) " dans ce rayon" else ""
    val texte = if (enPlus == 1) {
        "… et 1 autre$ou — tapez son nom."
    } else {
        "… et $enPlus autres$ou — tapez le nom de celui que vous cherchez."
    }
    Text(
        texte,
        color = c.attenue,
        fontSize = 11.sp,
        lineHeight = 16.sp,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
    )
}

// -------- Feuille rayon --------

@Composable
private fun FeuilleRayonsVente(
    rayons: List<Rayon>,
    choisi: String?,
    surChoisir: (String?) -> Unit,
    surFermer: () -> Unit,
) {
    // A plain dialog: "Tous les rayons" comes first and maps to a null id, then each rayon by
    // name, the current one found by comparing ids. Dismissing calls only surFermer and keeps the
    // current rayon.
    val c = GezeTheme.couleurs
    Dialog(onDismissRequest = surFermer) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(c.fond)
                .padding(18.dp),
        ) {
            Text("Rayon", color = c.encre, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            // The list scrolls inside the dialog so a long list of rayons stays reachable.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                LigneChoixRayon("Tous les rayons", choisi == null) { surChoisir(null) }
                rayons.forEach { r -> LigneChoixRayon(r.nom, choisi == r.id) { surChoisir(r.id) } }
            }
        }
    }
}

// Lists the suggested articles, each with a status icon, its name and its price.
@Composable
private fun ListeSuggestions(
    list: List<SuggestionArticle>,
    devise: Devise,
    surChoix: (SuggestionArticle) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        list.forEach { suggestion ->
            val descr = if (suggestion.articleId != null) "Article enregistré" else "Déjà vendu"
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Choisir cet article") { surChoix(suggestion) }
                    .padding(horizontal = 8.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val icoMod = Modifier.size(18.dp).semantics { contentDescription = descr }
                if (suggestion.articleId != null) IcCategorie("vente", icoMod, couleurs.or)
                else IcHistorique(icoMod, couleurs.attenue)
                Spacer(Modifier.width(10.dp))
                Text(
                    text = suggestion.nom,
                    color = couleurs.encre,
                    fontSize = 15.sp,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = formatMontant(suggestion.prixUnitaire, devise),
                    color = couleurs.or,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
            }
        }
    }
}

// Draws the sale suggestions as a grid of tiles, four per row,
// each tile showing a name and a price.
@Composable
private fun GrilleSuggestions(
    tuiles: List<SuggestionArticle>,
    devise: Devise,
    surChoix: (SuggestionArticle) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // chunked(4) splits the tiles into rows of four: 10 tiles give rows of 4, 4 and 2. The
        // repeat after the cards fills the short row with 2 weighted spacers so its cards keep the
        // same width as in full rows.
        for (rowArticles in tuiles.chunked(4)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (article in rowArticles) {
                    // Carte compacte : nom du produit et prix.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(couleurs.surface)
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                            .clickable { surChoix(article) }
                            .padding(horizontal = 4.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = article.nom,
                            color = couleurs.encre,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        Spacer(Modifier.height(3.dp))
                        Text(
                            text = formatMontant(article.prixUnitaire, devise),
                            color = couleurs.or,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            style = TextStyle(fontFeatureSettings = "tnum"),
                        )
                    }
                }
                // Complète la ligne si elle n'est pas pleine, pour conserver
                // une largeur identique à chaque carte.
                repeat(4 - rowArticles.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Bouton « Ajouter » pour le nom tapé, qui invite à saisir le prix. */
@Composable
private fun BoutonAjouterArticle(nom: String, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, c.or, RoundedCornerShape(12.dp))
            .clickable(onClickLabel = "Ajouter") { surClic() }.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcPlus(Modifier.size(18.dp), c.or)
        Spacer(Modifier.width(10.dp))
        Column {
            Text("Ajouter « $nom »", color = c.or, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("Demande le prix", color = c.attenue, fontSize = 11.sp)
        }
    }
}

/** Donne le focus à [focus] dès que la feuille devient visible. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ClavierALOuverture(sheetState: SheetState, focus: FocusRequester) {
    // The effect is keyed on the sheet state and waits with snapshotFlow until the sheet first
    // reports visible, then asks for focus so the keyboard opens on the field. runCatching
    // swallows a failing request, for example when the requester is not yet attached to a field.
    LaunchedEffect(sheetState) {
        snapshotFlow { sheetState.isVisible }.first { it }
        runCatching { focus.requestFocus() }
    }
}

/**
 * Feuille de saisie d'un nombre : quantité, prix, remise ou prix d'un nouvel article. [initial]
 * pré-remplit le champ ; une remise ([estRemise]) se valide aussi à 0, ce qui la retire. Quand
 * [detail] n'est pas null, la case « Enregistrer cet article » part de sa valeur et revient avec
 * le nombre dans [surValider].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PaveNombre(
    titre: String,
    initial: Long?,
    devise: Devise,
    apercu: ((Long) -> String)?,
    bouton: String,
    estRemise: Boolean,
    detail: Boolean?,
    extra: (@Composable () -> Unit)?,
    surValider: (Long, Boolean) -> Unit,
    surFermer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // skipPartiallyExpanded makes the sheet open fully, so the field and the button are visible
    // above the keyboard at once.
    val etat = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val focus = remember { FocusRequester() }
    // Filled once from initial when the pad enters composition; EcranVente removes the pad by
    // setting cible to null, so each opening starts from the current value again.
    val saisie = remember { mutableStateOf(initial?.toString().orEmpty()) }
    // The save box starts from detail, and from false when detail is null and the box is hidden.
    val enregistrer = remember { mutableStateOf(detail ?: false) }
    ClavierALOuverture(etat, focus)
    ModalBottomSheet(onDismissRequest = surFermer, sheetState = etat, containerColor = couleurs.surface) {
        // The text is parsed to a Long and empty text counts as 0. The previous discount is passed
        // only for the discount pad, where it decides the "Retirer la remise" label.
        PaveNombreSheetContent(
            couleurs, extra, titre, apercu, saisie.value.toLongOrNull() ?: 0L, detail, enregistrer,
            estRemise, surValider, focus, saisie, if (estRemise) initial else null, bouton,
        )
    }
}

// Contenu de la feuille de saisie d'un nombre : titre, en-tête optionnel, champ
// numérique, aide optionnelle, case d'enregistrement optionnelle et bouton.
@Composable
private fun ColumnScope.PaveNombreSheetContent(
    colors: GezeColors,
    entete: (@Composable () -> Unit)?,
    titre: String,
    aide: ((Long) -> String)?,
    valeur: Long,
    proposerEnregistrement: Boolean?,
    enregistrer: MutableState<Boolean>,
    retirerRemise: Boolean,
    onValider: (Long, Boolean) -> Unit,
    focus: FocusRequester,
    maSaisie: MutableState<String>,
    remise: Long?,
    libelleValider: String,
) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 0.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title has less space below it when a header such as the "En %" chip follows.
        androidx.compose.material3.Text(
            titre,
            modifier = Modifier.padding(bottom = if (entete == null) 12.dp else 8.dp),
            color = colors.encre,
            fontSize = 19.sp,
            fontFamily = FontFamily.Serif,
            fontWeight = FontWeight.Bold
        )
        if (entete != null) {
            entete()
            androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
        }

        // ── Affichage du nombre (gros) ─────────────────────────────────────
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 13.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Rebuilt on every recomposition with the cursor at the end of the text, so typing
            // always appends and the cursor cannot be moved inside the number.
            androidx.compose.foundation.text.BasicTextField(
                value = TextFieldValue(maSaisie.value, TextRange(maSaisie.value.length)),
                // Ne garde que les chiffres, sans zéros en tête, 9 au plus.
                onValueChange = remember(maSaisie) {
                    { champ: TextFieldValue ->
                        val propre = champ.text.filter { it.isDigit() }.trimStart('0').take(9)
                        maSaisie.value = propre
                    }
                },
                singleLine = true,
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = colors.encre,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFeatureSettings = "tnum",
                ),
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                    keyboardType = androidx.compose.ui.text.input.KeyboardType.Number,
                ),
                cursorBrush = androidx.compose.ui.graphics.SolidColor(colors.or),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focus),
            )
            if (maSaisie.value.isEmpty()) {
                androidx.compose.material3.Text("0", color = colors.attenue.copy(alpha = 0.6f), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            }
        }

        // The preview line is recomputed from the current value on each edit, for quantity and
        // discount only.
        if (aide != null) {
            androidx.compose.material3.Text(
                aide(valeur),
                modifier = Modifier.padding(top = 8.dp),
                color = colors.attenue,
                fontSize = 12.sp,
            )
        }

        // ── Option : enregistrer l'article ─────────────────────────────────
        if (proposerEnregistrement != null) {
            // The save box appears only when detail was given, that is for a new article with the
            // management right.
            CaseACocher(
                enregistrer.value,
                "Enregistrer cet article",
                "Il sera proposé la prochaine fois.",
                Modifier.padding(top = 12.dp),
                remember(enregistrer) { { enregistrer.value = !enregistrer.value } },
            )
        }

        // ── Bouton de validation ───────────────────────────────────────────
        val actifs = valeur > 0L || retirerRemise
        // The button is enabled for a value above zero, and always on the discount pad, so a zero
        // discount can be sent and reaches surRemise or surRemisePourcent as 0.
        androidx.compose.foundation.layout.Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .height(50.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (actifs) (if (colors.sombre) colors.or else colors.encre) else colors.fond)
                .border(1.dp, if (actifs) Color.Transparent else colors.ligne, RoundedCornerShape(14.dp))
                .clickable(enabled = actifs) { onValider(valeur, enregistrer.value) },
        ) {
            // On the discount pad, an empty or zero field with a previous discount reads "Retirer
            // la remise": a discount of 500 cleared to nothing sends 0. With no previous discount
            // the label stays the pad's normal one.
            val etiquette = if (retirerRemise && valeur == 0L && remise != null) "Retirer la remise"
                else libelleValider
            androidx.compose.material3.Text(
                etiquette,
                color = when {
                    actifs && colors.sombre -> colors.fond
                    actifs -> Color.White
                    else -> colors.attenue
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
    }
}

private fun paveNombreClic(onValeur: (Long, Boolean) -> Unit, valeur: Long, state: MutableState<Boolean>) {
    onValeur(valeur, state.value)
}

/**
 * Case à cocher suivie d'un titre et d'un sous-titre ; toute la rangée est cliquable.
 */
@Composable
private fun CaseACocher(
    coche: Boolean,
    titre: String,
    sousTitre: String,
    modifier: Modifier = Modifier,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The row is clipped before clickable so the touch ripple keeps the rounded shape.
    Row(
        modifier
            .fillMaxWidth()
            // Zone tactile sur toute la rangée, et non la seule case.
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = { surClic() })
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A checked box is filled with the accent colour and shows the tick; an unchecked one is
        // only outlined.
        Box(
            Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(if (coche) couleurs.or else Color.Transparent)
                .border(1.dp, if (coche) couleurs.or else couleurs.ligne, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // En thème sombre, la coche reprend la couleur du fond ; sinon elle est blanche.
            if (coche) {
                IcCoche(
                    Modifier.size(13.dp),
                    if (couleurs.sombre) couleurs.fond else Color.White,
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text(
                titre, color = couleurs.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Text(
                sousTitre, color = couleurs.attenue, fontSize = 11.sp,
            )
        }
    }
}

/**
 * Fenêtre coulissante pour choisir (ou créer) le client d'une vente.
 *
 * La recherche filtre sur la version normalisée du nom (cf. [Normalisation]).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FeuilleClient(
    clients: List<ClientVente>,
    choisiId: String?,
    devise: Devise,
    surChoix: (String?, String?) -> Unit,
    surNouveau: (String) -> Unit,
    peutCreer: Boolean = true,
    surFermer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The sheet opens fully so the search field and the list show together.
    val etatFeuille = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The typed text lives in one state, shared with the sheet body.
    val saisie = remember { mutableStateOf("") }
    val recherche = saisie.value
    // The typed text and each client name go through the same Normalisation.normaliser, and the
    // list keeps names whose normalised form contains the normalised text; with nothing left after
    // normalising, the whole list is shown.
    val normalisee = Normalisation.normaliser(recherche)
    val filtres = if (normalisee.isEmpty()) clients
    else clients.filter { Normalisation.normaliser(it.nom).contains(normalisee) }
    // Creation is offered only for non-blank text that equals no client's normalised name; a name
    // that only contains the typed text does not block it.
    val saisieNonVide = recherche.isNotBlank()
    // Le nom se crée seulement s'il n'existe pas DÉJÀ — sinon doublon.
    val creerVisible = saisieNonVide &&
        clients.none { Normalisation.normaliser(it.nom) == normalisee }
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = etatFeuille,
        containerColor = couleurs.surface,
    ) {
        // Choosing "Comptant" passes null for both id and name. Creating is offered only when
        // allowed and the typed name is not already a client.
        feuilleClientContenu(
            couleurs, { id, client -> surChoix(id, client?.nom) }, peutCreer, creerVisible,
            surNouveau, filtres, saisie, choisiId, devise,
        )
    }
}

@Composable
private fun ColumnScope.feuilleClientContenu(
    colors: GezeColors,
    choisir: (String?, ClientVente?) -> Unit,
    estConnecte: Boolean,
    aDouteux: Boolean,
    creer: (String) -> Unit,
    clients: List<ClientVente>,
    saisie: MutableState<String>,
    clientId: String?,
    devise: Devise,
) {
    // Delegating to the shared state writes each edit straight back into FeuilleClient's saisie,
    // which recomputes the filtered list and the create option on the next recomposition.
    var nom by saisie
    // corps scrollable MAIS hissé au-dessus du clavier (imePadding)
    Column(
        Modifier.padding(horizontal = 20.dp).padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState()).imePadding(),
    ) {
        Text("Client", color = colors.encre, fontSize = 19.sp, fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif, modifier = Modifier.padding(bottom = 12.dp))
        Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 13.dp),
        ) {
            // The field has no placeholder of its own; the Text below is drawn under it while the
            // name is empty.
            BasicTextField(value = nom, onValueChange = { nom = it }, singleLine = true,
                textStyle = TextStyle(color = colors.encre, fontSize = 15.sp), cursorBrush = SolidColor(colors.or),
                modifier = Modifier.fillMaxWidth())
            if (nom.isEmpty()) Text("Nom du client…", color = colors.attenue, fontSize = 15.sp)
        }
        Spacer(Modifier.height(6.dp))

        // "Comptant" sends a null id and a null client, which FeuilleClient turns into a null
        // name; it is highlighted and ticked when no client id is set.
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .clickable(onClickLabel = "Choisir la personne") { choisir(null, null) }
                .padding(horizontal = 4.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcPersonne(Modifier.size(20.dp), if (clientId == null) colors.or else colors.attenue)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("Comptant", color = colors.encre, fontSize = 15.sp,
                    fontWeight = if (clientId == null) FontWeight.Bold else FontWeight.Normal)
                Text("Aucun client enregistré", color = colors.attenue, fontSize = 11.sp)
            }
            if (clientId == null) IcCoche(Modifier.size(16.dp), colors.or)
        }
        // Propose d'ajouter le nom saisi comme nouveau client
        if (estConnecte && aDouteux) {
            // Shown only when estConnecte and aDouteux are both true; the tap goes through
            // ajouterClient, which sends the typed name trimmed, the same form shown in the row's
            // label.
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .border(1.dp, colors.or, RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Ajouter") { ajouterClient(creer, saisie) }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcPlus(Modifier.size(18.dp), colors.or)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text("Nouveau : « ${nom.trim()} »", color = colors.or, fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold)
                    Text("Demande le numéro WhatsApp", color = colors.attenue, fontSize = 11.sp)
                }
            }
        }
        // clients here is the already filtered list. The chosen client is found by id; a client
        // owing more than zero shows the amount and a CRÉDIT badge.
        clients.forEach { c ->
            val actif = c.id == clientId
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clickable(onClickLabel = "Choisir la personne") { choisirVente(choisir, c) }
                    .padding(horizontal = 4.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcPersonne(Modifier.size(20.dp), if (actif) colors.or else colors.attenue)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(c.nom, color = colors.encre, fontSize = 15.sp,
                        fontWeight = if (actif) FontWeight.Bold else FontWeight.Normal)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(c.telephone ?: "Pas de numéro", color = colors.attenue, fontSize = 11.sp)
                        if (c.doit > 0L) {
                            Text(" · doit déjà ${formatMontant(c.doit, devise)}", color = colors.sortie,
                                fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                                style = TextStyle(fontFeatureSettings = "tnum"))
                        }
                    }
                }
                if (c.doit > 0L) { Badge("CRÉDIT", colors.sortie); Spacer(Modifier.width(8.dp)) }
                if (actif) IcCoche(Modifier.size(16.dp), colors.or)
            }
        }
        Text(
            "Le client sert à trois choses : envoyer le reçu, porter le crédit s'il ne paie pas tout, et être relancé à l'échéance.",
            color = colors.attenue, fontSize = 11.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(top = 10.dp),
        )
    }
}

/**
 * The caller owns both text states, so typed values stay with the caller after this sheet leaves
 * composition. A null surChoisirContact hides the contact picker.
 */
@Composable
private fun ColumnScope.FeuilleClientContenu(
    nom: String,
    surNom: (String) -> Unit,
    contact: String,
    surContact: (String) -> Unit,
    surChoisirContact: (((String?, String?) -> Unit) -> Unit)?,
    surValider: () -> Unit,
    couleurs: GezeColors,
) {

    // Le formulaire est scrollable et remonte au-dessus du clavier.
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding()
    ) {
        Text(
            "Nouveau client", color = couleurs.encre, fontSize = 19.sp,
            fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // The contact picker appears only when a callback was given. Picking fills both fields
        // from the result, turning null values into empty strings, which replaces anything already
        // typed.
        if (surChoisirContact != null) {
            Segment(
                "Choisir dans les contacts",
                false,
                surClic = { surChoisirContact { n, c -> surNom(n.orEmpty()); surContact(c.orEmpty()) } }
            )
            Spacer(Modifier.height(10.dp))
        }
        Text(
            "NOM", color = couleurs.attenue, fontSize = 9.sp, letterSpacing = 1.sp
        )
        Spacer(Modifier.height(4.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(couleurs.fond)
                .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            // Edits go through surNom instead of writing the text directly, so the caller owns the name.
            BasicTextField(
                value = nom,
                onValueChange = { surNom(it) },
                singleLine = true,
                cursorBrush = SolidColor(couleurs.or),
                textStyle = TextStyle(color = couleurs.encre, fontSize = 15.sp),
                modifier = Modifier.fillMaxWidth()
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "NUMÉRO WHATSAPP — FACULTATIF", color = couleurs.attenue, fontSize = 9.sp,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(4.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(couleurs.fond)
                .border(1.dp, couleurs.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp)
        ) {
            // Phone keyboard for the number; the text is kept as typed and only trimmed when
            // saved.
            BasicTextField(
                value = contact,
                onValueChange = { surContact(it) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                cursorBrush = SolidColor(couleurs.or),
                textStyle = TextStyle(color = couleurs.encre, fontSize = 15.sp),
                modifier = Modifier.fillMaxWidth()
            )
            if (contact.isEmpty()) {
                Text("90 00 00 00", color = couleurs.attenue, fontSize = 15.sp)
            }
        }
        Text(
            "Sans numéro, le client existe quand même : on note son crédit, mais on ne peut ni lui envoyer le reçu ni le relancer d'un tap.",
            color = couleurs.attenue, fontSize = 11.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(top = 10.dp)
        )
        // A blank name disables the button and greys it, so surValider can only run with at least
        // one visible character in the name.
        val nomSaisi = nom.isNotBlank()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .height(50.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(
                    if (nomSaisi) {
                        if (couleurs.sombre) couleurs.or else couleurs.encre
                    } else {
                        couleurs.fond
                    }
                )
                .border(
                    1.dp, if (nomSaisi) Color.Transparent else couleurs.ligne,
                    RoundedCornerShape(14.dp)
                )
                .clickable(enabled = nomSaisi) {
                    // This runs only while the name is not blank, because the clickable is
                    // disabled otherwise.
                    surValider()
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Enregistrer et continuer",
                color = if (nomSaisi) {
                    if (couleurs.sombre) couleurs.fond else Color.White
                } else {
                    couleurs.attenue
                },
                fontSize = 16.sp, fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

/** Encaisse ; le reste, s'il y a, part en dette. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FeuilleEncaisser(
    vente: DraftVente,
    devise: Devise,
    peutCredit: Boolean,
    refusLicence: RefusVente?,
    surEncaisse: (String) -> Unit,
    surEcheance: (kotlinx.datetime.LocalDate) -> Unit,
    surRappelVeille: (Boolean) -> Unit,
    surChoisirClient: () -> Unit,
    enCours: Boolean,
    surValider: () -> Unit,
    surFermer: () -> Unit,
) {
    // The payment sheet computes the amounts from the draft on each composition and hands them to
    // FeuilleEncaisserContenu together with the callbacks.
    val couleurs = GezeTheme.couleurs
    val feuille = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val ouvrirEcheance = remember { mutableStateOf(false) }
    // Today is remembered once per opening, so the proposed due dates stay stable while the sheet
    // is open; the date dialog asks for a fresh aujourdHui() as its minimum.
    val aujourdhui = remember { aujourdHui() }
    // The amount counted as paid comes from Encaissement with the total and what was typed; what
    // remains on credit is the total minus that, and aRendre is the change computed from the same
    // two values.
    val encaisse = Encaissement.encaisse(vente.total, vente.encaisseSaisi)
    val reste = vente.total - encaisse
    val aRendre = Encaissement.aRendre(vente.total, vente.encaisseSaisi)
    // The requester is attached to the amount field inside the sheet content, which is what
    // ClavierALOuverture focuses.
    val requesterMontant = remember { androidx.compose.ui.focus.FocusRequester() }
    // The amount field takes the focus once the sheet shows, so the keyboard opens on it.
    ClavierALOuverture(feuille, requesterMontant)

    ModalBottomSheet(onDismissRequest = surFermer, sheetState = feuille, containerColor = couleurs.surface) {
        // Only the eve-of-deadline reminder comes back as a changed draft.
        FeuilleEncaisserContenu(
            vente = vente, colors = couleurs, monnaie = aRendre, devise = devise, reste = reste,
            date = aujourdhui, onChange = { surRappelVeille(it.rappelVeille) },
            creditAutorise = peutCredit, refus = refusLicence, enregistrement = enCours,
            onValider = surValider, requester = requesterMontant, onSaisie = surEncaisse,
            encaisse = encaisse, onChoisirClient = surChoisirClient, onEcheance = surEcheance,
            autreDateOuverte = ouvrirEcheance,
        )
    }

    // Date de paiement : choisie dans le dialogue, qui se ferme ensuite.
    if (ouvrirEcheance.value) {
        // Choosing a date sends it to surEcheance and closes the dialog; dismissing only closes it
        // and keeps the current due date.
        DialogueDate(
            titre = "IL PAIE QUAND ?",
            dateInitiale = vente.echeance,
            min = aujourdHui(),
            surValider = {
                surEcheance(it)
                ouvrirEcheance.value = false
            },
            surFermer = { ouvrirEcheance.value = false },
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Encaisser (contenu de la feuille).
// Paiement partiel possible (« Reste … à crédit ») ; crédit => client OBLIGATOIRE.
// L'échéance se choisit parmi les propositions d'`Echeances` ou « Autre date… ».
// ─────────────────────────────────────────────────────────────────────────────

@Composable
private fun ColumnScope.FeuilleEncaisserContenu(
    vente: DraftVente,
    colors: GezeColors,
    monnaie: Long,
    devise: Devise,
    reste: Long,
    date: LocalDate,
    onChange: (DraftVente) -> Unit,
    creditAutorise: Boolean,
    refus: RefusVente?,
    enregistrement: Boolean,
    onValider: () -> Unit,
    requester: FocusRequester,
    onSaisie: (String) -> Unit,
    encaisse: Long,
    onChoisirClient: () -> Unit,
    onEcheance: (LocalDate) -> Unit,
    autreDateOuverte: MutableState<Boolean>,
) {
    // Scrolls and follows the keyboard with imePadding, so the amount field and the validation
    // button stay reachable while typing.
    Column(
        Modifier
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            if (vente.credit) "Vente à crédit" else "Encaisser",
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
            color = colors.encre,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        // Saisie du versement
        Text(if (vente.credit) "IL PAIE MAINTENANT" else "MONTANT REÇU",
            color = colors.attenue, fontSize = 9.sp, letterSpacing = 1.sp)
        Spacer(Modifier.height(4.dp))
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .background(colors.fond)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The field shows vente.encaisseChiffres with the cursor at the end and sends the
                // raw text to onSaisie, so any filtering of the typed text is the caller's.
                BasicTextField(
                    value = TextFieldValue(vente.encaisseChiffres,
                        TextRange(vente.encaisseChiffres.length)),
                    onValueChange = { onSaisie(it.text) },
                    modifier = Modifier.fillMaxWidth().focusRequester(requester),
                    textStyle = TextStyle(
                        color = colors.encre,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFeatureSettings = "tnum",
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.or),
                )
                if (vente.encaisseChiffres.isEmpty()) {
                    Text("0", color = colors.attenue.copy(alpha = 0.6f), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
            Text(devise.symbole, color = colors.attenue, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(6.dp))
        // Récap + reste / monnaie
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Recap in the form "paid sur total", both amounts formatted in the sale's currency.
            Text(
                "${formatMontant(encaisse, devise)} sur ${formatMontant(vente.total, devise)}",
                color = colors.attenue, fontSize = 12.sp, modifier = Modifier.weight(1f),
                style = TextStyle(fontFeatureSettings = "tnum"),
            )
            // The credit badge shows only while something remains; with total 10000 and 6000 paid
            // it reads "RESTE 4000 À CRÉDIT", formatted.
            if (reste > 0) {
                Text(
                    "RESTE ${formatMontant(reste, devise)} À CRÉDIT",
                    color = colors.sortie, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                    modifier = Modifier
                        .border(1.dp, colors.sortie, androidx.compose.foundation.shape.RoundedCornerShape(99.dp))
                        .padding(horizontal = 7.dp, vertical = 3.dp),
                )
            }
        }
        // Change to give back is shown only when aRendre is above zero.
        if (monnaie > 0) {
            Text("Monnaie à rendre : ${formatMontant(monnaie, devise)}",
                color = colors.or, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                style = TextStyle(fontFeatureSettings = "tnum"),
                modifier = Modifier.padding(top = 4.dp))
        }

        // Crédit : client + échéance dans la feuille.
        if (reste > 0) {
            // The client and due-date section appears whenever reste is above zero, whether the
            // sheet was opened to take payment or to sell on credit.
            Text("CLIENT — OBLIGATOIRE POUR UN CRÉDIT",
                color = colors.attenue, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.padding(top = 14.dp, bottom = 6.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The chip shows the chosen client or "Choisir" and calls onChoisirClient, which
                // in EcranVente closes this sheet and opens the client sheet.
                Chip(
                    texte = (vente.clientNom ?: "Choisir") + " ▾",
                    actif = vente.clientId != null,
                    surClic = onChoisirClient,
                )
            }
            Text("IL PAIE QUAND ?",
                color = colors.attenue, fontSize = 9.sp, letterSpacing = 1.sp,
                modifier = Modifier.padding(top = 14.dp, bottom = 6.dp))
            // Propositions + « Autre date… »
            val propositions = remember(date) { Echeances.propositions(date) }
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // propositions is remembered per date and holds name/date pairs; a chip is active
                // when the draft's due date equals its date, and tapping it sends that date.
                propositions.forEach { (nom, jour) ->
                    ChipDate(nom, actif = vente.echeance == jour, calendrier = false,
                        surClic = { onEcheance(jour) })
                }
                // « Autre date… » est sélectionnée quand l'échéance ne fait pas partie des propositions
                val autreActif = vente.echeance != null &&
                    propositions.none { it.second == vente.echeance }
                // The "Autre date…" chip is active when the due date is set but matches no
                // proposal, and then shows that date; the !! holds because autreActif requires the
                // date to be non-null.
                val autreLabel = if (autreActif) libelleDateCourt(vente.echeance!!) else "Autre date…"
                ChipDate(autreLabel, actif = autreActif, calendrier = true,
                    surClic = { autreDateOuverte.value = true })
            }
            // Rappel la veille au matin
            if (vente.echeance != null) {
                // The reminder box appears only once a due date is set; tapping it sends a copy of
                // the draft with rappelVeille flipped.
                CaseACocher(coche = vente.rappelVeille,
                    titre = "Me rappeler la veille",
                    sousTitre = "Une notification la veille à 8 h — puis la relance en un tap.",
                    modifier = Modifier.padding(top = 10.dp),
                    surClic = { onChange(vente.copy(rappelVeille = !vente.rappelVeille)) })
            }
        }

        // Garde-fous = texte d'aide à l'action désactivée.
        val creditSansClient = reste > 0 && vente.clientId == null
        // Validation is blocked when something remains on credit and either no client is chosen or
        // credit is not allowed; it is also blocked by any licence refusal and while a save is
        // running.
        val creditSansSuivi = reste > 0 && !creditAutorise
        val creditBloque = creditSansClient || creditSansSuivi
        val actif = refus == null && !creditBloque && !enregistrement
        Box(
            Modifier.fillMaxWidth().padding(top = 18.dp).height(54.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (actif) (if (colors.sombre) colors.or else colors.encre) else colors.fond)
                .border(1.dp, if (actif) Color.Transparent else colors.ligne, RoundedCornerShape(16.dp))
                .clickable(enabled = actif) { onValider() },
            contentAlignment = Alignment.Center,
        ) {
            // The label picks the first matching case: a running save, then the three named
            // refusals, then any other refusal as the licence message, then missing credit rights
            // before a missing client. With 4000 left and a client chosen it reads "Valider —
            // <client> doit 4000", formatted.
            val bouton = when {
                enregistrement -> "Enregistrement…"
                refus == RefusVente.ESSAI_TERMINE -> "Essai terminé — voir Réglages"
                refus == RefusVente.PLACE_ARRETEE -> "Sauvegarde en ligne arrêtée"
                refus == RefusVente.PLACE_RETIREE -> "Ce téléphone a été retiré"
                refus != null -> "Licence Boutique expirée"
                creditSansSuivi -> "Encaissez le total"
                creditSansClient -> "Choisir un client"
                reste > 0 -> "Valider — " + vente.clientNom + " doit " + formatMontant(reste, devise)
                else -> "Valider"
            }
            Text(
                bouton,
                color = if (actif) (if (colors.sombre) colors.fond else Color.White) else colors.attenue,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                style = TextStyle(fontFeatureSettings = "tnum"),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Pill-shaped toggle with an optional leading icon tinted like the text. surBandeau switches to
 * the header palette, used by the client chip in the header band.
 */
@Composable
private fun Chip(
    texte: String,
    actif: Boolean,
    icone: (@Composable (Color) -> Unit)? = null,
    surBandeau: Boolean = false,
    surClic: () -> Unit
) {
    val c = GezeTheme.couleurs
    val or = if (surBandeau) c.carteOr else c.or
    val fondInerte = if (surBandeau) c.carteAttenue else c.attenue
    val ligneInerte = if (surBandeau) c.carteLigne else c.ligne
    val surface = if (surBandeau) Color.White.copy(alpha = 0.07f) else c.surface
    // Active chips use the accent colour for text, icon and border over a light tint of it;
    // inactive ones use the muted colour over the surface.
    val teinte = if (actif) or else fondInerte
    Row(
        modifier = Modifier.clip(RoundedCornerShape(99.dp))
            .background(if (actif) or.copy(alpha = 0.13f) else surface)
            .border(1.dp, if (actif) or else ligneInerte, RoundedCornerShape(99.dp))
            .clickable { surClic() }
            .padding(horizontal = 13.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        icone?.let { it(teinte); Spacer(Modifier.width(5.dp)) }
        Text(texte, color = teinte, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Pastille de date cliquable, avec une icône de calendrier en option. */
@Composable
private fun ChipDate(texte: String, actif: Boolean, calendrier: Boolean = false, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // Same pill look as Chip with the normal palette, plus an optional calendar icon tinted like
    // the text.
    Row(
        modifier = Modifier.clip(RoundedCornerShape(99.dp))
            .background(if (actif) c.or.copy(alpha = 0.13f) else c.surface)
            .border(1.dp, if (actif) c.or else c.ligne, RoundedCornerShape(99.dp))
            .clickable(onClickLabel = "Choisir la date") { surClic() }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (calendrier) { IcCalendrier(Modifier.size(14.dp), if (actif) c.or else c.attenue); Spacer(Modifier.width(6.dp)) }
        Text(texte, color = if (actif) c.or else c.attenue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Le libellé relatif d'une reprise : « à l'instant », « il y a 3 minutes », « hier »… */
private fun libelleReprise(quand: Long, maintenant: Long = maintenant()): String {
    // The times are in milliseconds, since the gap is divided by 60_000 to get minutes. A time at
    // or below zero, or in the future, reads "avant".
    val ecart = maintenant - quand
    if (quand <= 0L || ecart < 0) return "avant"
    val minutes = ecart / 60_000L
    // Examples: a 150_000 ms gap is 2 minutes, "il y a 2 minutes"; 190 minutes gives 190 / 60 = 3,
    // "il y a 3 heures"; 2000 minutes falls in "hier"; 3000 minutes gives 3000 / 1440 = 2, "il y a
    // 2 jours".
    return when {
        minutes < 2 -> "à l'instant"
        minutes < 60 -> "il y a $minutes minutes"
        minutes < 120 -> "il y a une heure"
        minutes < 1_440 -> "il y a ${minutes / 60} heures"
        minutes < 2_880 -> "hier"
        else -> "il y a ${minutes / 1_440} jours"
    }
}

/** Le bouton-bascule remise : « % » (pourcentage) ou francs. */
@Composable
private fun BasculeRemise(libelle: String, actif: Boolean, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = Modifier
            .size(46.dp, 34.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (actif) couleurs.encre else Color.Transparent)
            .border(1.dp, if (actif) couleurs.encre else couleurs.ligne, RoundedCornerShape(10.dp))
            .clicNomme(
                if (libelle == "%") "Remise en pourcentage" else "Remise en francs",
            ) { surClic() },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            libelle,
            color = if (actif) couleurs.fond else couleurs.encre,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Ligne de choix cliquable : libellé, mis en gras et coché (✓) quand
 * elle est active.
 */
@Composable
private fun LigneChoixRayon(libelle: String, actif: Boolean, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    // The whole row is the touch target; the active choice gets the accent colour, bold text and a
    // ✓.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = surClic)
            .padding(horizontal = 4.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            libelle,
            modifier = Modifier.weight(1f),
            color = if (actif) couleurs.or else couleurs.encre,
            fontSize = 14.sp,
            fontWeight = if (actif) FontWeight.Bold else FontWeight.Normal
        )
        if (actif) Text("✓", color = couleurs.or, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Vide le comptoir, avec confirmation en deux temps : un premier toucher
 * déroule "Tout vider ? Oui / Non" en place, le second seulement vide.
 */
@Composable
private fun ViderLeComptoir(
    demande: Boolean, surDemander: () -> Unit, surAnnuler: () -> Unit, surVider: () -> Unit
) {
    val couleurs = GezeTheme.couleurs
    // The state lives with the caller: demande false shows the single "Vider" chip, true shows the
    // question with "Oui" and "Non" in its place, so nothing is cleared on the first tap.
    if (!demande) {
        PuceAction("Vider", couleurs.attenue, couleurs.ligne, "Vider le comptoir", surDemander)
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Tout vider ?", color = SORTIE_ALERTE, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
            PuceAction("Oui", SORTIE_ALERTE, SORTIE_ALERTE, "Confirmer, vider le comptoir", surVider)
            Spacer(Modifier.width(6.dp))
            PuceAction("Non", couleurs.attenue, couleurs.ligne, "Annuler", surAnnuler)
        }
    }
}

/** Petite puce d'action (Vider / Oui / Non). */
@Composable
private fun PuceAction(texte: String, encre: Color, trait: Color, libelle: String, surClic: () -> Unit) {
    // Outlined text chip whose text and border colours are chosen by the caller, with a labelled
    // click passed to clicNomme.
    Text(
        texte,
        modifier = Modifier
            .clip(RoundedCornerShape(99.dp))
            .border(1.dp, trait, RoundedCornerShape(99.dp))
            .clicNomme(libelle, surClic = surClic)
            .padding(horizontal = 13.dp, vertical = 8.dp),
        color = encre,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold
    )
}

private fun feuilleClientTexte(saisie: MutableState<String>): String = saisie.value

private fun feuilleClientValiderNom(surEnregistrer: (String) -> Unit, saisie: MutableState<String>) {
    surEnregistrer(feuilleClientTexte(saisie).trim())
}

private fun feuilleClientChoisir(surEnregistrer: (String, String) -> Unit, contact: ClientVente) {
    surEnregistrer(contact.id, contact.nom)
}

/** Fiche de création d'un client neuf. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FeuilleClientNeuf(
    nomInitial: String,
    surEnregistrer: (nom: String, contact: String) -> Unit,
    surChoisirContact: (((String?, String?) -> Unit) -> Unit)? = null,
    surFermer: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val etat =
        rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The name starts from the text typed in the client sheet and the contact empty; both live
    // here so FeuilleClientContenu only reads and reports them.
    val nom = remember { mutableStateOf(nomInitial) }
    val contact = remember { mutableStateOf("") }
    ModalBottomSheet(
        onDismissRequest = surFermer,
        sheetState = etat,
        containerColor = couleurs.surface,
    ) {
        // On save both fields are trimmed; the contact is sent as a string even when it ends up
        // empty.
        FeuilleClientContenu(
            nom = nom.value,
            surNom = { nom.value = it },
            contact = contact.value,
            surContact = { contact.value = it },
            surChoisirContact = surChoisirContact,
            surValider = { surEnregistrer(nom.value.trim(), contact.value.trim()) },
            couleurs = couleurs,
        )
    }
}
