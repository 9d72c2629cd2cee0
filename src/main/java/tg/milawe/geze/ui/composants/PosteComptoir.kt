/*
 * Composables for handing over the counter: a top bar that shows who holds it, a full screen for
 * when nobody does, a dialog to pick a person and type their code, and a recovery dialog that
 * replaces the owner code using a licence code. Each screen keeps only its own input in remembered
 * state. Every decision goes back to the caller through callbacks: surValider answers the shift
 * handover with a Boolean and the owner-code reset with a refusal message, where null means
 * accepted. Both dialogs build their fields with ChampPoste and enable their confirm button only
 * when Equipe.codeValide accepts the typed code.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Le commutateur de prise de poste, en haut de l'écran. Il montre qui a le
 * comptoir ; le toucher ouvre le changement de personne.
 */
@Composable
fun SelecteurPoste(
    enPoste: Operateur,
    surOuvrir: () -> Unit,
) {
    // Colours come from the app theme, so this bar follows whatever palette GezeTheme provides.
    val couleurs = GezeTheme.couleurs
    // The gradient runs from blocPlein mixed 22% toward white on the left to plain blocPlein on
    // the right. statusBarsPadding comes after background in the chain, so the gradient also fills
    // the area under the status bar while the row sits below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(lerp(couleurs.blocPlein, Color.White, 0.22f), couleurs.blocPlein)))
            .statusBarsPadding(),
    ) {
        // The whole row is a single click target, and its label names both the person at the
        // counter and the action. Because padding comes after clicNomme in the chain, the area
        // handed to clicNomme includes the padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clicNomme(
                    libelle = "Au comptoir : ${enPoste.nom}. Changer de personne.", surClic = surOuvrir,
                )
                .padding(horizontal = 16.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("AU COMPTOIR", color = couleurs.carteOr, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.1.sp)
            Spacer(Modifier.width(8.dp))
            Text("·", color = couleurs.carteOr, fontSize = 11.sp)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the name all leftover width, which pushes the chevron to the right
            // edge.
            Text(
                text = enPoste.nom, color = couleurs.carteInk, fontSize = 13.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
            )
            // The "›" rotated by 90 degrees points downward.
            Text("›", color = couleurs.carteOr, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.rotate(90f))
        }
    }
}

/**
 * L'écran plein affiché quand le comptoir est fermé.
 * On touche son nom, on tape son code.
 */
@Composable
fun EcranComptoirFerme(
    surPrendre: () -> Unit,
    /**
     * Absent, le lien ne s'affiche pas.
     */
    surCodeOublie: (() -> Unit)? = null,
    codeOublieMot: String = "Code patron oublié ?",
) {
    // Colours come from the theme; the screen fills the whole window with the fond colour.
    val couleurs = GezeTheme.couleurs
    // Vertical Center arrangement keeps the title, text and buttons grouped in the middle of the
    // screen.
    Column(
        modifier = Modifier.fillMaxSize().background(couleurs.fond).padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Personne au comptoir", color = couleurs.encre, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Spacer(Modifier.height(10.dp))
        Text(
            "Touchez votre nom et tapez votre code pour ouvrir la caisse. " +
                "Tout ce que vous ferez sera à votre nom.",
            color = couleurs.attenue, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 19.sp,
        )
        Spacer(Modifier.height(26.dp))
        // clip comes before background, so the dark fill follows the 14dp rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(couleurs.encre)
                .clicNomme("Prendre le comptoir", surClic = surPrendre)
                .padding(vertical = 15.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("Prendre le comptoir", color = couleurs.fond, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }

        // With no callback, neither the spacer nor the link is composed, so the screen ends at the
        // main button.
        if (surCodeOublie != null) {
            Spacer(Modifier.height(18.dp))
            // When codeOublieMot keeps its default wording, the label passed to clicNomme becomes
            // "Réinitialiser le code patron". Any other wording is used as its own label.
            Text(
                text = codeOublieMot,
                color = couleurs.attenue,
                fontSize = 12.5.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .clicNomme(
                        libelle = if (codeOublieMot == "Code patron oublié ?") "Réinitialiser le code patron" else codeOublieMot,
                        surClic = surCodeOublie,
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
    }
}

/**
 * La feuille de prise de poste : on choisit son nom et on tape son code. La
 * présélection choisit un nom d'avance ; il ne reste que le code à taper.
 *
 * Elle propose aussi, quand on les lui donne, de brancher l'imprimante et de
 * fermer le comptoir.
 */
@Composable
fun FeuillePriseDePoste(
    candidats: List<Operateur>,
    surFermer: () -> Unit,
    surValider: (operateurId: String, code: String) -> Boolean,
    surFermerComptoir: (() -> Unit)? = null,
    preselection: String? = null,
    /**
     * Absent, le bouton de l'imprimante ne s'affiche pas.
     */
        surImprimante: (() -> Unit)? = null,
) {
    val couleurs = GezeTheme.couleurs
    // The selected operator id starts from preselection, but remember has no key. A later change
    // of preselection therefore does not reset the choice while this dialog stays composed.
    var choisi by remember { mutableStateOf(preselection) }
    // The code typed so far, limited to four characters by the field's callback below.
    var saisie by remember { mutableStateOf("") }
    // Set when surValider refuses a code. Typing or picking another name clears it.
    var incorrect by remember { mutableStateOf(false) }
    // Attached to the code field through ChampPoste, so the effect below can move focus there.
    val focusCode = remember { FocusRequester() }

    // Le champ du code prend le focus dès qu'une personne est choisie ;
    // runCatching couvre le cas où le champ n'est pas encore placé.
    LaunchedEffect(choisi) {
        // The effect is keyed on choisi. Tapping the name that is already selected leaves choisi
        // unchanged, so focus is not requested again.
        if (choisi != null) runCatching { focusCode.requestFocus() }
    }

    // Tapping outside or pressing back calls surFermer, the same callback as the Annuler button.
    Dialog(onDismissRequest = surFermer) {
        // imePadding sits before verticalScroll, so the keyboard shrinks the scrollable area
        // instead of covering the code field and button.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(18.dp))
                .background(couleurs.surface)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            Text("Qui prend le comptoir ?", color = couleurs.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            Spacer(Modifier.height(12.dp))

            // With no candidates, no names and no code field are shown. The printer, close and
            // cancel entries below still appear if their callbacks are given.
            if (candidats.isEmpty()) {
                Text("Personne d'autre n'est enregistré. Ajoutez quelqu'un d'abord.", color = couleurs.attenue, fontSize = 12.5.sp, lineHeight = 18.sp)
            } else {
                // Tapping a row selects that person and empties both the code and the error. A
                // code typed for one person is therefore never sent for another.
                candidats.forEach { operateur ->
                    val actif = choisi == operateur.id
                    // The selected row gets the fond2 background; the other rows stay transparent.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (actif) couleurs.fond2 else Color.Transparent)
                            .clicNomme(
                                libelle = operateur.nom,
                                surClic = { choisi = operateur.id; saisie = ""; incorrect = false },
                            )
                            .padding(10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        VignetteInitiales(operateur.nom, Modifier, 34.dp, CircleShape)
                        Spacer(Modifier.width(10.dp))
                        Text(operateur.nom, color = couleurs.encre, fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.height(4.dp))
                }

                // The code field and the confirm button exist only once someone is selected.
                choisi?.let {
                    Spacer(Modifier.height(8.dp))
                    // The field is masked and uses a numeric password keyboard.
                    ChampPoste("Son code", saisie, KeyboardType.NumberPassword, secret = true, focus = focusCode) {
                        // Input longer than four characters is rejected whole, not cut down. For
                        // example, pasting "12345" leaves the previous value in the field.
                        if (it.length <= 4) { saisie = it; incorrect = false }
                    }
                    if (incorrect) {
                        Spacer(Modifier.height(6.dp))
                        Text("Code incorrect.", color = couleurs.sortie, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(14.dp))
                    // Recomputed on every recomposition from the current input. It drives both the
                    // button's colour and whether the button can be clicked at all.
                    val pret = Equipe.codeValide(saisie)
                    // When pret is false, no click modifier is added, so the grey box does nothing
                    // on touch.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (pret) couleurs.encre else couleurs.ligne)
                            .then(if (pret) Modifier.clicNomme("Prendre le poste") {
                                // The id read here is the current choisi. A true result clears the
                                // error. A false result shows "Code incorrect." and empties the
                                // field, so the button stays disabled until a new code is typed.
                                val bon = surValider(choisi!!, saisie)
                                incorrect = !bon
                                if (!bon) saisie = ""
                            } else Modifier)
                            .padding(vertical = 13.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("Prendre le poste", color = if (pret) couleurs.fond else couleurs.attenue, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // L'imprimante s'affiche que quelqu'un soit choisi ou non.
            if (surImprimante != null) {
                Spacer(Modifier.height(12.dp))
                // The printer row opens whatever surImprimante does. It sits after the code
                // section, so it appears whether or not a name is selected.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(couleurs.fond)
                        .clicNomme("Imprimante", surClic = surImprimante)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 42dp circle filled with DISQUE_PORTE holds the 28dp printer icon.
                    Box(
                        modifier = Modifier.size(42.dp).clip(CircleShape).background(DISQUE_PORTE),
                        contentAlignment = Alignment.Center,
                    ) {
                        IlImprimante(Modifier.size(28.dp))
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text("Imprimante", color = couleurs.encre, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("Branchez celle de votre comptoir.", color = couleurs.attenue, fontSize = 12.5.sp)
                    }
                }
            }

            // En bas, juste avant l'annulation.
            if (surFermerComptoir != null) {
                // The close button has a transparent fill and uses the sortie text colour, setting
                // it apart from the dark confirm button.
                Spacer(Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Transparent)
                        .clicNomme("Fermer le comptoir", surClic = surFermerComptoir)
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Fermer le comptoir", color = couleurs.sortie, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                }
                // A fixed note under the button, shown whenever the close option is offered.
                Text(
                    "Personne ne pourra vendre avant d'avoir tapé son code.",
                    color = couleurs.attenue, fontSize = 11.sp, textAlign = TextAlign.Center,
                    lineHeight = 15.sp, modifier = Modifier.fillMaxWidth(),
                )
            }

            // Annuler calls the same surFermer as dismissing the dialog, so both exits behave
            // alike.
            Spacer(Modifier.height(8.dp))
            Box(
                modifier = Modifier.fillMaxWidth().clicNomme("Annuler", surClic = surFermer).padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Annuler", color = couleurs.attenue, fontSize = 13.sp)
            }
        }
    }
}

/**
 * A single-line TextField with a label, an optional focus requester and optional masking, used by
 * both dialogs. It holds no state of its own: it shows valeur and passes each edit to surValeur,
 * so the caller decides what is kept. The length limits in the dialogs rely on this. The text and
 * container colours are the same whether or not the field has focus.
 */
@Composable
private fun ChampPoste(
    etiquette: String,
    valeur: String,
    clavier: KeyboardType,
    secret: Boolean = false,
    /** Demandeur de focus posé sur le champ, s'il y en a un. */
    focus: FocusRequester? = null,
    surValeur: (String) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // onValueChange passes the raw text on; if the caller does not store it back into valeur, the
    // field does not change.
    TextField(
        value = valeur, onValueChange = surValeur, singleLine = true,
        modifier = Modifier.fillMaxWidth().let { if (focus != null) it.focusRequester(focus) else it },
        label = { Text(etiquette, fontSize = 12.sp) },
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = clavier),
        shape = RoundedCornerShape(12.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = couleurs.encre, unfocusedTextColor = couleurs.encre,
            focusedContainerColor = couleurs.surface, unfocusedContainerColor = couleurs.surface,
        ),
    )
}

/**
 * La feuille de secours quand le code du patron est oublié. Elle montre le
 * numéro de l'appareil, à envoyer au fournisseur, puis remplace le code du
 * patron par un nouveau une fois le code de licence reçu saisi.
 */
@Composable
fun FeuilleCodeOublie(
    numeroAppareil: String,
    surFermer: () -> Unit,
    surValider: (code: String, nouveauCode: String) -> String?,
) {
    val couleurs = GezeTheme.couleurs
    // The system clipboard, used to copy the device number out and to paste the licence code in.
    val presse = LocalClipboardManager.current
    // The licence code received from the supplier. It has no length limit, unlike the new owner
    // code.
    var code by remember { mutableStateOf("") }
    // The new owner code, limited to four characters and masked.
    var nouveau by remember { mutableStateOf("") }
    // The refusal message returned by surValider; null means nothing is shown.
    var refus by remember { mutableStateOf<String?>(null) }

    // As in the shift dialog, dismissing calls surFermer.
    Dialog(onDismissRequest = surFermer) {
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(18.dp))
                .background(couleurs.surface)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            Text(
                "Retrouver l'accès patron", color = couleurs.encre, fontSize = 17.sp,
                fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Rien n'est effacé : vos ventes, vos articles, vos clients et vos comptes restent tels " +
                    "quels, et votre licence n'est pas touchée. Seul le code du patron est remplacé par " +
                    "celui que vous choisissez ci-dessous.",
                color = couleurs.attenue, fontSize = 12.5.sp, lineHeight = 18.sp,
            )

            Spacer(Modifier.height(14.dp))
            Text("Numéro de cet appareil", color = couleurs.attenue, fontSize = 11.sp)
            Spacer(Modifier.height(2.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The number takes all leftover width, keeping "Copier" at the right edge; the
                // wide letter spacing makes it easier to read aloud or copy by hand.
                Text(
                    text = numeroAppareil,
                    color = couleurs.encre, fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = "Copier",
                    color = couleurs.or, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(9.dp))
                        .clicNomme("Copier le numéro de l'appareil") {
                            // The number is copied as plain AnnotatedString text with no styling.
                            presse.setText(AnnotatedString(numeroAppareil))
                        }
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                "Envoyez ce numéro à votre fournisseur : il vous renverra un code. Vous pouvez " +
                    "sortir de Gézé pour aller le chercher, cet écran vous attend.",
                color = couleurs.attenue, fontSize = 11.5.sp, lineHeight = 16.sp,
            )

            Spacer(Modifier.height(12.dp))
            // Any edit to the licence code clears the previous refusal message.
            ChampPoste("Code de licence", code, KeyboardType.Text) { code = it; refus = null }
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Coller le code reçu",
                color = couleurs.or, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(9.dp))
                    .clicNomme("Coller le code de licence") {
                        // Paste reads the clipboard and ignores an empty or blank clip. Otherwise
                        // it trims the text before storing it, so " AB12 " becomes "AB12". It also
                        // clears the refusal message.
                        presse.getText()?.text?.takeIf { it.isNotBlank() }?.let { code = it.trim(); refus = null }
                    }
                    .padding(horizontal = 10.dp, vertical = 7.dp),
            )
            Spacer(Modifier.height(8.dp))
            // The same four-character rule as the shift code applies: longer input is dropped
            // whole.
            ChampPoste("Nouveau code patron", nouveau, KeyboardType.NumberPassword, secret = true) {
                if (it.length <= 4) { nouveau = it; refus = null }
            }

            // The message shown is exactly the text returned by surValider.
            refus?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = couleurs.sortie, fontSize = 12.sp, lineHeight = 17.sp)
            }

            Spacer(Modifier.height(14.dp))
            // Both conditions are needed: a non-blank licence code and a new code that
            // Equipe.codeValide accepts.
            val pret = code.isNotBlank() && Equipe.codeValide(nouveau)
            Box(
                modifier = Modifier
                    .fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .background(if (pret) couleurs.encre else couleurs.ligne)
                    .then(
                        if (pret) Modifier.clicNomme("Réinitialiser le code patron") {
                            // A null result closes the dialog through surFermer. A message is
                            // stored and shown, and only the new code is cleared, so the licence
                            // code stays in place to be checked or corrected.
                            refus = surValider(code, nouveau)
                            if (refus == null) surFermer() else nouveau = ""
                        } else Modifier,
                    )
                    .padding(vertical = 13.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "Réinitialiser", color = if (pret) couleurs.fond else couleurs.attenue,
                    fontSize = 15.sp, fontWeight = FontWeight.ExtraBold,
                )
            }
            Spacer(Modifier.height(6.dp))
            // Annuler closes the dialog without calling surValider; whatever was typed is not sent
            // anywhere.
            Box(
                modifier = Modifier
                    .fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clicNomme("Annuler", surClic = surFermer)
                    .padding(vertical = 11.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Annuler", color = couleurs.attenue, fontSize = 13.sp)
            }
        }
    }
}
