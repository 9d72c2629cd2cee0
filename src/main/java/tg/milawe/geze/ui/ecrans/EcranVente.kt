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
import tg.milawe.geze.ui.composants.IcClient
import tg.milawe.geze.ui.composants.IcCodeBarres
import tg.milawe.geze.ui.composants.IcCodeBarresRafale
import tg.milawe.geze.ui.composants.IcEffacer
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.rememberTactile
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

private val SORTIE_ALERTE = Color(0xFFB0523B)

/**
 * The when has no else, so a new RefusVente value fails compilation until it gets a message here.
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
    surRayon: (String) -> Unit,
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
    val couleurs = GezeTheme.couleurs
    val devise = etat.devise
    val tactile = rememberTactile(retourTactile)
    GarderEcranAllume()

    /** Code scanné inconnu du catalogue, en attente d'un nom. */
    var codeScanne by remember { mutableStateOf<String?>(null) }
    // Clearing codeScanne here drops a pending unknown code as soon as any known article is added.
    // It therefore cannot attach to a later, unrelated new article.
    val ajouter: (SuggestionArticle) -> Unit = { suggestion ->
        tactile.tic()
        surAjouterSuggestion(suggestion)
        codeScanne = null
    }
    var cible by remember { mutableStateOf<CibleNombre?>(null) }
    var rayonOuvert by remember { mutableStateOf(false) }
    // Keyed on whether the basket is empty. Emptying or refilling the basket recreates this state,
    // so a half-finished clear confirmation never carries into the next sale.
    var confirmerVider by remember(draft.lignes.isEmpty()) { mutableStateOf(false) }
    var clientOuvert by remember { mutableStateOf(false) }
    var nomClientNeuf by remember { mutableStateOf<String?>(null) }
    var encaisserOuvert by remember { mutableStateOf(false) }

    /** La feuille d'encaissement se rouvre une fois le client choisi. */
    var retourEncaisser by remember { mutableStateOf(false) }
    // Runs when the client sheets finish, whether by pick, creation or dismissal. It reopens the
    // payment sheet only when the client sheet was reached from it; otherwise it does nothing.
    val apresClient: () -> Unit = {
        if (retourEncaisser) {
            retourEncaisser = false
            encaisserOuvert = true
        }
    }
    var enGrille by remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }

    fun lancerScanVente() {
        surScanner { code ->
            val trouve = chercherParCode(code)
            if (trouve != null) {
                ajouter(trouve)
            } else {
                // For an unknown code, keep the code and clear the search so the field is free for
                // typing the new article's name. The code is handed over when that article is
                // created.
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
                // Burst mode re-arms the scanner with the same callback after each recognised
                // code. An unknown code ends the burst so the cashier can name it, and that code
                // waits in codeScanne.
                lancerScanVenteRafale()
            } else {
                codeScanne = code
                surRecherche("")
            }
        }
    }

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
                BoutonIcone(
                    "Revenir",
                    { surRetour() },
                    couleur = couleurs.carteLigne,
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
                // Shows "Comptant" when the sale has no client name. The chip is highlighted only
                // when a client id is set.
                Chip(
                    (draft.clientNom ?: "Comptant") + " ▾",
                    draft.clientId != null,
                    { couleur -> IcClient(Modifier.size(14.dp), couleur) },
                    true,
                ) { clientOuvert = true }
            }
        }
        Box(Modifier.weight(1f)) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
            ) {
                // The effect is keyed on retire, so a newer removal restarts the 6-second wait.
                // Once retire goes null on undo, the effect leaves composition and its coroutine
                // is cancelled before surRetraitOublie can run.
                if (retire != null) {
                    // Sans annulation dans le délai, le retrait devient définitif.
                    LaunchedEffect(retire) {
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
                        // Shown while reprise is set. A tap anywhere on the row calls
                        // surRepriseVue.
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
                        draft.lignes.forEachIndexed { i, ligne ->
                            if (i > 0) {
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(1.dp)
                                        .background(couleurs.or.copy(alpha = 0.18f)),
                                )
                            }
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
                        // When a discount is set, this row replaces the "+ Remise" chip, so the
                        // two never show together.
                        if (draft.remise > 0L) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .then(
                                        if (peutRemise) {
                                            // Without peutRemise, the discount is shown but cannot
                                            // be opened for editing.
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
                        // This row appears only with no discount. The "+ Remise" chip and the
                        // clear button share it, so clearing the counter is not offered while a
                        // discount is set.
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
                            if (draft.recherche.isEmpty()) {
                                Text(
                                    "Article ou désignation…",
                                    color = couleurs.attenue,
                                    fontSize = 15.sp,
                                )
                            }
                        }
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
                    BoutonIcone(
                        "Scanner un code",
                        { lancerScanVente() },
                        couleur = couleurs.ligne,
                    ) { m ->
                        IcCodeBarres(m, couleurs.encre)
                    }
                    Spacer(Modifier.width(8.dp))
                    Chip(
                        if (enGrille) "Liste" else "Grille",
                        enGrille,
                    ) {
                        enGrille = !enGrille
                    }
                }

                // The banner stays until the code is used for a new article, is dropped by adding
                // a known article, or is abandoned here.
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

                // isBlank makes a search of only spaces count as empty, so the aisle chip and
                // tiles stay. The name used for a new article is trimmed.
                val rechercheVide = draft.recherche.isBlank()
                // The aisle chip appears only with an empty search and at least one aisle.
                if (rechercheVide && etat.rayons.isNotEmpty()) {
                    // If the chosen id matches no aisle, the name is null and the label reads "all
                    // aisles". The chip still shows as selected because rayonChoisi is not null.
                    val nomRayon = etat.rayons.firstOrNull { it.id == etat.rayonChoisi }?.nom
                    Row(Modifier.padding(horizontal = 16.dp, vertical = 2.dp)) {
                        Chip(
                            nomRayon?.let { "Rayon · $it ▾" } ?: "Tous les rayons ▾",
                            etat.rayonChoisi != null,
                        ) { rayonOuvert = true }
                    }
                }
                if (!rechercheVide) {
                    ListeSuggestions(etat.suggestions, devise, ajouter)
                    // The create button is offered only when no suggestion matches the text
                    // exactly.
                    if (!etat.correspondanceExacte) {
                        BoutonAjouterArticle(draft.recherche.trim()) {
                            // The trimmed search text becomes the article name. Its price comes
                            // from the pad.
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

        Column(
            Modifier
                .padding(horizontal = 16.dp)
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // An empty basket shows only the hint, since the payment buttons need at least one
            // line.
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
                            // The same sheet serves cash and credit, told apart by this flag. The
                            // flag is set before the sheet opens.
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
                if (peutCredit) {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp)
                            .height(46.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                            .clickable {
                                // Credit opens the same sheet with the mode set to true. This
                                // button exists only with peutCredit.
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
    // Copied to a local val because cible is a delegated state var, which Kotlin will not
    // smart-cast inside the when blocks below. remiseEnPourcent is keyed on cible, so it falls
    // back to amount mode each time the pad opens for a new target.
    val cibleCourante = cible
    if (cibleCourante != null) {
        // getOrNull is used because the index dates from when the pad opened. If that line is
        // gone, ligne is null, the pad opens empty and the quantity preview uses a price of 0.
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
        val initial: Long? =
            when (cibleCourante) {
                is CibleNombre.Quantite -> ligne?.quantite?.toLong()
                is CibleNombre.Prix -> ligne?.prixUnitaire
                // A zero discount opens the pad empty rather than showing 0.
                CibleNombre.Remise -> draft.remise.takeIf { it > 0L }
                is CibleNombre.NouvelArticle -> null
            }
        val apercu: ((Long) -> String)? =
            when {
                // The preview shows unit price × quantity = line total. Example: a price of 500
                // and an entry of 3 give 1500.
                cibleCourante is CibleNombre.Quantite -> { n ->
                    val prix = ligne?.prixUnitaire ?: 0L
                    "${formatMontant(prix, devise, false)} × $n = ${formatMontant(prix * n, devise)}"
                }

                // The current total already has the discount taken off, so adding it back gives
                // the gross amount that the new discount applies to. Example: a total of 8500 with
                // a discount of 1500 gives brut 10000, and a 15 % entry then shows "Reste 8500".
                cibleCourante == CibleNombre.Remise -> { saisi ->
                    val brut = draft.total + draft.remise
                    // Percent entry uses integer division, which truncates: brut 999 at 15 % gives
                    // 14985 / 100 = 149, not 150. This is only the preview; on validation the raw
                    // percentage goes to surRemisePourcent.
                    val remise = if (remiseEnPourcent) brut * saisi / 100 else saisi
                    "Reste " + formatMontant(brut - remise, devise)
                }

                else -> null
            }
        val nouvelArticle = cibleCourante is CibleNombre.NouvelArticle
        val bouton = if (nouvelArticle) "Ajouter" else "Valider"
        val estRemise = cibleCourante == CibleNombre.Remise
        // This is null unless the user may manage articles and the target is a new article. In
        // that case garderArticle is the starting choice, and the pad's answer comes back as
        // enDetail.
        val detail = if (peutGererArticle && nouvelArticle) garderArticle else null
        val extra: (@Composable () -> Unit)? =
            if (cibleCourante == CibleNombre.Remise) {
                {
                    Chip("En %", remiseEnPourcent) { remiseEnPourcent = !remiseEnPourcent }
                }
            } else {
                null
            }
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
                    // In percent mode the entry is passed as a whole percentage. Otherwise it is
                    // passed as an amount.
                    CibleNombre.Remise ->
                        if (remiseEnPourcent) surRemisePourcent(valeur.toInt()) else surRemise(valeur)
                    is CibleNombre.NouvelArticle -> {
                        // The pending scanned code, if any, goes with the new article. It is then
                        // cleared so it is used only once.
                        surAjouterNouveau(cibleCourante.nom, valeur, enDetail, codeScanne)
                        codeScanne = null
                    }
                }
                // Every validated target closes the pad. Cancelling also closes it, without
                // calling any handler.
                cible = null
            },
            { cible = null },
        )
    }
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
                // A new client hands over to FeuilleClientNeuf without calling apresClient. The
                // return to payment waits until that sheet confirms or is dismissed.
                nomClientNeuf = nom
            },
            peutGererClient,
            {
                clientOuvert = false
                apresClient()
            },
        )
    }
    val nomNeuf = nomClientNeuf
    if (nomNeuf != null) {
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
    // Shown only while the basket has lines, even when encaisserOuvert is true.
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
                // Changing the client from the payment sheet closes that sheet, flags the return
                // and opens the client list. apresClient reopens payment once the client step
                // ends.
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
