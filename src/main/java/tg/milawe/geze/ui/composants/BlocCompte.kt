/*
 * Renders the licence panel of the app, in two layers. BlocLicence shows the licence state and
 * this phone's number, and takes an activation code. It hands the trimmed code to surActiver and
 * turns the LectureCode it gets back into a French message. It then delegates to
 * BlocCompteLicence, which picks exactly one account view from EtatCompteLicence: recovery cards,
 * a take-over card, a hint, a pending-request card or a request form. Every action goes back up
 * through callbacks, and a shared enCours flag makes the buttons ignore clicks while an operation
 * runs.
 */
package tg.milawe.geze.ui.composants

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.CompteLicence
import tg.milawe.geze.domain.Essai
import tg.milawe.geze.domain.EtatLicence
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.Licence
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.Recuperable
import tg.milawe.geze.domain.UniteLicence
import tg.milawe.geze.ui.EtatCompteLicence
import tg.milawe.geze.ui.MotsEnLigne
import tg.milawe.geze.ui.libelleDateLongue
import tg.milawe.geze.ui.versDateLocale
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La licence de ce téléphone : son état, son numéro, le code d'activation à coller, puis
 * [BlocCompteLicence]. Seul un code bon pose une licence ; un refus est dit en clair.
 */
@Composable
fun BlocLicence(
    licence: EtatLicence,
    numeroAppareil: String,
    essai: Essai?,
    surActiver: (code: String) -> LectureCode,
    compte: EtatCompteLicence,
    surConnecter: () -> Unit,
    surDemander: (Set<Module>, UniteLicence, duree: Int) -> Unit,
    surDeconnecter: () -> Unit,
    surReprendre: () -> Unit,
    surRecuperer: (idLicence: String) -> Unit,
) {
    // Theme colours, read again on each recomposition like in every composable here.
    val c = GezeTheme.couleurs
    // Evaluated against the current time on each recomposition. The result both colours the
    // headline and is passed down as licenceActive, so both parts agree on one answer.
    val active = Licence.active(licence, maintenant())
    // The typed code and the last activation message are kept across recompositions, but only
    // while this block stays in composition.
    var code by remember { mutableStateOf("") }
    var retour by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(
            when {
                // Order matters: an unlimited licence is caught first, so the next branch only
                // reads expireLe for a time-limited licence. That branch relies on expireLe being
                // set whenever Licence.active returns true for a non-unlimited licence.
                licence.illimitee -> "Licence sans fin"
                active -> "Licence jusqu'au ${libelleDateLongue(licence.expireLe!!.versDateLocale())}"
                // The trial line appears only without an active licence, for example reste = 12
                // gives "Essai : encore 12 opérations".
                essai != null -> "Essai : encore ${essai.reste} opérations"
                else -> "Pas de licence sur ce téléphone"
            },
            color = if (active) c.entree else c.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold,
        )
        Renseignement("Numéro de ce téléphone", numeroAppareil)
        // Editing the code clears the previous message, so an old verdict never sits next to a
        // different code.
        ChampSaisie("Code d'activation", code, { code = it; retour = null })
        Spacer(Modifier.height(8.dp))
        // The button is enabled only for a non-blank code. Surrounding whitespace is trimmed
        // before the code is read. A good code empties the field, while a refused one stays in
        // place so the user can correct it. The inner when is an exhaustive expression, so a new
        // Refus value will not compile until it gets a message here.
        BoutonPrincipal("Activer", actif = code.isNotBlank(), surClic = {
            retour = when (val lu = surActiver(code.trim())) {
                is LectureCode.Bon -> { code = ""; "Licence activée." }
                is LectureCode.Mauvais -> when (lu.refus) {
                    LectureCode.Refus.AUTRE_APPAREIL -> "Ce code est fait pour un autre téléphone. Vérifiez le numéro donné."
                    LectureCode.Refus.ILLISIBLE -> "Ce code est incomplet. Copiez-le en entier, du début à la fin."
                    LectureCode.Refus.FORMAT_INCONNU -> "Ce n'est pas un code de licence."
                    LectureCode.Refus.SIGNATURE -> "Ce code n'est pas un vrai code Gézé."
                }
            }
        })
        // The message row exists only while retour is non-null, so no empty gap is left after an
        // edit.
        retour?.let {
            Spacer(Modifier.height(6.dp))
            Text(it, color = c.encre, fontSize = 13.sp)
        }
        Spacer(Modifier.height(12.dp))
        // Passes the already computed active flag rather than recomputing it. The account section
        // can therefore swap its request form for the offline hint as soon as a code is accepted.
        BlocCompteLicence(compte, active, surConnecter, surDemander, surDeconnecter, surReprendre, surRecuperer)
    }
}

/**
 * La section « Votre compte » de la fiche licence.
 */
@Composable
fun BlocCompteLicence(
    etat: EtatCompteLicence,
    /** Indique si cet appareil a déjà une licence. */
    licenceActive: Boolean,
    surConnecter: () -> Unit,
    surDemander: (Set<Module>, UniteLicence, duree: Int) -> Unit,
    surDeconnecter: () -> Unit,
    surReprendre: () -> Unit = {},
    surRecuperer: (idLicence: String) -> Unit = {},
) {
    val c = GezeTheme.couleurs
    Column(Modifier.fillMaxWidth()) {
        // Precedence: a known email (signed in) wins over clientId. A non-null clientId only means
        // Google sign-in can be offered. With neither, the user is pointed to the code field
        // instead.
        when {
            etat.compte.email != null -> {
                // The email is non-null at this point. The row offers "Changer", which calls
                // surDeconnecter.
                LigneCompte(etat.compte.email ?: "", surDeconnecter)
                // Copied to a local val so that the null check and the read of enAttente below
                // apply to the same value and the smart cast holds.
                val aEnvoye = etat.compte.demande
                // First match wins. Recoverable licences hide everything else, then a licence held
                // on another phone, then an active licence, then a pending request, and only then
                // the request form. For example, an account with both recuperables and ailleurs =
                // true shows only the recovery cards.
                when {
                    // One card per recoverable entry, each sending its own id. All cards share
                    // enCours, so one running recovery blocks every card.
                    etat.compte.recuperables.isNotEmpty() -> for (r in etat.compte.recuperables) {
                        Spacer(Modifier.height(11.dp))
                        CarteRecuperer(r, etat.enCours) { surRecuperer(r.id) }
                    }
                    etat.compte.ailleurs -> {
                        Spacer(Modifier.height(11.dp))
                        CarteAilleurs(etat.enCours, surReprendre)
                    }
                    licenceActive -> {
                        Spacer(Modifier.height(9.dp))
                        Text(
                            "Gézé marche hors ligne. Ce droit reste sur ce téléphone.",
                            color = c.attenue, fontSize = 11.sp, lineHeight = 16.sp,
                        )
                    }
                    // A request that exists but is no longer pending falls through to the form, so
                    // a new request can be sent.
                    aEnvoye != null && aEnvoye.enAttente -> {
                        Spacer(Modifier.height(11.dp))
                        CarteAttente(aEnvoye.libelle)
                    }
                    else -> {
                        Spacer(Modifier.height(11.dp))
                        FormulaireDemande(etat.enCours, surDemander)
                    }
                }
            }
            etat.clientId != null -> {
                // While enCours the button ignores taps and shows "Connexion…". The hint text
                // below changes with whether a licence is already active.
                BoutonGoogle("Se connecter avec Google", etat.enCours, surConnecter)
                Spacer(Modifier.height(7.dp))
                Text(
                    if (licenceActive)
                        "Pour retrouver votre licence et vos données si vous changez de téléphone."
                    else "Pour obtenir votre licence, et tout retrouver si vous changez de téléphone.",
                    color = c.attenue, fontSize = 11.sp, lineHeight = 16.sp,
                )
            }
            else -> Text(
                "La connexion à votre compte n'est pas joignable pour le moment. " +
                    "Vous pouvez utiliser un code, ci-dessous.",
                color = c.attenue, fontSize = 11.sp, lineHeight = 16.sp,
            )
        }
        // Error message and confirmation are independent of the branch above, and both can show at
        // once: the error in c.sortie, the confirmation in c.entree.
        etat.message?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = c.sortie, fontSize = 12.sp, lineHeight = 17.sp)
        }
        etat.confirmation?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = c.entree, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}

/**
 * Signed-in row: round avatar with the email's first letter, the email on one line, and a
 * "Changer" action.
 */
@Composable
private fun LigneCompte(email: String, surDeconnecter: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(28.dp).clip(RoundedCornerShape(99.dp)).background(c.or),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) on an empty email yields an empty string, so the avatar stays blank rather
            // than failing.
            Text(email.take(1).uppercase(), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text("Connecté", color = c.attenue, fontSize = 10.sp)
            Text(email, color = c.encre, fontSize = 13.sp, maxLines = 1)
        }
        Spacer(Modifier.width(8.dp))
        // Le bouton est nommé pour le lecteur d'écran.
        Box(
            Modifier
                .clip(RoundedCornerShape(8.dp))
                .clicNomme("Changer de compte", surClic = { surDeconnecter() })
                .padding(horizontal = 8.dp, vertical = 5.dp),
        ) {
            Text("Changer", color = c.or, fontSize = 12.sp)
        }
    }
}

/**
 * Demande envoyée, en attente d'acceptation.
 */
@Composable
private fun CarteAttente(libelle: String) {
    val c = GezeTheme.couleurs
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface).border(1.dp, c.or, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 11.dp),
    ) {
        // Shows the request label followed by a period and a reassurance that noting continues
        // meanwhile.
        Text("Demande envoyée", color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(3.dp))
        Text(
            "$libelle.\n" +
                "Vous continuez à noter normalement. Gézé vous prévient dès qu'elle est acceptée.",
            color = c.attenue, fontSize = 11.5.sp, lineHeight = 16.sp,
        )
    }
}

/**
 * La licence est sur un autre téléphone : on propose de la reprendre sur celui-ci.
 */
@Composable
private fun CarteAilleurs(enCours: Boolean, surChoisir: () -> Unit) {
    val c = GezeTheme.couleurs
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface).border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 11.dp),
    ) {
        Text(
            "Votre licence est sur un autre téléphone",
            color = c.encre, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(3.dp))
        Text(
            "Sur ce téléphone-ci, vous pouvez toujours lire votre carnet et le sauvegarder. " +
                "C'est pour noter qu'il vous faut la licence.",
            color = c.attenue, fontSize = 11.5.sp, lineHeight = 16.sp,
        )
        Spacer(Modifier.height(10.dp))
        // While enCours the tap is ignored, the background drops to c.fond and the label becomes
        // "…". Otherwise surChoisir runs on each tap.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (enCours) c.fond else c.or)
                .border(1.dp, c.ligne, RoundedCornerShape(10.dp))
                .clicNomme("Utiliser ce téléphone-ci", surClic = { if (!enCours) surChoisir() })
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                if (enCours) "…" else "Utiliser ce téléphone-ci",
                color = if (enCours) c.attenue else if (c.sombre) c.fond else Color.White,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(6.dp))
        Text("L'autre téléphone ne pourra plus noter.", color = c.attenue, fontSize = 11.sp)
    }
}

/**
 * Sans nom connu, la carte ne dit que ce qui revient.
 */
@Composable
private fun CarteRecuperer(r: Recuperable, enCours: Boolean, surChoisir: () -> Unit) {
    val c = GezeTheme.couleurs
    // Les mots dépendent de l'activité de la licence.
    val mots = MotsEnLigne.pour(r.activite)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface).border(1.dp, c.or, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 11.dp),
    ) {
        // A blank name (empty or spaces) promotes the headline to the title size. Otherwise the
        // headline becomes a small caption above the name.
        if (r.nom.isBlank()) {
            Text(mots.retrouve, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        } else {
            Text(mots.retrouve, color = c.attenue, fontSize = 11.sp)
            Text(r.nom, color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(4.dp))
        Text(mots.revient, color = c.attenue, fontSize = 11.5.sp, lineHeight = 16.sp)
        Spacer(Modifier.height(10.dp))
        // Same busy handling as the take-over card: taps are ignored and the label becomes
        // "Récupération…" while enCours.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (enCours) c.fond else c.or)
                .border(1.dp, c.ligne, RoundedCornerShape(10.dp))
                .clicNomme("Récupérer mes données", surClic = { if (!enCours) surChoisir() })
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                if (enCours) "Récupération…" else "Récupérer mes données",
                color = if (enCours) c.attenue else if (c.sombre) c.fond else Color.White,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "Votre ancien téléphone, s'il était branché, ne pourra plus rien envoyer.",
            color = c.attenue, fontSize = 11.sp,
        )
    }
}

/**
 * Emits its items straight into the caller's Column, without its own container, so they stack
 * under the account row.
 */
@Composable
private fun FormulaireDemande(
    enCours: Boolean,
    surDemander: (Set<Module>, UniteLicence, Int) -> Unit,
) {
    val c = GezeTheme.couleurs
    // The selected modules and duration start empty and on Duree.AN. They reset whenever the form
    // leaves composition, for instance after another branch has taken its place.
    var choisis by remember { mutableStateOf<Set<Module>>(emptySet()) }
    var duree by remember { mutableStateOf(Duree.AN) }

    Text("De quoi avez-vous besoin ?", color = c.attenue, fontSize = 11.sp)
    Spacer(Modifier.height(7.dp))
    for (m in Module.entries) {
        // Tapping toggles membership: present modules are removed, absent ones added. Sets keep
        // each module at most once.
        CaseModule(m.nom, m in choisis) { choisis = if (m in choisis) choisis - m else choisis + m }
        Spacer(Modifier.height(6.dp))
    }

    Spacer(Modifier.height(5.dp))
    Text("Ce que vous souhaitez", color = c.attenue, fontSize = 11.sp)
    Spacer(Modifier.height(7.dp))
    Row(verticalAlignment = Alignment.Top) {
        for (d in Duree.entries) {
            // Single choice: the chip equal to duree is selected, and tapping another replaces it.
            Chip(d.libelle, duree == d) { duree = d }
            Spacer(Modifier.width(7.dp))
        }
    }

    Spacer(Modifier.height(12.dp))
    // Sending needs a selection accepted by CompteLicence.demandeEnvoyable and no running
    // operation. The click handler checks it again because the box stays clickable either way.
    val envoyable = CompteLicence.demandeEnvoyable(choisis) && !enCours
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (envoyable) c.or else c.fond)
            .border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .clicNomme("Envoyer la demande", surClic = {
                if (envoyable) surDemander(choisis, duree.unite, duree.nombre)
            })
            .padding(vertical = 13.dp),
        contentAlignment = Alignment.Center,
    ) {
        // While enCours the label reads "Envoi…" and envoyable is false, so the text is dimmed.
        Text(
            if (enCours) "Envoi…" else "Envoyer la demande",
            color = if (envoyable) (if (c.sombre) c.fond else Color.White) else c.attenue,
            fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        )
    }
    Spacer(Modifier.height(6.dp))
    Text("Vous continuez à noter pendant ce temps.", color = c.attenue, fontSize = 11.sp)
}

@Composable
private fun CaseModule(nom: String, coche: Boolean, basculer: () -> Unit) {
    val c = GezeTheme.couleurs
    // Le lecteur d'écran annonce l'action, « Retirer » ou « Ajouter », suivie du nom.
    val etat = if (coche) "Retirer " else "Ajouter "
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(c.surface)
            .border(1.dp, if (coche) c.or else c.ligne, RoundedCornerShape(10.dp))
            .clicNomme(etat + nom, surClic = { basculer() })
            .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Check box drawn by hand: filled and bordered in c.or when checked, transparent with a
        // c.attenue border when not.
        Box(
            Modifier
                .size(18.dp).clip(RoundedCornerShape(5.dp))
                .background(if (coche) c.or else Color.Transparent)
                .border(1.5.dp, if (coche) c.or else c.attenue, RoundedCornerShape(5.dp)),
        )
        Spacer(Modifier.width(10.dp))
        Text(nom, color = c.encre, fontSize = 13.sp)
    }
}

/**
 * Public sign-in button. The spoken label is always texte, while the visible label swaps to
 * "Connexion…" during enCours, when taps are ignored.
 */
@Composable
fun BoutonGoogle(texte: String, enCours: Boolean, surClic: () -> Unit) {
    val c = GezeTheme.couleurs
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surface)
            .border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .clicNomme(texte, surClic = { if (!enCours) surClic() })
            .padding(vertical = 13.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IcGoogleG(Modifier.size(18.dp))
        Spacer(Modifier.width(9.dp))
        Text(
            if (enCours) "Connexion…" else texte,
            color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.Medium,
        )
    }
}
