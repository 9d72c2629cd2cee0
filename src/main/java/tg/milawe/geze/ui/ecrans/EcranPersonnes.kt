/*
 * Shows a directory of people: a searchable list or two-column grid with each person's balance, a
 * detail sheet for one person, and a form to add or edit a person. EcranPersonnes holds only which
 * internal page is visible. The caller supplies the people, search text, view mode and opened
 * person, and receives every change back through callbacks. FichePersonne entries flow down into
 * rows, tiles, the detail sheet and the debt block. The form checks the typed name against the
 * same entries before it lets the caller save, and back navigation goes through the retourArriere
 * slot.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FichePersonne
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.ui.LigneDette
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.ui.composants.BasculeVuePastille
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.domain.aujourdHui
import androidx.compose.foundation.layout.navigationBarsPadding
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeColors
import tg.milawe.geze.ui.theme.Marque
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import kotlin.Pair
import kotlin.math.abs
import kotlin.to
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.clickable
import tg.milawe.geze.domain.FichesPersonnes
import tg.milawe.geze.ui.ilYa
import tg.milawe.geze.ui.versDateLocale
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import tg.milawe.geze.ui.libelleDateComplete
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.IcBulle
import tg.milawe.geze.ui.composants.IcCrayon
import tg.milawe.geze.ui.composants.TitrePartie
import androidx.compose.foundation.Canvas
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.PathParser
import tg.milawe.geze.domain.Personne
import androidx.compose.foundation.border
import tg.milawe.geze.domain.RoleDette
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.ui.jourMois
import androidx.compose.foundation.layout.imePadding
import tg.milawe.geze.domain.Clients
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.ui.libelleDate

/** Page à l'intérieur de l'écran : liste, ajout ou modification. */
private enum class PagePersonnes { LISTE, AJOUTER, MODIFIER }

/** Les personnes : liste en grille ou liste simple, recherche, et pages Ajout/Modification/Fiche. */
@Composable
fun EcranPersonnes(
    fiches: List<FichePersonne>,
    recherche: String,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    surRecherche: (String) -> Unit,
    surOuvrir: (String) -> Unit,
    surRetour: () -> Unit,
    devise: Devise? = Devise.XOF,
    personneOuverte: String? = null,
    surFiche: (String?) -> Unit = {},
    operationsDe: (String) -> List<Operation> = { emptyList() },
    nomCategorie: (String?) -> String? = { null },
    dettesDe: (String) -> List<LigneDette> = { emptyList() },
    surDette: (String) -> Unit = {},
    surAppeler: (String) -> Unit = {},
    surWhatsApp: (String) -> Unit = {},
    surChoisirContact: (((nom: String, telephone: String) -> Unit) -> Unit)? = null,
    surAjouter: (nom: String, telephone: String) -> Boolean = { _, _ -> false },
    surModifier: (id: String, nom: String, telephone: String) -> Boolean = { _, _, _ -> false },
    retourArriere: @Composable (actif: Boolean, surRetourArriere: () -> Unit) -> Unit = { _, _ -> },
) {
    // Kept with remember only, so the page resets to LISTE whenever this composable leaves the
    // composition and comes back.
    var page by remember { mutableStateOf(PagePersonnes.LISTE) }
    // The opened person is looked up by id on every recomposition. If personneOuverte is null or
    // matches no entry, fiche is null and the sheet cannot show, so the list or the add form is
    // drawn instead.
    val fiche = fiches.firstOrNull { it.personne.id == personneOuverte }
    // Retour : d'abord vers la liste interne, sinon fermeture de la fiche ouverte.
    retourArriere(page != PagePersonnes.LISTE || fiche != null) {
        // Example: on the edit form of an opened person, the first back sets page to LISTE, which
        // shows that person's sheet again because fiche is still set. A second back calls
        // surFiche(null) and reaches the list.
        if (page != PagePersonnes.LISTE) page = PagePersonnes.LISTE else surFiche(null)
    }
    when {
        // AJOUTER is tested before any opened person, so the add form covers an open sheet. sauf
        // is null because a new person has no id to exclude from the duplicate check. The form
        // stays open when surAjouter returns false, and only a true result returns to the list.
        page == PagePersonnes.AJOUTER ->
            FormulairePersonne("Ajouter une personne", "", "", fiches, null, surChoisirContact,
                { page = PagePersonnes.LISTE }) { nom, tel -> if (surAjouter(nom, tel)) page = PagePersonnes.LISTE }
        // Editing needs an opened person. If page is MODIFIER but fiche is null, this branch is
        // skipped and the list is drawn while page still says MODIFIER, so the back handler stays
        // active until it resets page. The person's own id goes in as sauf, so keeping the current
        // name is not flagged as a duplicate.
        page == PagePersonnes.MODIFIER && fiche != null ->
            FormulairePersonne("Modifier", fiche.personne.nom, fiche.personne.telephone.orEmpty(), fiches,
                fiche.personne.id, surChoisirContact, { page = PagePersonnes.LISTE })
            { nom, tel -> if (surModifier(fiche.personne.id, nom, tel)) page = PagePersonnes.LISTE }
        // The sheet reads operations and debts through the caller's lambdas on each recomposition,
        // and a null devise falls back to XOF as it does for the list. Its edit action only
        // switches the local page; saving then goes through surModifier in the branch above.
        fiche != null -> FicheDePersonne(
            personne = fiche, devise = devise ?: Devise.XOF,
            operations = operationsDe(fiche.personne.id), nomCategorie = nomCategorie,
            dettes = dettesDe(fiche.personne.id),
            surRetour = { surFiche(null) }, surOuvrir = surOuvrir,
            surDette = surDette, surAppeler = surAppeler, surWhatsApp = surWhatsApp,
            surModifier = { page = PagePersonnes.MODIFIER },
        )
        else -> ListePersonnes(fiches, recherche, enGrille, surVue, surRecherche, devise, surRetour, surFiche) { page = PagePersonnes.AJOUTER }
    }
}

/**
 * Filters the people by the search text and draws them under a header bar. A tap hands the
 * person's id to onFiche, and the add pill calls surAjouter, which the parent uses to open the add
 * page.
 */
@Composable
private fun ListePersonnes(
    fiches: List<FichePersonne>,
    recherche: String,
    enGrille: Boolean,
    surVue: (Boolean) -> Unit,
    surRecherche: (String) -> Unit,
    devise: Devise?,
    onBack: () -> Unit,
    onFiche: (String?) -> Unit,
    surAjouter: () -> Unit,
) {
    // A blank search keeps every person; otherwise the name must contain the text, ignoring
    // case.
    val filtrees = fiches.filter {
        // The search text is not trimmed. A blank search keeps everyone, "KOS" keeps "Kossi le
        // mécanicien", but "kossi " with a trailing space does not match a name that ends in
        // "Kossi".
        recherche.isBlank() ||
            it.personne.nom.contains(recherche, true)
    }
    // Today's date is captured once for the life of this composition.
    val aujourdhui = remember { aujourdHui() }
    val couleurs = GezeTheme.couleurs
    Column(Modifier.fillMaxSize().background(couleurs.surface).navigationBarsPadding()) {
        // The package-qualified name selects the shared banner component; the unqualified Bandeau
        // inside it is this file's private header, which has the same name.
        tg.milawe.geze.ui.composants.Bandeau(espacement = 14.dp) {
            Bandeau(recherche, surRecherche, onBack, enGrille, surVue, surAjouter)
        }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // The grid-or-list choice, the empty message and the item keys are all handled in
            // contenuListe. A null devise becomes XOF here, and the click lambda turns the tapped
            // FichePersonne into its id.
            contenuListe(filtrees, enGrille, recherche, couleurs, devise ?: Devise.XOF, { onFiche(it.personne.id) }, aujourdhui)
        }
    }
}

/**
 * Draws a row with the back button, a title that takes all remaining width through weight(1f), the
 * view toggle and the add pill, with the search field placed below that row in the same Column.
 */
@Composable
private fun ColumnScope.Bandeau(
    recherche: String, onRecherche: (String) -> Unit,
    onRetour: () -> Unit,
    groupe: Boolean, onBascule: (Boolean) -> Unit,
    onAjout: () -> Unit
) {
    Row(
        Modifier.fillMaxWidth().height(52.dp).padding(start = 6.dp, end = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BoutonIcone("Revenir", onRetour) { IcRetour(it, Marque.Ivoire) }
        Text(
            "Personnes", Modifier.weight(1f).padding(start = 4.dp),
            color = Marque.Ivoire, fontSize = 22.sp, fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif
        )
        BasculeVuePastille(groupe, onBascule, true)
        Spacer(Modifier.width(8.dp))
        // The 99.dp corner radius is more than half the pill's height, so the corners clamp to
        // fully round ends; the pill is at least 40.dp tall to keep a comfortable touch target.
        Row(
            Modifier.heightIn(min = 40.dp).clip(RoundedCornerShape(99.dp))
                .background(Marque.Ivoire)
                .clicNomme("Ajouter une personne") { onAjout() }
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) { Text("+ Personne", color = Marque.Encre, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
    ChampRecherche(
        recherche, "Chercher un nom", onRecherche,
        Modifier.padding(horizontal = 14.dp), true
    )
}

/** Le contenu de la liste (en liste ou en cartes de deux). */
private fun LazyListScope.contenuListe(
    list: List<FichePersonne>,
    groupe: Boolean, recherche: String,
    colors: GezeColors, devise: Devise,
    onClic: (FichePersonne) -> Unit,
    date: LocalDate
) {
    // The top and bottom spacers are separate lazy items, so they scroll with the content and are
    // present even when nothing matches.
    item { Spacer(Modifier.height(6.dp)) }
    // The empty message is one extra item. Its wording depends on whether a search is active: an
    // empty address book gets a hint about how to add someone, while an active search just says no
    // name matches.
    if (list.isEmpty()) item {
        Text(
            if (recherche.isBlank())
                "Personne dans le carnet pour l'instant.\n" +
                    "Touchez « + Personne », ou notez une opération avec quelqu'un."
            else "Aucun nom ne correspond.",
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 40.dp),
            color = colors.attenue, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 21.sp
        )
    }
    // In grid mode, chunked(2) pairs the filtered list in order, so five people A–E give the rows
    // [A,B], [C,D] and [E]. Lazy list keys must be unique, so person ids must be unique. The "g-"
    // prefix keeps the row keys apart from the bare ids used in list mode.
    if (groupe) {
        // Deux cartes par ligne, la clé suit la première personne de la paire
        items(list.chunked(2), key = { "g-" + it.first().personne.id }) { paire ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each tile gets weight(1f), so the two tiles share the row width equally whatever
                // their content.
                paire.forEach { fp ->
                    TuilePersonne(fp, devise, Modifier.weight(1f)) { onClic(fp) }
                }
                // A lone last tile gets an empty Box with the same weight, so it keeps half the
                // width instead of stretching across the whole row.
                if (paire.size == 1) Box(Modifier.weight(1f))
            }
        }
    } else items(list, key = { it.personne.id }) { fp ->
        LignePersonne(fp, devise, date) { onClic(fp) }
    }
    item { Spacer(Modifier.height(24.dp)) }
}

// Chiffres à chasse fixe pour aligner les montants
private val CHIFFRES = TextStyle(fontFeatureSettings = "tnum")

// --- repère : titre coloré et montant --------------------------------------

@Composable
private fun Repere(titre: String, montant: Long, couleur: Color, devise: Devise, modifier: Modifier) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(couleurs.fond2)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            titre, color = couleur, fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp,
        )
        Text(
            formatMontant(montant, devise), color = couleurs.encre, fontSize = 17.sp,
            fontWeight = FontWeight.Bold, style = CHIFFRES,
        )
    }
}

// --- avatar aux initiales (couleur stable par nom) -------------------------

@Composable
private fun AvatarInitiales(nom: String, taille: Dp) {
    val couleurs = GezeTheme.couleurs
    // Three ink and background pairs, taken from the theme and fixed tints. The pair a person gets
    // depends only on the text of the name.
    val teintes = listOf(
        couleurs.or to Color(0x2EA67F2E),
        couleurs.entree to Color(0x261F7A50),
        couleurs.sortie to Color(0x24A5482F),
    )
    // hashCode can be negative, so the sign bit is cleared before the modulo to keep the index in
    // 0..2. String.hashCode depends only on the characters, so a name keeps its colours across
    // runs. Example: "Yao" hashes to 88647, and 88647 % 3 = 0, so it takes the first pair.
    val (encre, fond) = teintes[(nom.hashCode() and 0x7FFFFFFF) % teintes.size]
    Box(
        Modifier.size(taille).clip(CircleShape).background(fond),
        contentAlignment = Alignment.Center,
    ) {
        // The font size scales with the circle: 0.34 × 44.dp gives about 15.sp in list rows, and
        // 0.34 × 76.dp gives about 25.8.sp on the detail sheet.
        Text(
            initialesDe(nom),
            color = encre,
            fontSize = (taille.value * 0.34f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

// « Maman » seul donne « M » ; sinon le titre de parenté en tête est retiré,
// puis on prend l'initiale du premier mot et celle du second s'il dépasse 3 lettres.
fun initialesDe(nom: String): String {
    // Trimming first lets "  Maman " take the shortcut and keeps leading spaces from producing an
    // empty first word.
    val nomNet = nom.trim()
    return if (nomNet.equals("Maman", true)) "M" else {
        // The title regex is anchored at the start and needs one following space. So "Tonton Kossi
        // Amavi" becomes "Kossi Amavi" and gives "KA", while "Papa" alone keeps its text and gives
        // "P". Only the second word can add a letter, and only when it is longer than three
        // characters, so "Kossi le mécanicien" gives "K". Double spaces leave empty pieces that
        // the filter drops, and a blank name leaves no words and yields "?".
        nomNet.replace(Regex("^(Tonton|Tata|Maman|Papa) ", RegexOption.IGNORE_CASE), "")
            .split(' ')
            .filter { it.isNotBlank() }
            .let { mots ->
                if (mots.isEmpty()) "?"
                else listOfNotNull(mots[0].take(1), mots.getOrNull(1)?.takeIf { it.length > 3 }?.take(1))
                    .joinToString("").uppercase()
            }
    }
}

/**
 * Returns the signed amount first and the phrase second. A positive du gives "+" and "me doit";
 * anything else gives the "−" sign and "je lui dois", so zero would read as a debt, which is why
 * both callers use it only when du != 0. The amount is formatted from abs(du), so du = -1500
 * formats 1500 behind the minus sign.
 */
private fun duCourt(f: FichePersonne, devise: Devise): Pair<String, String> {
    val signe = if (f.du > 0) "+" else "−"
    return "$signe${formatMontant(abs(f.du), devise)}" to
        if (f.du > 0) "me doit" else "je lui dois"
}

/**
 * Draws one row per person in list mode: the avatar, the name and a detail line, an optional
 * totals line, the balance column when something is owed, and a chevron. date is the day
 * remembered by ListePersonnes and is used only to say how long ago the last operation was.
 */
@Composable
internal fun LignePersonne(personne: FichePersonne, devise: Devise, date: LocalDate, surClic: () -> Unit) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 68.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond)
            .clickable(onClickLabel = "Ouvrir la fiche de ${personne.personne.nom}") { surClic() }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarInitiales(personne.personne.nom, 44.dp)

        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                personne.personne.nom,
                color = couleurs.encre,
                fontSize = 15.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // The " · <time ago>" part is added only when derniereMillis exists; orEmpty turns the
            // missing case into nothing rather than the text "null".
            val detail = FichesPersonnes.sousTitre(personne) +
                personne.derniereMillis?.let { " · ${ilYa(it.versDateLocale(), date)}" }.orEmpty()
            Text(detail, color = couleurs.attenue, fontSize = 12.5.sp)
            // A settled person who still has operations shows total out and total in, because
            // there is no balance to show on the right. A person with no operations gets neither
            // line.
            if (personne.du == 0L && personne.nbOperations > 0) {
                Text(
                    "Sorti ${formatMontant(personne.sorti, devise)} · Entré ${formatMontant(personne.entre, devise)}",
                    color = couleurs.encre2,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    style = CHIFFRES,
                )
            }
        }

        // The balance column and its colour follow the sign of du: positive uses the entree colour
        // and negative the sortie colour, and zero shows no column at all.
        if (personne.du != 0L) {
            val (valeur, libelle) = duCourt(personne, devise)
            val teinte = if (personne.du > 0) couleurs.entree else couleurs.sortie
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(valeur, color = teinte, fontSize = 15.5.sp, fontWeight = FontWeight.Bold, style = CHIFFRES)
                Text(libelle, color = teinte, fontSize = 11.5.sp)
            }
        }

        Text("›", color = couleurs.attenue, fontSize = 20.sp)
    }
}

// A tile showing one person's avatar, name and balance (or subtitle when nothing is owed).
@Composable
internal fun TuilePersonne(
    personne: FichePersonne,
    devise: Devise,
    modifier: Modifier,
    surClic: () -> Unit
) {
    // The tile is laid out by the weighted modifier it receives, so in the grid its width comes
    // from the Row in contenuListe.
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond)
            .clickable(
                onClickLabel = "Ouvrir la fiche de ${personne.personne.nom}",
                onClick = { surClic() }
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AvatarInitiales(personne.personne.nom, 48.dp)
        Text(
            personne.personne.nom,
            color = couleurs.encre,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        if (personne.du != 0L) {
            // The first component holds the signed amount and the second the phrase, so the tile
            // text reads like "+<amount> · me doit" despite the local names.
            val (symbole, montant) = duCourt(personne, devise)
            Text(
                "$symbole · $montant",
                color = if (personne.du > 0) couleurs.entree else couleurs.sortie,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        } else {
            // A settled person falls back to the same subtitle text that the list row shows before
            // its time-ago part.
            Text(
                FichesPersonnes.sousTitre(personne),
                color = couleurs.attenue,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

// Detail screen of one person: header, call and message actions, the debts,
// the money totals and the latest operations.
@Composable
private fun FicheDePersonne(
    personne: FichePersonne,
    devise: Devise,
    operations: List<Operation>,
    nomCategorie: (String?) -> String?,
    dettes: List<LigneDette>,
    surRetour: () -> Unit,
    surOuvrir: (String) -> Unit,
    surDette: (String) -> Unit,
    surAppeler: (String) -> Unit,
    surWhatsApp: (String) -> Unit,
    surModifier: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    val p = personne.personne
    // A blank phone number counts as none: Appeler and WhatsApp become inactive and the header
    // shows "Pas de numéro".
    val numero = p.telephone?.takeIf { it.isNotBlank() }
    Column(Modifier.fillMaxSize().background(couleurs.surface).systemBarsPadding()) {
        EnteteRetour("Personne", surRetour)
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // DIRTY : identité centrée — avatar, nom serif gras.
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                AvatarInitiales(p.nom, 76.dp)
                Text(
                    text = p.nom,
                    color = couleurs.encre,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                    textAlign = TextAlign.Center,
                    lineHeight = 30.sp,
                )
                Text(
                    text = numero ?: "Pas de numéro",
                    color = couleurs.attenue,
                    fontSize = 14.sp,
                )
            }

            // DIRTY : action bar — 3 tuiles (Appeler · WhatsApp · Modifier).
            // Tél/WhatsApp se grisent sans numéro ; Modifier reste actif pour
            // RENSEIGNER le numéro directement depuis la fiche.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Through numero?.let, the call and message callbacks receive only the non-blank
                // number, never null or blank text.
                ActionFiche("Appeler", actif = numero != null, Modifier.weight(1f),
                    { IconeTelephone(couleurs.encre) }, { numero?.let(surAppeler) })
                ActionFiche("WhatsApp", actif = numero != null, Modifier.weight(1f),
                    { IcBulle(Modifier.size(20.dp), couleurs.encre) }, { numero?.let(surWhatsApp) })
                // Editing stays active without a number, and its label switches to "Son numéro" to
                // invite adding one. Either label opens the same edit form through surModifier.
                ActionFiche(
                    texte = if (numero != null) "Modifier" else "Son numéro",
                    actif = true,
                    modifier = Modifier.weight(1f),
                    icone = { IcCrayon(Modifier.size(20.dp), couleurs.encre) },
                    surClic = surModifier,
                )
            }

            // DIRTY : « ENTRE NOUS » — dettes avec cette personne.
            EntreNous(personne, devise, dettes, surDette)

            // Indicateurs : Sorti (neutre) · Entré (vert).
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null premiereMillis means no first operation date, so the section title shows
                // "RIEN ENCORE" instead of a starting date.
                val pre = personne.premiereMillis
                TitrePartie(
                    pre?.let { "DEPUIS LE ${libelleDateComplete(it.versDateLocale()).uppercase()}" }
                        ?: "RIEN ENCORE",
                )
                // Sorti (neutre) · Entré (vert) · Opérations (neutre) — équilibrés.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Chiffre("Sorti", formatMontant(personne.sorti, devise), couleurs.encre, Modifier.weight(1f))
                    Chiffre("Entré", formatMontant(personne.entre, devise), couleurs.entree, Modifier.weight(1f))
                    Chiffre("Opérations", personne.nbOperations.toString(), couleurs.encre, Modifier.weight(1f))
                }
            }

            // Shows the first three operations in the order operationsDe returned them, and omits
            // the section entirely when the list is empty.
            if (operations.isNotEmpty()) {
                Column {
                    TitrePartie("SES DERNIÈRES OPÉRATIONS")
                    operations.take(3).forEach { op ->
                        LigneOperationPersonne(op, devise, nomCategorie(op.categorieId), p.nom)
                    }
                }
            }
            // The link passes the person's name, not the id, to surOuvrir. The text is singular or
            // plural: 1 gives "Voir son opération", and 4 gives "Voir ses 4 opérations".
            if (personne.nbOperations > 0) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(couleurs.choisi)
                        .clicNomme("Voir ses opérations dans l'Historique") { surOuvrir(p.nom) }
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = if (personne.nbOperations > 1) "Voir ses ${personne.nbOperations} opérations dans l'Historique"
                            else "Voir son opération dans l'Historique",
                        color = couleurs.encre,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    Text("›", color = couleurs.encre, fontSize = 20.sp)
                }
            }
        }
    }
}

private fun ficheDePersonneLambda(function: (String) -> Unit, personne: Personne) {
    function(personne.id)
}

@Composable
private fun ActionFiche(
    texte: String,
    actif: Boolean,
    modifier: Modifier,
    icone: @Composable () -> Unit,
    surClic: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // The alpha applies to the whole tile, so the background, icon and label all dim together when
    // inactive.
    Column(
        modifier = modifier
            .alpha(if (actif) 1f else 0.4f)
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.fond2)
            // Un bouton grisé ne doit pas répondre.
            .clickable(enabled = actif, onClickLabel = texte, onClick = { surClic() })
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        icone()
        Text(
            text = texte,
            color = couleurs.encre,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Combiné téléphonique tracé sur une grille de 24, mis à l'échelle du canevas.
 * Un trait unique, sans remplissage.
 */
@Composable
private fun IconeTelephone(couleur: Color) {
    Canvas(Modifier.size(20.dp)) {
        // f converts the 24-unit grid to pixels: a 20.dp canvas at density 2 is 40 px wide, so f ≈
        // 1.67.
        val f = size.width / 24f
        // The path string is parsed again each time this canvas draws.
        val motif =
            PathParser()
                .parsePathString(
                    "M5 4h4l2 5-2.5 1.5a11 11 0 0 0 5 5L15 13l5 2v4a2 2 0 0 1-2 2A16 16 0 0 1 3 6a2 2 0 0 1 2-2",
                )
                .toPath()
        // Scaling by f on both axes maps the grid onto the canvas. The stroke width uses the same
        // factor, so the line keeps its proportion: 1.9 units ≈ 3.2 px in the example above.
        motif.transform(Matrix().apply { scale(f, f) })
        drawPath(
            path = motif,
            color = couleur,
            style = Stroke(width = 1.9f * f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/** Une figure : étiquette discrète et montant bien lisible. */
@Composable
private fun Chiffre(
    titre: String,
    valeur: String,
    couleur: Color,
    modifier: Modifier,
) {
    val c = GezeTheme.couleurs
    // The border uses the same rounded shape as the clip, so the outline follows the rounded
    // corners instead of a square edge.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, c.ligne, RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(titre, color = c.attenue, fontSize = 12.sp)
        Text(
            valeur,
            color = couleur,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            style = CHIFFRES,
        )
    }
}

/**
 * Draws one operation as a date, a label with an optional category, and a signed amount. It then
 * emits a 1.dp divider as a separate Box, which lands in the caller's Column after every
 * operation, the last one included.
 */
@Composable
private fun LigneOperationPersonne(
    op: Operation,
    devise: Devise,
    categorie: String?,
    nom: String,
) {
    val c = GezeTheme.couleurs
    val entree = op.type == TypeOperation.ENTREE
    // The label follows the debt role. A creation reads as a loan whose direction comes from the
    // operation type, and any other non-null role reads as a repayment. Example with nom = "Yao":
    // an incoming creation reads "Yao m'a prêté", and an outgoing repayment reads "Rendu à Yao".
    val libelle = when (op.roleDette) {
        RoleDette.CREATION -> if (entree) "$nom m'a prêté" else "Prêt à $nom"
        // Hors dette : la vraie désignation saisie, ou repli sur la catégorie / le type.
        null -> op.designation?.takeIf { it.isNotBlank() }
            ?: categorie ?: if (entree) "Entrée" else "Sortie"
        else -> if (entree) "$nom a rendu" else "Rendu à $nom"
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The date column has a fixed 52.dp width, so the labels of successive operations line up.
        Text(
            jourMois(op.dateMillis.versDateLocale()),
            color = c.attenue,
            fontSize = 12.5.sp,
            modifier = Modifier.width(52.dp),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(
                libelle,
                color = c.encre,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // Catégorie affichée sous le libellé dès qu'elle existe.
            if (categorie != null) {
                Text(categorie, color = c.attenue, fontSize = 12.sp)
            }
        }
        // Incoming amounts get "+" and the entree colour; every other type gets the "−" sign in
        // the ordinary ink colour.
        Text(
            (if (entree) "+" else "−") + formatMontant(op.montant, devise),
            color = if (entree) c.entree else c.encre,
            fontSize = 14.5.sp,
            fontWeight = FontWeight.Bold,
            style = CHIFFRES,
        )
    }
    Box(
        Modifier.fillMaxWidth().height(1.dp).background(c.ligne),
    )
}

/**
 * Serves both adding and editing. sauf is null for a new person and holds the edited person's id
 * otherwise; it both excludes that person from the duplicate check and changes the button label.
 * Saving only calls surEnregistrer, and leaving the form is left to the caller.
 */
@Composable
private fun FormulairePersonne(
    titre: String,
    nomDepart: String,
    telDepart: String,
    fiches: List<FichePersonne>,
    sauf: String?,
    /** Choix dans le répertoire du téléphone : renvoie un nom + un numéro. */
    surChoisirContact: (((nom: String, tel: String) -> Unit) -> Unit)?,
    surFermer: () -> Unit,
    surEnregistrer: (nom: String, tel: String) -> Unit,
) {
    val c = GezeTheme.couleurs
    // remember has no key, so nomDepart and telDepart are read only on first composition, and
    // later changes to them do not reset what the user typed.
    var nom by remember { mutableStateOf(nomDepart) }
    var tel by remember { mutableStateOf(telDepart) }

    // Garde-fou anti-homonyme : un même nom affiché deux fois coupe
    // l'historique en deux.
    val doublon = Clients.existant(fiches.map { it.personne }, nom)
        ?.takeIf { it.id != sauf }
    // The duplicate check reruns on every recomposition, so the warning follows each keystroke,
    // and takeIf drops a match that is the person being edited. nbDéjà is that duplicate's
    // operation count looked up in fiches, or 0 when there is no duplicate or no matching entry.
    val nbDéjà = doublon?.let { d -> fiches.find { it.personne.id == d.id }?.nbOperations ?: 0 } ?: 0

    // imePadding keeps the bottom save button above the on-screen keyboard while a field is
    // focused.
    Column(
        Modifier
            .fillMaxSize()
            .background(c.surface)
            .systemBarsPadding()
            .imePadding(),
    ) {
        EnteteRetour(titre = titre, surRetour = surFermer)

        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The name is cut to 60 characters on every change, so pasted text longer than that is
            // truncated.
            ChampSaisie(
                etiquette = "Son nom",
                valeur = nom,
                surChange = { nom = it.take(60) },
                aide = "« Maman », « Yao », « Kossi le mécanicien »…",
            )
            // Si le nom existe déjà, on le dit tout de suite.
            if (doublon != null) {
                // Plural handling: 1 gives "(1 opération)", 3 gives "(3 opérations)", and 0 drops
                // the parenthesised count entirely.
                val s = if (nbDéjà > 1) "s" else ""
                Text(
                    "« ${doublon.nom} » est déjà dans ton carnet" +
                        (if (nbDéjà > 0) " ($nbDéjà opération$s)" else "") + ". " +
                        "Un même nom deux fois couperait son historique en deux.",
                    color = c.sortie, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(c.sortie.copy(alpha = 0.1f))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                )
            }
            // The number keeps only digits, "+" and spaces, and is cut to 20 characters after
            // filtering. For example, "+228 90-12-34" becomes "+228 901234".
            ChampSaisie(
                etiquette = "Son numéro (si tu veux)",
                valeur = tel,
                surChange = { t -> tel = t.filter { it.isDigit() || it == '+' || it == ' ' }.take(20) },
                numerique = true,
                aide = "Pour l'appeler, ou lui envoyer un reçu ou une relance. Gézé n'envoie rien tout seul.",
            )

            // Raccourci vers le répertoire du téléphone : nom + numéro d'un coup.
            if (surChoisirContact != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Box(Modifier.weight(1f).height(1.dp).background(c.ligne))
                    Text("ou", color = c.attenue, fontSize = 13.sp)
                    Box(Modifier.weight(1f).height(1.dp).background(c.ligne))
                }
                // surChoisirContact receives a callback. Whatever name and number it later passes
                // back go through the same 60-character cap and character filter as typed input,
                // and then the duplicate check applies as usual.
                BoutonClair(
                    texte = "Prendre dans mes contacts",
                    surClic = {
                        surChoisirContact { n, t ->
                            // On remplit, on ne tranche pas : l'utilisateur peut
                            // corriger le nom ou le numéro avant d'enregistrer.
                            nom = n.take(60)
                            tel = t.filter { it.isDigit() || it == '+' || it == ' ' }.take(20)
                        }
                    },
                )
                Text(
                    "Le téléphone ouvre ses contacts ; tu en choisis un. Gézé ne lit rien d'autre.",
                    color = c.attenue, fontSize = 12.5.sp, textAlign = TextAlign.Center,
                    lineHeight = 17.sp, modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        BasDePage {
            // Save is enabled only for a non-blank name with no duplicate. The name and number are
            // passed as typed, without trimming.
            BoutonPrincipal(
                texte = if (sauf == null) "Enregistrer" else "Enregistrer les changements",
                actif = nom.isNotBlank() && doublon == null,
                surClic = { surEnregistrer(nom, tel) },
            )
        }
    }
}

// Shared text style and colour constants for the people screen.
// === Couleur du bloc « ENTRE NOUS » ===
// Le bloc suit le solde agrégé : vert quand l'autre nous doit, terre quand je dois,
// neutre quand on est à jour. Ces verts/terres ne sont PAS des variables de thème :
// ce sont des teintes fixes.
private val VERT_FONCE = Color(0xFF1F5A3E)

private val TERRE_FONCE = Color(0xFF7E3524)

/**
 * ENTRE NOUS – le solde agrégé avec cette personne et la première dette de la liste.
 *
 * Le bouton transmet l'identifiant de cette dette au rappel reçu en paramètre.
 * Il n'apparaît que pour un solde non nul : « à jour » n'appelle rien.
 */
@Composable
private fun EntreNous(
    personne: FichePersonne,
    devise: Devise,
    list: List<LigneDette>,
    rappeler: (String) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // A balance counts as settled only when du is exactly zero; otherwise its sign picks the dark
    // green or dark earth background.
    val aJour = personne.du == 0L
    // Positif = elle me doit = vert ; négatif = je lui dois = terre.
    val teinte = when {
        aJour -> couleurs.fond2
        personne.du > 0 -> VERT_FONCE
        else -> TERRE_FONCE
    }
    // Sur le bloc coloré (fond foncé), on parle ivoire ; à jour, c'est l'encre du thème.
    val ecrit = if (aJour) couleurs.encre else Marque.Ivoire

    // Only the first debt of the list is described and targeted by the button, so the order of the
    // debts from dettesDe decides which one counts as pressing.
    val pressante = list.firstOrNull()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(teinte)
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = "ENTRE NOUS",
            color = if (aJour) couleurs.or else Marque.Ivoire.copy(alpha = 0.75f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        )
        Text(
            text = when {
                aJour -> "Nous sommes à jour"
                personne.du > 0 -> "${personne.personne.nom} me doit ${formatMontant(personne.du, devise)}"
                else -> "Je dois ${formatMontant(-personne.du, devise)} à ${personne.personne.nom}"
            },
            color = ecrit,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
            lineHeight = 27.sp,
        )
        // With no debts, the line says nothing is left to settle. Otherwise it describes the first
        // debt's date, its due date if any, and how many others remain.
        Text(
            text = if (pressante == null) {
                "Rien ne reste à régler entre vous."
            } else {
                // Échéance = date à laquelle la dette doit être rendue, si elle est connue.
                val echeance = pressante.dette.echeanceMillis
                    ?.let { "à rendre le ${libelleDate(it)}" }
                    ?: "sans date de retour"
                // Example: three debts give restantes = 2 and the suffix " · et 2 autres", one
                // more gives " · et 1 autre", and a single debt adds nothing.
                val restantes = list.size - 1
                val autres = if (restantes > 0) {
                    " · et $restantes autre${if (restantes > 1) "s" else ""}"
                } else {
                    ""
                }
                // The prefix follows the first debt's sens, while the colour, main sentence and
                // button follow the sign of du, so the two are decided independently.
                val prepositionVerbe = if (pressante.dette.sens == SensDette.ON_ME_DOIT) {
                    "Prêt du "
                } else {
                    "Prêté le "
                }
                "$prepositionVerbe${libelleDate(pressante.dette.dateMillis)} · $echeance$autres"
            },
            color = if (aJour) couleurs.encre2 else Marque.Ivoire.copy(alpha = 0.82f),
            fontSize = 13.5.sp,
            lineHeight = 19.sp,
        )
        // The button needs both a non-zero balance and at least one debt. When the balance is
        // settled but debts are still listed, the subtitle describes the first debt but no button
        // shows. rappeler receives that debt's id, not the person's id.
        if (!aJour && pressante != null) {
            // Quand l'autre me doit, on propose de relancer ; quand je dois, de signaler le remboursement.
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .heightIn(min = 42.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Marque.Ivoire)
                    .clicNomme(
                        libelle = if (personne.du > 0) "Relancer" else "J'ai remboursé",
                        surClic = { rappeler(pressante.dette.id) },
                    )
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (personne.du > 0) "Relancer" else "J'ai remboursé",
                    color = Marque.Encre,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
