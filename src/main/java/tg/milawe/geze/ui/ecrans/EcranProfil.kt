/*
 * Builds the user's profile screen: avatar and name, the activity choice with its trial and
 * licence notices, and the notebook preferences for business-category packs, currency and country.
 * Every value arrives as a parameter and every change leaves through a callback. The only local
 * state is the typed name and which sections are expanded. A single photo-picking handler from
 * choisirUneImage is shared by the avatar disc, the camera badge and the Photo row. The activity
 * notices are derived from activites, aLEssai, enEssai, essaiAuChoix and Licence.gratuit, and
 * IllustrationActivite supplies one picture per activity.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.PackActivite
import tg.milawe.geze.domain.Pays
import tg.milawe.geze.ui.EtatPack
import tg.milawe.geze.ui.composants.Badge
import tg.milawe.geze.ui.composants.CartePack
import tg.milawe.geze.ui.composants.Groupe
import tg.milawe.geze.ui.composants.RangeeDeroulante
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.composants.Separateur
import tg.milawe.geze.ui.composants.TitreGroupe
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.Fente
import tg.milawe.geze.ui.composants.IcCamera
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcCorbeille
import tg.milawe.geze.ui.composants.IcPersonne
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IlArticles
import tg.milawe.geze.ui.composants.IlComptes
import tg.milawe.geze.ui.composants.IlParking
import tg.milawe.geze.ui.composants.choisirUneImage
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Profil de l'utilisateur : photo, nom, activité, puis les préférences du
 * carnet (catégories métier, devise, pays).
 */
@Composable
fun EcranProfil(
    photoProfil: ImageBitmap?,
    nom: String,
    surChoisirPhoto: (String?) -> Unit,
    surEffacerPhoto: () -> Unit,
    surNom: (String) -> Unit,
    activite: Activite,
    surActivite: (Activite) -> Unit,
    /** Les activités proposées. Avec une seule, la ligne n'est pas cliquable. */
    activites: List<Activite> = Activite.entries.toList(),
    enEssai: Boolean = false,
    /** Les activités à l'essai, marquées d'un badge. */
    aLEssai: List<Activite> = emptyList(),
    /** Plusieurs activités sont à l'essai et l'utilisateur peut encore choisir. */
    essaiAuChoix: Boolean = false,
    devise: Devise,
    surDevise: (Devise) -> Unit,
    pays: tg.milawe.geze.domain.Pays,
    surPays: (tg.milawe.geze.domain.Pays) -> Unit,
    packs: List<EtatPack>,
    surActiverPack: (PackActivite) -> Unit,
    surRetirerPack: (PackActivite) -> Unit,
    surRetour: () -> Unit,
) {
    // Theme palette for the whole screen; c.sombre is tested throughout to swap foreground and
    // background tones when the theme is dark.
    val c = GezeTheme.couleurs
    // Seeded from nom only on first composition because remember has no key, so a later change to
    // nom from outside does not overwrite what the field holds while this screen stays composed.
    var nomSaisi by remember { mutableStateOf(nom) }
    // Whether the inline name editor under the Nom row is expanded; it starts collapsed.
    var personneOuverte by remember { mutableStateOf(false) }

    // Called once here so the avatar disc, the camera badge and the Photo row all trigger the same
    // picker, which reports its result through surChoisirPhoto.
    val choisirPhoto = choisirUneImage(surChoisirPhoto)
    // The currency and country sections each keep their own flag, so several sections can be open
    // at the same time.
    var deviseOuverte by remember { mutableStateOf(false) }
    var paysOuvert by remember { mutableStateOf(false) }
    // Catalogue métier déroulé ou replié ; replié par défaut.
    var categoriesOuvertes by remember { mutableStateOf(false) }

    // background comes before systemBarsPadding so the page colour also fills behind the system
    // bars, while the scrolling content stays inside them.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(c.fond).systemBarsPadding().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // En-tête : retour + titre centré
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 38 dp spacer at the end of this row balances this button, so the weighted title
            // is centred on the screen and not just in the space left of the button.
            BoutonIcone("Revenir", surRetour, fond = c.ligne, icone = { m -> IcRetour(m, c.encre) })
            Text(
                "Mon profil", color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif, textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            // Contrepoids du bouton retour, pour garder le titre centré.
            Spacer(Modifier.width(38.dp))
        }

        Spacer(Modifier.height(10.dp))

        // Photo de profil : disque cliquable, pastille caméra en bas à droite.
        Box(modifier = Modifier.align(Alignment.CenterHorizontally), contentAlignment = Alignment.BottomEnd) {
            // clip comes before background and clickable, so both the fill and the touch ripple
            // stay inside the 104 dp circle.
            Box(
                modifier = Modifier.size(104.dp).clip(CircleShape)
                    .background(if (c.sombre) c.or else c.encre)
                    .clickable(onClick = choisirPhoto),
                contentAlignment = Alignment.Center,
            ) {
                // Display priority is photo, then monogram, then Fente. The isNotBlank test
                // guarantees trim().first() finds a character; for example, "  awa" trims to "awa"
                // and shows "A".
                if (photoProfil != null) {
                    Image(photoProfil, "Photo de profil", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else if (nom.isNotBlank()) {
                    // Monogramme : la première lettre du nom
                    val ini = nom.trim().first().uppercase()
                    Text(ini, color = if (c.sombre) c.fond else Color.White, fontSize = 42.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                } else {
                    // Sans nom ni photo, la fente remplace le monogramme.
                    Fente(
                        modifier = Modifier.size(28.dp, 56.dp),
                        couleur = if (c.sombre) c.fond else c.carteOr,
                    )
                }
            }
            // Bouton caméra : pastille or
            Box(
                modifier = Modifier.size(34.dp).clip(CircleShape).background(c.or)
                    .border(3.dp, c.fond, CircleShape)
                    .clickable(onClickLabel = "Changer la photo", onClick = choisirPhoto),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is tinted with the page colour in dark theme and white otherwise,
                // matching the monogram text on the disc.
                IcCamera(Modifier.size(17.dp), if (c.sombre) c.fond else Color.White)
            }
        }

        // Uses the same blank test as the monogram, so a name made only of spaces shows neither a
        // heading nor a letter.
        if (nom.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(nom, color = c.encre, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }

        Spacer(Modifier.height(20.dp))

        // ── Informations (nom, photo) ────────────────────────────────────────────
        TitreGroupe("INFORMATIONS")
        // Information card: a rounded surface holding the name row, the photo row and, only when a
        // photo exists, the remove row.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()
                .clip(RoundedCornerShape(16.dp)).background(c.surface),
        ) {
            // Nom — déroulant comme les réglages
            Column(Modifier.fillMaxWidth().animateContentSize()) {
                // Tapping the header flips personneOuverte; animateContentSize on the enclosing
                // column animates the height change when the editor appears or disappears.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clickable(onClickLabel = "Choisir la personne") { personneOuverte = !personneOuverte }
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                ) {
                    IcPersonne(Modifier.size(19.dp), c.attenue)
                    Spacer(Modifier.width(14.dp))
                    Text("Nom", color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    // The value on the right reads the nom parameter, not nomSaisi, so it shows
                    // what the caller has stored.
                    Text(if (nom.isBlank()) "Non défini" else nom, color = if (nom.isBlank()) c.attenue else c.or, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(8.dp))
                    // The chevron turns from 0 to 90 degrees when the editor is open, animated
                    // through animateFloatAsState.
                    Text("›", color = c.attenue, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.rotate(animateFloatAsState(if (personneOuverte) 90f else 0f, label = "chev").value))
                }
                if (personneOuverte) {
                    Box(
                        modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp).fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(c.fond)
                            .border(1.dp, c.ligne, RoundedCornerShape(12.dp))
                            .padding(horizontal = 14.dp, vertical = 13.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Each keystroke updates the local text and is immediately forwarded
                        // untrimmed to surNom, so the caller receives every intermediate value,
                        // including leading or trailing spaces.
                        BasicTextField(
                            value = nomSaisi, onValueChange = { nomSaisi = it; surNom(it) },
                            singleLine = true, textStyle = TextStyle(color = c.encre, fontSize = 15.sp),
                            cursorBrush = SolidColor(c.or), modifier = Modifier.fillMaxWidth(),
                        )
                        // Drawn in the same Box at TopStart, so this placeholder overlaps the
                        // empty field and disappears as soon as one character is typed.
                        if (nomSaisi.isEmpty()) Text("Ex : Hussein", color = c.attenue, fontSize = 15.sp)
                    }
                }
            }
            // A divider indented past the icon column, so the line runs under the labels only.
            Box(Modifier.padding(start = 48.dp).fillMaxWidth().height(1.dp).background(c.ligne))
            // Photo : la changer, ou la retirer s'il y en a une.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clickable(onClickLabel = "Changer la photo", onClick = choisirPhoto)
                    .padding(horizontal = 14.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcCamera(Modifier.size(19.dp), c.attenue)
                Spacer(Modifier.width(14.dp))
                Text("Photo", color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // The trailing label depends only on whether photoProfil is null; tapping the row
                // opens the same picker in both cases.
                Text(if (photoProfil == null) "Ajouter" else "Changer", color = c.or, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                Text("›", color = c.attenue, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            // The remove row and its divider exist only while a photo is shown; they disappear as
            // soon as the caller passes null.
            if (photoProfil != null) {
                Box(Modifier.padding(start = 48.dp).fillMaxWidth().height(1.dp).background(c.ligne))
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clickable(onClickLabel = "Supprimer") { surEffacerPhoto() }
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Icon and label both use c.sortie, the colour this screen reserves for the
                    // destructive action.
                    IcCorbeille(Modifier.size(19.dp), c.sortie)
                    Spacer(Modifier.width(14.dp))
                    Text("Retirer la photo", color = c.sortie, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
        Text(
            "Votre nom et votre photo servent seulement à personnaliser l'app. Aucun compte, aucun envoi : tout reste sur votre téléphone.",
            color = c.attenue, fontSize = 11.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(start = 22.dp, end = 22.dp, top = 10.dp),
        )

        Spacer(Modifier.height(28.dp))

        // ── Activite ──────────────────────────────────────────
        TitreGroupe("MON ACTIVITÉ")
        // La licence ne couvre qu'une partie des activités
        val licenceRestreinte = activites.size < Activite.entries.size
        // One row per entry of activites, in list order; nothing is shown for activities missing
        // from the list.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()
                .clip(RoundedCornerShape(16.dp)).background(c.surface),
        ) {
            // A divider is drawn before every row except the first. Its 66 dp inset equals 14 dp
            // padding + 40 dp disc + 12 dp spacer, so it starts under the text column.
            activites.forEachIndexed { i, a ->
                if (i > 0) Box(Modifier.padding(start = 66.dp).fillMaxWidth().height(1.dp).background(c.ligne))
                // Selection is plain equality with the activite parameter; tapping a row only
                // calls surActivite, and the tick moves once the caller passes the new value back.
                val choisi = a == activite
                // Rows are disabled when only one activity is offered. Otherwise every row stays
                // clickable, so tapping the current activity calls surActivite with the same
                // value.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clickable(enabled = activites.size > 1, onClickLabel = "Valider") { surActivite(a) }
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Illustration du métier sur un disque teinté
                    Box(
                        modifier = Modifier.size(40.dp).clip(CircleShape).background(couleurDisquePorte(c)),
                        contentAlignment = Alignment.Center,
                    ) { IllustrationActivite(a, Modifier.size(24.dp)) }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            Text(a.nom, color = if (choisi) c.or else c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            // The trial badge comes from membership in aLEssai, independent of
                            // which activity is selected.
                            if (a in aLEssai) { Spacer(Modifier.width(7.dp)); Badge("À L'ESSAI", c.or) }
                        }
                        Text(a.resume, color = c.attenue, fontSize = 11.5.sp, lineHeight = 15.sp)
                    }
                    // Réserve fixe : les lignes restent alignées, coche posée ou non
                    Box(Modifier.padding(start = 8.dp).size(19.dp), contentAlignment = Alignment.Center) {
                        // The tick sits in a fixed 19 dp box, so the text column keeps the same
                        // width on selected and unselected rows.
                        if (choisi) IcCoche(Modifier.size(17.dp), c.or)
                    }
                }
            }
        }
        // The notice appears only when the caller sets essaiAuChoix; its first line joins aLEssai
        // with " et " and its wording assumes exactly two names.
        if (essaiAuChoix) {
            // Deux activités restent à l'essai tant qu'aucune vente ni entrée
            // n'a tranché.
            Column(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 10.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp)).background(c.or.copy(alpha = 0.12f))
                    .padding(horizontal = 14.dp, vertical = 12.dp),
            ) {
                // With two trial activities this reads "<first> et <second> sont à l'essai toutes
                // les deux".
                Text(
                    aLEssai.joinToString(" et ") { it.nom } + " sont à l'essai toutes les deux",
                    color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    "Tant que vous n'avez rien vendu ni rien fait entrer, vous pouvez essayer l'une ou l'autre. " +
                    "Votre première vente (50 ventes d'essai) ou votre première entrée (50 entrées d'essai) " +
                    "choisit votre essai : l'autre se retire alors de cette liste.",
                    color = c.encre2, fontSize = 12.sp, lineHeight = 17.sp,
                )
            }
        }
        // Mention sous le cadre, selon l'état de l'essai et de la licence.
        val essais = activites.filter { !Licence.gratuit(it.module) }
        // On signale le carnet gratuit s'il figure parmi les activités.
        val carnetGratuit = if (activites.any { Licence.gratuit(it.module) }) "Le carnet est gratuit. " else ""
        // Branches are tested in order. A pending trial choice wins over everything. enEssai with
        // exactly one paying activity names it through single(), which the size check makes safe.
        // Any other enEssai case lists all paying activities. A list shorter than Activite.entries
        // gives the licence message. Otherwise the general note is shown. The free-notebook prefix
        // leads the first three messages and sits mid-sentence in the licence one.
        val mention = when {
            essaiAuChoix -> carnetGratuit + "Changer d'activité change les onglets du bas — jamais vos données."
            // Example: with one free and one paying activity offered during a trial, essais holds
            // one entry, so the text is the free-notebook prefix followed by "Votre essai : " and
            // that entry's name.
            enEssai && essais.size == 1 ->
                carnetGratuit + "Votre essai : ${essais.single().nom}. Pour une autre activité, demandez son code de licence : votre numéro est dans Réglages › Mon compte."
            enEssai ->
                carnetGratuit + "Vos essais : ${essais.joinToString(" · ") { it.nom }}. Pour continuer après l'essai, demandez leur code de licence : votre numéro est dans Réglages › Mon compte."
            licenceRestreinte ->
                "Votre licence ouvre : ${essais.joinToString(" · ") { it.nom }}. ${carnetGratuit}Pour une autre activité, collez son code dans Réglages › Mon compte."
            else ->
                "Changer d'activité change les onglets du bas — jamais vos données. Rien ne disparaît, tout se retrouve en revenant.\nLa sauvegarde en ligne continue pendant ce temps : elle envoie votre boutique, quelle que soit l'activité affichée ici."
        }
        // The mention is shown under the activity card in every case, since the else branch always
        // supplies text.
        Text(
            mention,
            color = c.attenue, fontSize = 11.sp, lineHeight = 16.sp,
            modifier = Modifier.padding(start = 22.dp, end = 22.dp, top = 10.dp),
        )

        // ── Mon carnet : catégories métier, devise, pays ────────────────
        TitreGroupe("MON CARNET")
        // Notebook group: three expandable rows for category packs, currency and country, each
        // with its own open flag and separated by Separateur.
        Groupe {
            // Résumé : le pack complet s'il n'y en a qu'un, sinon leur nombre.
            val complets = packs.filter { it.complet }
            // Summary counts only packs whose complet is true. None gives "Aucune", one gives that
            // pack's name, and three give "3".
            val resume = when {
                complets.isEmpty() -> "Aucune"
                complets.size == 1 -> complets.first().pack.nom
                else -> "${complets.size}"
            }
            // The trailing block holds the expanded content; tapping the row only flips
            // categoriesOuvertes.
            RangeeDeroulante(
                icone = { m -> IlArticles(m) }, titre = "Catégories métier", valeur = resume,
                ouverte = categoriesOuvertes,
                surClic = { categoriesOuvertes = !categoriesOuvertes },
            ) {
                // One card per EtatPack in the given order; both callbacks pass the card's
                // PackActivite, not the whole state.
                packs.forEach { ep ->
                    CartePack(
                        pack = ep,
                        surActiver = { surActiverPack(ep.pack) },
                        surRetirer = { surRetirerPack(ep.pack) },
                    )
                }
                Text(
                    "Ces catégories s'ajoutent aux vôtres, elles ne remplacent rien.",
                    color = c.attenue, fontSize = 11.sp, lineHeight = 15.sp,
                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 2.dp, bottom = 12.dp),
                )
            }
            Separateur()
            // The row value is the enum constant name of the current Devise, the same text used on
            // the segments.
            RangeeDeroulante(
                icone = { m -> IlComptes(m) }, titre = "Devise", valeur = devise.name,
                ouverte = deviseOuverte, surClic = { deviseOuverte = !deviseOuverte },
            ) {
                Row(
                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One equally weighted segment per Devise entry, marked selected by equality
                    // with devise; tapping one calls surDevise, and the prose below states that
                    // stored amounts are not converted.
                    Devise.entries.forEach { d ->
                        Segment(d.name, d == devise, modifier = Modifier.weight(1f)) { surDevise(d) }
                    }
                }
                Text(
                    "Les montants déjà notés ne sont pas convertis : seul l'affichage change.",
                    color = c.attenue, fontSize = 11.sp, lineHeight = 15.sp,
                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
                )
            }
            Separateur()
            // The icon is tinted with GezeTheme.couleurs.attenue, the same palette entry as
            // c.attenue.
            RangeeDeroulante(
                icone = { m -> IcPersonne(m, GezeTheme.couleurs.attenue) }, titre = "Pays", valeur = pays.libelle,
                ouverte = paysOuvert, surClic = { paysOuvert = !paysOuvert },
            ) {
                // Countries are laid out two per row. With five entries, chunked(2) gives rows of
                // 2, 2 and 1, and the lone last one gets a weighted spacer so it keeps half the
                // width.
                Pays.entries.chunked(2).forEach { ligne ->
                    Row(
                        modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        ligne.forEach { p ->
                            Segment(p.libelle, p == pays, modifier = Modifier.weight(1f)) { surPays(p) }
                        }
                        // Dernière rangée à un seul pays : une place vide garde la largeur des segments
                        if (ligne.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
                // The digit count and dialling prefix are interpolated from the selected Pays, so
                // this text follows the current choice.
                Text(
                    "Ici les numéros font ${pays.chiffres} chiffres. Un numéro tapé sans indicatif partira vers +${pays.indicatif} ; un numéro écrit avec « + » n'est jamais touché.",
                    color = c.attenue, fontSize = 11.sp, lineHeight = 15.sp,
                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
                )
            }
        }

        Spacer(Modifier.height(40.dp))
    }
}

/** Une illustration par activité. */
@Composable
private fun IllustrationActivite(a: Activite, modifier: Modifier) {
    // This when covers each Activite entry with no else branch, so adding an entry to Activite
    // stops compilation until it gets a picture here; PERSONNEL reuses the IlComptes picture also
    // shown on the currency row.
    when (a) {
        Activite.PERSONNEL -> IlComptes(modifier)
        Activite.BOUTIQUE -> IlArticles(modifier)
        Activite.PARKING -> IlParking(modifier)
    }
}
