/*
 * Builds the account screen from state handed in by the caller and reports user actions through
 * the callback parameters. On a cash-register phone (`caisse`) it shows one sentence and this
 * phone's number, then returns early. Otherwise it turns the inputs into display values through
 * `MonCompte` helpers, then draws several parts: the card header, the phones section and the
 * screens link (both only when paired), the licence block, the contact line and, when an email is
 * linked, the delete line. One remembered `feuille` value picks the single bottom sheet on show;
 * clicks set it and every sheet button clears it. The private composables below supply the rows,
 * sheet title, bullets and buttons.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.datetime.TimeZone

import tg.milawe.geze.domain.CloudEspace
import tg.milawe.geze.domain.Essai
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.MonCompte
import tg.milawe.geze.domain.UniteLicence
import tg.milawe.geze.ui.EtatCompteLicence
import tg.milawe.geze.ui.EtatMonCompteEcran
import tg.milawe.geze.ui.EtatSuivi
import tg.milawe.geze.ui.composants.BlocLicence
import tg.milawe.geze.ui.composants.CarteGeze
import tg.milawe.geze.ui.composants.IcBulle
import tg.milawe.geze.ui.composants.IcChevron
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.IcTableauBord
import tg.milawe.geze.ui.composants.IcTelephone
import tg.milawe.geze.ui.composants.PageReglage
import tg.milawe.geze.ui.composants.Renseignement
import tg.milawe.geze.ui.composants.SceauCarte
import tg.milawe.geze.ui.composants.TitreSection
import tg.milawe.geze.ui.composants.BandeSection
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.composants.TonSceau
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * L'écran « Mon compte » : la carte, les téléphones de l'espace, les écrans
 * Gézé Web, la licence et la suppression du compte. Sur une caisse, seul le
 * numéro de ce téléphone est montré.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EcranMonCompte(
    licence: EtatLicence,
    numeroAppareil: String,
    essai: Essai?,
    suivi: EtatSuivi,
    compte: EtatCompteLicence,
    monCompte: EtatMonCompteEcran,
    caisse: Boolean,
    nomProfil: String,
    maintenant: Long,
    surActiver: (code: String) -> LectureCode,
    surRetour: () -> Unit,
    surConnecter: () -> Unit,
    surDemander: (Set<Module>, UniteLicence, prix: Int) -> Unit,
    surDeconnecter: () -> Unit,
    surReprendre: () -> Unit,
    surRecuperer: (code: String) -> Unit,
    surLiberer: (numero: String) -> Unit,
    surDemanderTelephone: () -> Unit,
    surEcrans: () -> Unit,
    surEcrireAGeze: () -> Unit,
    surSupprimerCompte: () -> Unit = {},
) {
    val c = GezeTheme.couleurs
    // Remembered so the system time zone is read once for the life of this composition rather than
    // on each recomposition; every date phrase below is built with this same zone.
    val zone = remember { TimeZone.currentSystemDefault() }
    val espace = monCompte.espace
    // La feuille ouverte : le détail de la carte, d'un téléphone, une demande
    // ou la suppression du compte.
    var feuille by remember { mutableStateOf<FeuilleCompte?>(null) }

    // Without a loaded space the fixed sentence is used. The `return` skips everything after,
    // including the sheet block, so no sheet can open on a register.
    if (caisse) {
        val phrase = espace?.let { MonCompte.phraseCaisse(it.espace, it.entreLe, zone) }
            ?: "Ce téléphone est une caisse de la boutique"
        // The empty lambda sits where the full page passes its `placard` header, so the register
        // page has no card.
        PageReglage("Mon compte", {}, surRetour, phrase, true) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
                Renseignement("Numéro de ce téléphone", numeroAppareil)
            }
        }
        return
    }

    val etatCloud = suivi.cloud
    // The cloud detail exists only when `suivi.cloud` is set. A lifetime name from `aVieDe` is
    // passed only for an unlimited licence, otherwise null. A non-null `cloud` is what makes the
    // card tappable and gives the Cloud sheet its content.
    val cloud = etatCloud?.let {
        MonCompte.detailCloud(
            it,
            if (licence.illimitee) aVieDe(licence) else null,
            maintenant, zone,
        )
    }

    // The loaded space's email wins over the account's. A null result means nothing is linked,
    // which drives both the placeholder text and `relie = false` on the card.
    val email = espace?.email ?: compte.compte.email
    // Le nom : celui du compte, puis le profil, puis l'espace, sinon "Votre carte Gézé".
    val nomComplet = MonCompte.nomComplet(espace?.prenom, espace?.nom)
    // Example: with no first or last name and a profile of "  x ", the trim gives "x". A blank
    // profile and a blank space name fall through to the fixed label.
    val n = nomComplet ?: nomProfil.trim().takeIf { it.isNotEmpty() }
            ?: espace?.espace?.takeIf { it.isNotBlank() }
            ?: "Votre carte Gézé"
    // Without a space the list is empty and `places` stays null. The section title then counts
    // places as the number of phones, so with no space both counts are 0.
    val telephones = espace?.let { MonCompte.ordre(it.telephones) } ?: emptyList()
    val places = espace?.let {
        MonCompte.places(etatCloud, it.telephones.size, maintenant, it.places)
    }
    // The status sentence under the card combines pairing, the last success, the last refusal and
    // the cloud state, all dated against `maintenant` in `zone`.
    val phrase = MonCompte.etat(suivi.apparie, suivi.derniereReussite,
        suivi.dernierRefus, etatCloud, maintenant, zone)

    // The Modifier passed in by `PageReglage` is ignored; the column sets its own width and
    // padding.
    val placard: @Composable (Modifier) -> Unit = { _ ->
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // `brille` is true unless the cloud state reports itself stopped at `maintenant`. With
            // no cloud state the safe call yields null, and `null != true` keeps the card shining.
            // Each seal string gets its tone from `tonDe`.
            CarteGeze(
                nom = n,
                email = email ?: "pas encore reliée à Google",
                relie = email != null,
                sceaux = MonCompte.sceaux(licence, essai, etatCloud, maintenant, zone)
                    .map { SceauCarte(it, tonDe(it)) },
                brille = etatCloud?.arrete(maintenant) != true,
                // Un appui sur la carte ouvre son détail, quand il y en a un.
                modifier = cloud?.let {
                    Modifier.clicNomme("Le détail de la carte") { feuille = FeuilleCompte.Cloud }
                } ?: Modifier,
                places = places,
            )
            Spacer(Modifier.height(12.dp))
            Text(phrase.titre, color = c.encre, fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(2.dp))
            Text(phrase.sous, color = c.attenue, fontSize = 12.5.sp,
                textAlign = TextAlign.Center)
        }
    }

    PageReglage("Mon compte", placard, surRetour) {
        // Phones and screens appear only for a paired account. The licence block, contact line and
        // delete line below are shown either way.
        if (suivi.apparie) {
            Column(Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp)) {
                TitreSection(
                    MonCompte.titreTelephones(telephones.size, places?.size ?: telephones.size),
                    "Chaque téléphone a sa place sur votre carte. Une caissière entre par le QR de la boutique, sans Google.",
                )
            }
            Spacer(Modifier.height(6.dp))
            // Sans espace chargé : "Un instant…" pendant le chargement, sinon le message.
            if (espace == null) {
                // If loading is over and there is no message, an empty Text still takes its padded
                // place. While a space is loaded the message moves to the red line further down,
                // so it never shows twice.
                val texte = if (monCompte.chargement) "Un instant…" else monCompte.message ?: ""
                Text(texte, Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = c.attenue, fontSize = 13.sp)
            }
            // Un téléphone par ligne ; ceux dont on peut libérer la place ouvrent leur feuille.
            val nomCompte = MonCompte.nomComplet(espace?.prenom, espace?.nom)
            // Both the chevron and the click come from `peutLiberer`, so phones whose place cannot
            // be freed are plain rows. The click captures `t` into the sheet state, and that sheet
            // keeps showing that phone's data.
            for (t in telephones) {
                val ligne = MonCompte.ligne(t, nomCompte, maintenant, zone)
                LigneCompte(
                    icone = { m -> IcTelephone(m, if (t.ceTelephone) Color.White else c.encre) },
                    fondIcone = if (t.ceTelephone) c.or else c.fond2,
                    titre = ligne.titre, sous = ligne.sous,
                    chevron = MonCompte.peutLiberer(t),
                    surClic = if (MonCompte.peutLiberer(t)) ({ feuille = FeuilleCompte.Telephone(t) }) else null,
                )
            }
            // Une demande de téléphone déjà envoyée s'affiche ; sinon la ligne qui la propose.
            if (espace != null) {
                // A pending request replaces the request row with a gold-bordered notice, so a
                // second request cannot be started from here.
                if (espace.demandeTelephone != null) {
                    Column(Modifier
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(c.surface)
                        .border(1.dp, c.or, RoundedCornerShape(12.dp))
                        .padding(horizontal = 12.dp, vertical = 11.dp)) {
                        Text("Demande envoyée · un téléphone de plus", color = c.encre,
                            fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(3.dp))
                        Text("Gézé vous recontacte. Dès que c'est enregistré, une place de plus s'ouvre sur votre carte. Vous continuez à noter normalement.",
                            color = c.attenue, fontSize = 12.5.sp, lineHeight = 18.sp)
                    }
                } else {
                    LigneCompte(
                        icone = { m -> IcPlus(m, c.or) },
                        fondIcone = c.or.copy(alpha = 0.16f),
                        titre = "Demander un téléphone de plus",
                        sous = "Gézé reçoit la demande et vous recontacte.",
                        chevron = true,
                        // Pas de nouvelle demande tant qu'une opération est en cours.
                        surClic = if (monCompte.enCours) null else ({ feuille = FeuilleCompte.Demande }),
                    )
                }
            }
            // The confirmation shows whether or not a space is loaded, in the `entree` colour,
            // unlike the error message.
            monCompte.confirmation?.let { texte ->
                Text(texte, Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = c.entree, fontSize = 12.5.sp, lineHeight = 17.sp)
            }
            // Le message d'erreur, en rouge, quand l'espace est chargé.
            if (espace != null) monCompte.message?.let { texte ->
                Text(texte, Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    color = c.sortie, fontSize = 12.5.sp, lineHeight = 17.sp)
            }
            Spacer(Modifier.height(8.dp))
            BandeSection()

            // Les écrans : les navigateurs ouverts sur Gézé Web.
            Column(Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp)) {
                TitreSection("Écrans",
                    "Les navigateurs ouverts sur Gézé Web.")
            }
            Spacer(Modifier.height(6.dp))
            LigneCompte(
                icone = { m -> IcTableauBord(m, c.encre) },
                fondIcone = c.fond2,
                titre = "Gézé Web",
                sous = "Voir, ouvrir ou fermer les navigateurs",
                chevron = true,
                surClic = surEcrans,
            )
            Spacer(Modifier.height(8.dp))
            BandeSection()
        }

        Column(Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp)) {
            TitreSection("Compte Google et licence",
                "Il porte tout ce que vous avez pris chez Gézé. Un téléphone neuf le retrouve.")
        }
        // The licence-related callbacks go straight to `BlocLicence`; this screen does not wrap
        // them.
        BlocLicence(licence, numeroAppareil, essai, surActiver, compte, surConnecter,
            surDemander, surDeconnecter, surReprendre, surRecuperer)

        // Écrire à Gézé, sur WhatsApp.
        LigneCompte(
            icone = { m -> IcBulle(m, c.or) },
            fondIcone = c.or.copy(alpha = 0.16f),
            titre = "Écrire à Gézé",
            sous = "Sur WhatsApp : prendre une activité, la sauvegarde en ligne, ou poser une question.",
            chevron = true,
            surClic = surEcrireAGeze,
        )

        // Supprimer le compte : seulement quand un compte Google est relié.
        if (compte.compte.email != null) {
            // Shown only when the account email is non-null. The space email used for the card
            // does not count here.
            Spacer(Modifier.height(6.dp))
            LigneSupprimer(surClic = { feuille = FeuilleCompte.Supprimer })
        }
    }

    // Une seule feuille, selon ce qui a été demandé.
    feuille?.let { quoi ->
        ModalBottomSheet(
            onDismissRequest = { feuille = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = c.surface,
        ) {
            // Les marges sont dans le contenu, au-dessus de la barre de navigation.
            Column(Modifier.fillMaxWidth()
                .padding(horizontal = 18.dp)
                .padding(bottom = 18.dp)
                .navigationBarsPadding()) {
                // Each action button first sets `feuille` to null and then calls its callback, so
                // the sheet is already closing when the action runs. Dismissing the sheet also
                // clears it.
                when (quoi) {
                    is FeuilleCompte.Telephone -> {
                        val t = quoi.telephone
                        // Le surnom avant le numéro ; sans surnom, "Téléphone" et son numéro.
                        val surnom = t.modele.trim()
                        // Example: a blank `modele` with number "A1" gives the title "Téléphone
                        // A1". The subtitle reads "patron" or "caisse", then the long entry date.
                        TitreFeuille(if (surnom.isEmpty()) "Téléphone " + t.numero else surnom,
                            (if (t.patron) "patron" else "caisse") + " · entré le " + CloudEspace.dateLongue(t.depuis, zone))
                        // A phone with no `dernierEnvoi` gets the fixed sentence instead of a
                        // relative time.
                        Point(t.dernierEnvoi?.let { "Dernier envoi " +
                            MonCompte.quand(it, maintenant, zone) + "." }
                            ?: "Rien reçu de ce téléphone depuis la mise à jour de Gézé.")
                        Point("Numéro d'appareil " + t.numero + ".")
                        Spacer(Modifier.height(10.dp))
                        // `plein = false, danger = true` draws an outlined button with red text
                        // and a red-tinted border.
                        BoutonFeuille("Libérer sa place", false, true) {
                            feuille = null; surLiberer(t.numero)
                        }
                        Spacer(Modifier.height(6.dp))
                        Text("Ce téléphone ne pourra plus envoyer ; ce qu'il a déjà envoyé reste dans la boutique. Sa place se libère sur votre carte : une autre caissière pourra entrer par le QR.",
                            color = c.attenue, fontSize = 12.5.sp, lineHeight = 18.sp)
                        Spacer(Modifier.height(8.dp))
                        BoutonFeuille("Fermer", false) { feuille = null }
                    }
                    FeuilleCompte.Supprimer -> {
                        val adresse = compte.compte.email.orEmpty()
                        // `orEmpty` gives an empty subtitle only if the email is null, and
                        // `TitreFeuille` then hides it. Below, points are coloured by their
                        // wording: any point starting with "Ce qui reste" uses `entree`, the rest
                        // `encre`.
                        TitreFeuille("Supprimer mon compte Gézé", adresse)
                        // Ce qui disparaît et ce qui reste, dit avant de supprimer.
                        MonCompte.pointsSuppression(adresse, espace, licence, maintenant, zone).forEach { point ->
                            Point(point, if (point.startsWith("Ce qui reste")) c.entree else c.encre)
                        }
                        Spacer(Modifier.height(10.dp))
                        BoutonFeuille("Supprimer mon compte", false, true) {
                            feuille = null; surSupprimerCompte()
                        }
                        Spacer(Modifier.height(6.dp))
                        Text("Google vous demande de choisir votre compte : c'est la preuve que c'est bien vous.",
                            color = c.attenue, fontSize = 12.5.sp, lineHeight = 18.sp)
                        Spacer(Modifier.height(8.dp))
                        BoutonFeuille("Annuler", false) { feuille = null }
                    }
                    FeuilleCompte.Demande -> {
                        // A null or blank space name gives an empty subtitle, which `TitreFeuille`
                        // skips.
                        val espaceNom = espace?.espace
                        TitreFeuille("Un téléphone de plus",
                            if (espaceNom.isNullOrBlank()) "" else "pour " + espaceNom)
                        Point("Gézé reçoit votre demande et vous recontacte.")
                        Point("Dès que c'est enregistré, une place de plus s'ouvre sur votre carte : une caissière de plus entre par le QR.")
                        Point("Vous continuez à noter pendant ce temps.", c.entree)
                        Spacer(Modifier.height(10.dp))
                        // The only filled (`plein`) button on this screen; the sheet closes before
                        // the request callback runs.
                        BoutonFeuille("Envoyer la demande", true) { feuille = null; surDemanderTelephone() }
                        Spacer(Modifier.height(8.dp))
                        BoutonFeuille("Annuler", false) { feuille = null }
                    }
                    FeuilleCompte.Cloud -> {
                        // Le détail de la sauvegarde en ligne, et ce qui est acquis à vie.
                        if (cloud != null) {
                            // With `cloud` null this branch draws nothing, and no Close button
                            // appears, so the sheet then closes only by dismissal.
                            TitreFeuille(cloud.titre, cloud.sous)
                            cloud.points.forEach { Point(it) }
                            cloud.aVie?.let { Point(it, c.entree) }
                            Spacer(Modifier.height(10.dp))
                            BoutonFeuille("Fermer", false) { feuille = null }
                        }
                    }
                }
            }
        }
    }
}

/** Ce qui est acquis à vie, nommé d'après les activités payantes de la licence. */
private fun aVieDe(licence: EtatLicence): String? {
    // Free modules, as judged by `Licence.gratuit`, are dropped. Examples: only `BOUTIQUE` paid
    // gives "La boutique", only `PARKING` gives "Le parking", any two paid modules give
    // "L'application", and none gives null, so no lifetime line is shown.
    val payants = licence.modules.filter { !Licence.gratuit(it) }.sortedBy { it.ordinal }
    if (payants.isEmpty()) return null
    if (payants.size == 1 && payants[0] == Module.BOUTIQUE) return "La boutique"
    if (payants.size == 1 && payants[0] == Module.PARKING) return "Le parking"
    return "L'application"
}

/** Le ton d'un sceau de la carte, d'après les mots qu'il porte. */
private fun tonDe(sceau: String): TonSceau = when {
    "ESSAI" in sceau || "GRATUIT" in sceau -> TonSceau.CLAIR
    "FINI" in sceau -> TonSceau.GRIS
    else -> TonSceau.OR
}

/**
 * Une ligne du compte : pictogramme sur fond rond, titre, sous-titre, et un
 * chevron quand elle ouvre quelque chose.
 */
@Composable
private fun LigneCompte(
    icone: @Composable (Modifier) -> Unit,
    fondIcone: Color,
    titre: String,
    sous: String,
    chevron: Boolean,
    surClic: (() -> Unit)?,
) {
    val c = GezeTheme.couleurs
    // La ligne est cliquable en entier quand elle ouvre quelque chose, nommée
    // comme son titre.
    val toucher = if (surClic != null) Modifier.clicNomme(titre) { surClic() } else Modifier
    // The click modifier comes before the padding, so the whole padded row, not just its content,
    // reacts to a tap.
    Row(Modifier.fillMaxWidth().then(toucher).padding(horizontal = 16.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(40.dp).clip(CircleShape).background(fondIcone),
            contentAlignment = Alignment.Center) {
            // A 20dp icon centred in a 40dp circle leaves a 10dp ring of `fondIcone` on each side.
            icone(Modifier.size(20.dp))
        }
        Spacer(Modifier.width(12.dp))
        // The text column takes all remaining width, which pushes the optional chevron to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(titre, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(sous, color = c.attenue, fontSize = 13.sp, lineHeight = 17.sp)
        }
        if (chevron) {
            Spacer(Modifier.width(8.dp))
            IcChevron(Modifier.size(16.dp), c.attenue)
        }
    }
}

/** La ligne qui mène à la suppression du compte, en rouge. */
@Composable
private fun LigneSupprimer(surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    // As in `LigneCompte`, the click is set before the padding, so the full padded area is
    // tappable.
    Column(Modifier.fillMaxWidth()
        .clicNomme("Supprimer mon compte Gézé") { surClic() }
        .padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text("Supprimer mon compte Gézé", color = c.sortie,
            fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text("Efface votre compte et vos données en ligne. Votre carnet reste sur ce téléphone.",
            color = c.attenue, fontSize = 13.sp, lineHeight = 17.sp)
    }
}

/** Le titre d'une feuille, et son sous-titre s'il n'est pas vide. */
@Composable
private fun TitreFeuille(titre: String, sous: String) {
    val c = GezeTheme.couleurs
    Text(titre, color = c.encre, fontSize = 20.sp, fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif)
    // `isNotBlank` also hides a subtitle made only of spaces. Callers rely on this by passing ""
    // when they have no subtitle.
    if (sous.isNotBlank()) Text(sous, color = c.attenue, fontSize = 13.sp)
    Spacer(Modifier.height(10.dp))
}

/** Une phrase de la feuille, avec sa puce. */
@Composable
private fun Point(texte: String, couleur: Color = GezeTheme.couleurs.encre) {
    Row(Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top) {
        // The 7dp top offset centres the 5dp dot on the first text line: 7 + 2.5 = 9.5dp, close to
        // half of the 20sp line height.
        Box(Modifier.padding(top = 7.dp).size(5.dp).clip(CircleShape)
            .background(GezeTheme.couleurs.or))
        Text(texte, color = couleur, fontSize = 14.sp, lineHeight = 20.sp)
    }
}

/** Un bouton de la feuille : le plein pour l'action, le contour pour sortir. */
@Composable
private fun BoutonFeuille(texte: String, plein: Boolean, danger: Boolean = false, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    val forme = RoundedCornerShape(12.dp)
    // `plein` is checked first, so a filled button keeps the light text even if `danger` is also
    // true. On a dark theme (`sombre`) the filled text takes the `fond` colour, otherwise white.
    val couleur = when {
        plein -> if (c.sombre) c.fond else Color.White
        danger -> c.sortie
        else -> c.encre
    }
    // The background is gold only when filled. The border follows `danger` alone: red at 55% alpha
    // for danger, `ligne` otherwise, whether filled or not.
    Box(Modifier.fillMaxWidth()
        .clip(forme)
        .background(if (plein) c.or else c.surface)
        .border(1.dp, if (danger) c.sortie.copy(alpha = 0.55f) else c.ligne, forme)
        .clicNomme(texte) { surClic() }
        .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center) {
        Text(texte, color = couleur, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
