package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.ui.AccueilEtat
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.fentesPour
import tg.milawe.geze.ui.tailleQuiTient
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.chiffreQuiCompte
import tg.milawe.geze.ui.composants.MasqueFentes
import tg.milawe.geze.ui.composants.masquerAuxLecteurs
import tg.milawe.geze.ui.composants.IcOeil
import tg.milawe.geze.ui.composants.IlComptes
import tg.milawe.geze.ui.composants.IlArticles
import tg.milawe.geze.ui.composants.IlParking
import tg.milawe.geze.ui.composants.RondCompte
import tg.milawe.geze.ui.composants.ChevronBas
import tg.milawe.geze.ui.composants.OMBRE_PANNEAU
import tg.milawe.geze.ui.theme.GezeTheme
import tg.milawe.geze.ui.theme.Marque

// Largeur d'une fente du masque, rapportée à la taille du chiffre.
private const val FENTE_SUR_LE_CHIFFRE = 0.77272725f
private val ENCRE_CARTE = Marque.Ivoire
private val OR_CARTE = Color(0xFFD8B45E)
// Or plus clair : le libellé du module sur la carte foncée.
private val OR_ETIQUETTE = Color(0xFFE9CF8E)
/** Chiffres tabulaires : les soldes des comptes s'alignent en colonne. */
private val CHIFFRES_TABULAIRES = TextStyle(fontFeatureSettings = "tnum")

/** Le nom lisible du module, celui qui scelle la carte. */
fun nomDuModule(module: Activite): String = when (module) {
    Activite.PERSONNEL -> "Pocket"
    Activite.BOUTIQUE -> "Shop"
    Activite.PARKING -> "Parking"
}

/**
 * The balance card. It shows the account pastille, the mask eye or the module label, and the
 * fitted balance. epargne and surEpargne are only read in the Pocket layout; the account panel
 * exists only for the patron.
 */
@Composable
fun CarteDuSolde(
    etat: AccueilEtat,
    // Le module que l'utilisateur a ouvert : il scelle la carte.
    module: Activite,
    patron: Boolean,
    surMasque: () -> Unit,
    surChoisirCompte: (String) -> Unit,
    surGererComptes: () -> Unit,
    // Masque ou révèle tous les soldes du panneau d'un coup.
    surRevelerSoldes: () -> Unit,
    // L'épargne affichée sous le solde du « Pocket » ; absente si null.
    epargne: Long?,
    surEpargne: (() -> Unit)?,
) {
    val couleurs = GezeTheme.couleurs
    // Le module Personnel s'affiche en « Pocket ».
    val pocket = module == Activite.PERSONNEL
    var comptesOuverts by remember { mutableStateOf(false) }
    // Width in pixels, measured inside the outer padding. It stays 0 until the first layout; the
    // panel only opens after a tap, by which point it has been measured.
    var largeurCarte by remember { mutableStateOf(0) }
    val dimensions = LocalDensity.current
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(top = 4.dp)
            .fillMaxWidth()
            // On mémorise la largeur de la CARTE : elle borne le panneau des comptes.
            .onSizeChanged { largeurCarte = it.width },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            lerp(couleurs.blocPlein, Color.White, 0.08f),
                            couleurs.blocPlein,
                        ),
                    ),
                )
                .padding(
                    start = 16.dp,
                    top = 14.dp,
                    end = 16.dp,
                    bottom = if (pocket) 14.dp else 16.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(if (pocket) 10.dp else 8.dp),
        ) {
            // Ligne du haut : le compte (pastille) à gauche, l'œil ou l'étiquette à droite.
            // Le poids (sans remplir) permet au nom long de se tronquer.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PastilleCompte(
                    etat = etat,
                    patron = patron,
                    modifier = Modifier.weight(1f, fill = false).padding(end = 8.dp),
                    surClic = { comptesOuverts = !comptesOuverts },
                )
                // Le « Pocket » porte ici l'œil du masque ; les autres modules, leur étiquette.
                if (pocket) {
                    // N'apparaît que si le solde peut être révélé.
                    if (etat.peutRevelerSolde) OeilCarte(etat.masque, surMasque)
                } else {
                    EtiquetteModule(module)
                }
            }
            if (pocket) {
                // Le « Pocket » : le solde au centre, l'épargne dessous quand elle existe,
                // et l'étiquette du module en bas.
                SoldeCarte(
                    etat, tailleMax = 36,
                    Modifier.fillMaxWidth()
                        // Un léger retrait autour du montant, qu'il soit masqué ou non.
                        .padding(start = 2.dp, top = 2.dp, end = 2.dp),
                )
                Row(
                    // Un pied de hauteur stable, avec ou sans épargne.
                    Modifier.fillMaxWidth().heightIn(min = 34.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Without savings, only the spacer and the label remain. The footer keeps its
                    // minimum height, and the label stays on the right.
                    if (epargne != null) LigneEpargne(epargne, etat, surEpargne)
                    // Pushes the module label to the end of the row.
                    Spacer(Modifier.weight(1f))
                    EtiquetteModule(module)
                }
            } else {
                // Le solde et, s'il peut être révélé, l'œil du masque.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    SoldeCarte(etat, tailleMax = 34, Modifier.weight(1f))
                    if (etat.peutRevelerSolde) OeilCarte(etat.masque, surMasque)
                }
            }
        }
        // Both conditions are needed. A non-patron pastille has no click handler, and this check
        // also keeps the panel closed if patron turns false while it is open.
        if (comptesOuverts && patron) {
            val recouvrement = 60.dp
            val recouvrementPx = with(dimensions) { recouvrement.roundToPx() }
            // The placement is rebuilt only when the 60 dp overlap changes in pixels, that is when
            // the density changes.
            val placement = remember(recouvrementPx) { SousLeHautDeLaCarte(recouvrementPx) }
            // Le panneau des comptes s'ouvre dans une Popup placée sous le haut de la carte.
            Popup(
                popupPositionProvider = placement,
                onDismissRequest = { comptesOuverts = false },
                properties = PopupProperties(focusable = true),
            ) {
                PanneauComptes(
                    etat = etat,
                    largeur = with(dimensions) { largeurCarte.toDp() },
                    surChoisir = { id ->
                        surChoisirCompte(id)
                        comptesOuverts = false
                    },
                    surGerer = {
                        comptesOuverts = false
                        surGererComptes()
                    },
                    surRevelerSoldes = surRevelerSoldes,
                )
            }
        }
    }
}

/**
 * La pastille du compte affiché, sur la carte sombre ; le patron peut la toucher pour
 * ouvrir le panneau des comptes.
 */
@Composable
private fun PastilleCompte(
    etat: AccueilEtat,
    patron: Boolean,
    modifier: Modifier,
    surClic: () -> Unit,
) {
    // A blank name falls back to "Portefeuille". The fallback feeds the badge, the visible label
    // and the screen-reader text alike.
    val nom = etat.compteNom.ifBlank { "Portefeuille" }
    Row(
        modifier
            .heightIn(min = 40.dp)                    // rangée tactile confortable, au doigt
            .clip(RoundedCornerShape(99.dp))
            .background(ENCRE_CARTE.copy(alpha = .10f))
            // Patron : la pastille ouvre le panneau des comptes. Sinon : un simple libellé.
            .then(
                if (patron) {
                    // The spoken label depends on the account count: more than one gives "Changer
                    // de compte", zero or one gives "Voir mes comptes".
                    Modifier.clicNomme(
                        if (etat.comptes.size > 1) "Changer de compte, $nom" else "Voir mes comptes, $nom",
                        surClic = surClic,
                    )
                } else {
                    // A non-patron gets no click and no chevron; the name is still announced.
                    Modifier.semantics { contentDescription = nom }
                },
            )
            .padding(start = 3.dp, top = 3.dp, end = 12.dp, bottom = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        RondCompte(nom, taille = 30.dp)
        Text(
            nom.uppercase(), Modifier.weight(1f, fill = false), color = ENCRE_CARTE, fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The chevron only appears where the pastille can be tapped.
        if (patron) ChevronBas(couleur = OR_CARTE, modifier = Modifier.size(14.dp))
    }
}

/**
 * L'étiquette du module scellée sur la carte (« Pocket » / « Shop » / « Parking »),
 * avec son insigne.
 */
@Composable
private fun EtiquetteModule(module: Activite) {
    val nom = nomDuModule(module)
    Row(
        Modifier
            .heightIn(min = 32.dp)
            .clip(RoundedCornerShape(99.dp))
            .border(1.dp, OR_CARTE.copy(alpha = .55f), RoundedCornerShape(99.dp))
            .semantics { contentDescription = "Gézé $nom" }
            .padding(start = 3.dp, top = 2.dp, end = 12.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // L'insigne du module, dans un rond d'encre.
        Box(
            Modifier.size(26.dp).clip(CircleShape).background(ENCRE_CARTE),
            contentAlignment = Alignment.Center,
        ) {
            when (module) {
                Activite.PERSONNEL -> IlComptes(Modifier.size(17.dp))
                Activite.BOUTIQUE -> IlArticles(Modifier.size(17.dp))
                Activite.PARKING -> IlParking(Modifier.size(17.dp))
            }
        }
        Text(
            nom, color = OR_ETIQUETTE, fontSize = 12.5.sp, fontWeight = FontWeight.Bold, maxLines = 1,
        )
    }
}

/** L'œil du masque, sur la carte sombre. */
@Composable
private fun OeilCarte(masque: Boolean, surMasque: () -> Unit) {
    Box(
        Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(ENCRE_CARTE.copy(alpha = .12f))
            .clicNomme("Masquer ou révéler les montants", surClic = { surMasque() }),
        contentAlignment = Alignment.Center,
    ) {
        IcOeil(Modifier.size(20.dp), ENCRE_CARTE, masque)
    }
}

/**
 * La ligne de l'épargne sur la carte : son montant (ou ses fentes quand la carte est masquée),
 * et une flèche quand elle peut s'ouvrir.
 */
@Composable
private fun LigneEpargne(epargne: Long, etat: AccueilEtat, surEpargne: (() -> Unit)?) {
    val ligne = Modifier
        .heightIn(min = 32.dp)
        .clip(RoundedCornerShape(8.dp))
        .then(if (surEpargne != null) Modifier.clicNomme("Ouvrir mon épargne", surClic = { surEpargne() }) else Modifier)
    Row(ligne, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Épargne", color = ENCRE_CARTE.copy(alpha = .78f), fontSize = 13.5.sp)
        // Masked: the slit count comes from fentesPour, and the slits are hidden from screen
        // readers, so the amount is never spoken.
        if (etat.masque) {
            MasqueFentes(
                couleur = ENCRE_CARTE,
                hauteur = with(LocalDensity.current) { 13.5.sp.toDp() * FENTE_SUR_LE_CHIFFRE },
                nombre = fentesPour(epargne, etat.devise),
                modifier = Modifier.masquerAuxLecteurs(true),
            )
        } else {
            Text(formatMontant(epargne, etat.devise), color = ENCRE_CARTE, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, style = LocalTextStyle.current.merge(CHIFFRES_TABULAIRES))
        }
        // Flèche « › » : cette ligne ouvre l'épargne.
        if (surEpargne != null) Text("›", color = ENCRE_CARTE.copy(alpha = .78f), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

// -- Le solde : AUTO-ADAPTÉ -------------------------------------------------------------------

/**
 * Le solde, auto-ajusté : sa taille est calculée pour tenir sur une seule ligne dans la largeur
 * offerte par les contraintes, quelle que soit la devise.
 */
@Composable
private fun SoldeCarte(etat: AccueilEtat, tailleMax: Int, modifier: Modifier) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.CenterStart) {
        val texte = formatMontant(etat.solde, etat.devise)
        val mesure = rememberTextMeasurer()
        val base = LocalTextStyle.current.merge(CHIFFRES_TABULAIRES)
        // Serif, l'empreinte de la marque ; la mesure se fait dans la même police.
        val style = base.copy(fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        val largeurDispo = constraints.maxWidth
        val densiteLocale = LocalDensity.current
        // La plus grande taille (en sp entiers, plancher 20 sp, plafond tailleMax) qui tient
        // sur une ligne dans la largeur disponible.
        val tailleAdaptee = remember(texte, largeurDispo, densiteLocale, style, tailleMax) {
            tailleQuiTient(largeurDispo, tailleMax, min = 20) { sp ->
                mesure.measure(texte, style.copy(fontSize = sp.sp), softWrap = false, maxLines = 1).size.width
            }
        }
        // Line height follows the fitted size: 36 sp gives 41.4 sp, 20 sp gives 23 sp.
        val sStyle = style.copy(fontSize = tailleAdaptee.sp, lineHeight = (tailleAdaptee * 1.15f).sp)
        // Le gabarit masqué prend la hauteur du texte, mesurée dans la même police.
        val hauteurSolde = remember(texte, sStyle, densiteLocale) {
            with(densiteLocale) { mesure.measure(texte, sStyle, softWrap = false, maxLines = 1).size.height.toDp() }
        }
        // The fitted size and the slit count come from etat.solde, not from affiche, so the size
        // stays fixed whichever value affiche currently returns.
        val affiche = chiffreQuiCompte(etat.solde, etat.compteAffiche, !etat.masque)
        if (etat.masque) {
            // Les fentes remplacent les chiffres, à la hauteur du texte.
            Box(Modifier.height(hauteurSolde).masquerAuxLecteurs(etat.masque), contentAlignment = Alignment.CenterStart) {
                MasqueFentes(
                    couleur = ENCRE_CARTE,
                    hauteur = with(densiteLocale) { tailleAdaptee.sp.toDp() * FENTE_SUR_LE_CHIFFRE },
                    nombre = fentesPour(etat.solde, etat.devise),
                )
            }
        } else {
            Text(formatMontant(affiche, etat.devise), color = ENCRE_CARTE, softWrap = false, maxLines = 1, style = sStyle)
        }
    }
}

/**
 * Le panneau des comptes : un menu posé sous la pastille, les comptes en ligne, puis le lien
 * de gestion.
 */
@Composable
private fun PanneauComptes(
    etat: AccueilEtat,
    // La largeur de la carte : le panneau s'y aligne.
    largeur: Dp,
    surChoisir: (compteId: String) -> Unit,
    surGerer: () -> Unit,
    // Masque ou révèle tous les soldes du panneau d'un coup.
    surRevelerSoldes: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    Column(
        modifier = Modifier
            .width(largeur)
            .heightIn(max = 440.dp)
            // L'ombre du panneau, dessinée avant le découpage.
            .shadow(
                18.dp,
                RoundedCornerShape(16.dp),
                ambientColor = OMBRE_PANNEAU,
                spotColor = OMBRE_PANNEAU,
            )
            .clip(RoundedCornerShape(16.dp))
            .background(couleurs.surface)
            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
            .verticalScroll(rememberScrollState())   // des comptes, il peut y en avoir beaucoup
            .padding(6.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // En-tête : le titre et, quand la carte n'est pas masquée, l'œil qui masque ou révèle
        // tous les soldes du panneau.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 40.dp).padding(start = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                "Mes comptes", Modifier.weight(1f), color = couleurs.encre2,
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
            if (!etat.masque) {
                Box(
                    Modifier.size(40.dp).clip(CircleShape)
                        .clicNomme("Masquer ou révéler les soldes des comptes", surClic = { surRevelerSoldes() }),
                    contentAlignment = Alignment.Center,
                ) {
                    // Soldes masqués : œil atténué ; révélés : œil doré.
                    IcOeil(Modifier.size(18.dp), if (etat.soldesComptesMasques) couleurs.attenue else couleurs.or, etat.soldesComptesMasques)
                }
            }
        }
        etat.comptes.forEach { resume ->
            val estChoisi = resume.id == etat.compteAffiche
            Row(
                Modifier
                    .fillMaxWidth()
                    // Vraie rangée tactile (52 > les 48 mini de l'accessibilité), contenu centré.
                    .heightIn(min = 52.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (estChoisi) couleurs.choisi else Color.Transparent)
                    // Rôle bouton radio : le lecteur d'écran annonce le compte choisi.
                    .selectable(selected = estChoisi, role = Role.RadioButton) { surChoisir(resume.id) }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Le même insigne que sur la pastille.
                RondCompte(resume.nom, taille = 36.dp)
                Text(
                    resume.nom, Modifier.weight(1f), color = couleurs.encre,
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
                if (etat.soldesComptesMasques) {
                    // A fixed 13 dp slit: unlike the card, it does not follow the font scale.
                    MasqueFentes(couleur = couleurs.attenue, hauteur = 13.dp, nombre = fentesPour(resume.solde, etat.devise), modifier = Modifier.masquerAuxLecteurs(etat.soldesComptesMasques))
                } else {
                    Text(
                        formatMontant(resume.solde, etat.devise),
                        color = if (resume.solde < 0) couleurs.sortie else couleurs.encre2,
                        fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        style = CHIFFRES_TABULAIRES,
                    )
                }
            }
        }
        // L'action : un lien « › » vers la gestion des comptes.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(12.dp))
                .clicNomme("Gérer mes comptes", surClic = { surGerer() })
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text("Gérer mes comptes", Modifier.weight(1f), color = couleurs.or, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("›", color = couleurs.or, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}
