/*
 * Drives the screen for taking back money set aside for a goal, in two modes chosen by whether the
 * caller passes a `resultat`. Without one, the screen shows an amount field capped at the saved
 * balance, a preview of the per-period amount needed to keep the end date, and a confirm control.
 * With one, it shows a summary card and, when the lock was broken and a witness is set, a prepared
 * message. The withdrawal itself is delegated to `surReprendre`, and the screen changes mode only
 * when the caller then supplies `resultat`. While a lock is active, the plain button is replaced
 * by a press-and-hold button.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Epargne
import tg.milawe.geze.domain.Horodatage
import tg.milawe.geze.domain.Versement
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.FicheObjectif
import tg.milawe.geze.ui.ResultatReprise
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.SeparerMilliers
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonClairEpargne
import tg.milawe.geze.ui.composants.BoutonEpargne
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.IcBulle
import tg.milawe.geze.ui.composants.IcCadenas
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.SectionEpargne
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Écran pour reprendre de l'argent mis de côté pour un objectif.
 */
@Composable
fun EcranReprendre(
    fiche: FicheObjectif,
    aujourdhui: LocalDate,
    devise: Devise,
    photo: ImageBitmap?,
    resultat: ResultatReprise?,
    surReprendre: (montant: Long) -> Unit,
    surPrevenirTemoin: ((message: String) -> Unit)?,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    val objectif = fiche.objectif
    val situation = fiche.situation
    // L'objectif changeant, le montant saisi repart à zéro.
    var montantSaisi by rememberSaveable(objectif.id) { mutableStateOf(0L) }
    // True only when a lock date exists, is strictly after today, and `casseLe` is null. A null
    // lock date makes the chain null, which `== true` turns into false. For example, a lock until
    // 10 June gives false on 10 June and true on 9 June.
    val sousCadenas =
        objectif.cadenasJusquau?.let { it > aujourdhui }?.let { it && fiche.casseLe == null } == true
    // Held with plain `remember`, so the note is not kept in saved state, unlike the typed amount.
    var noteTemoin by remember { mutableStateOf<String?>(null) }

    // Montant à mettre de côté par période pour garder la date si on reprend le montant saisi.
    val zone = TimeZone.currentSystemDefault()
    // Recomputed whenever the goal, its payments, the typed amount or today's date change. The
    // preview works by adding a negative payment for the typed amount, dated today at the current
    // time, so `montantPourGarderLaDate` sees the balance as if the withdrawal had already
    // happened.
    val resteAGarder = remember(objectif, fiche.versements, montantSaisi, aujourdhui) {
        // A zero amount means nothing is typed yet, so the "Pour garder la date" line is hidden.
        if (montantSaisi <= 0) {
            null
        } else {
            // Has a fixed id and zero creation and modification times. It exists only in the list
            // handed to `montantPourGarderLaDate` here.
            val versementFictif = Versement(
                "apercu", objectif.id, -montantSaisi,
                Horodatage.instantDe(aujourdhui, maintenant(), zone),
                creeLe = 0L, modifieLe = 0L,
            )
            Epargne.montantPourGarderLaDate(
                objectif, fiche.versements + versementFictif, aujourdhui, zone,
            )
        }
    }

    Column(
        Modifier.fillMaxSize().background(c.surface)
            .statusBarsPadding().navigationBarsPadding().imePadding(),
    ) {
        EnteteRetour("Reprendre de l'argent", surRetour)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SceneEpargne(Illustration.GARDEZ, 190.dp)

            // Input mode runs until the caller reports a result; after that, only the result cards
            // are shown.
            if (resultat == null) {
                if (sousCadenas) {
                    CarteDouce {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            IcCadenas(Modifier.size(20.dp), c.encre)
                            Text(
                                "Sous cadenas jusqu'au ${TextesEpargne.jourMoisAnnee(objectif.cadenasJusquau!!)}",
                                color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                        Text(
                            "Tu t'étais promis de tenir jusque-là. Tu peux quand même reprendre : c'est ton argent, Gézé ne bloque rien.",
                            color = c.encre2, fontSize = 14.sp, lineHeight = 20.sp,
                        )
                    }
                }
                // The field shows an empty string for zero so that no literal "0" appears. On each
                // change, non-digits are dropped, at most 9 digits are kept, an empty result
                // becomes 0, and the value is capped at the saved balance. Example: typing "12
                // 500a" gives 12500; with `deCote` = 10000 it becomes 10000.
                ChampSaisie(
                    etiquette = "Combien reprends-tu ?",
                    valeur = if (montantSaisi == 0L) "" else montantSaisi.toString(),
                    surChange = { brut ->
                        montantSaisi = (brut.filter(Char::isDigit).take(9).toLongOrNull() ?: 0L)
                            .coerceAtMost(situation.deCote)
                    },
                    suffixe = devise.symbole,
                    aide = "Tu as ${formatMontant(situation.deCote, devise)} ${TextesEpargne.apresMontantEpargne(situation.deCote)} pour «\u00a0${objectif.nom}\u00a0».",
                    transformation = SeparerMilliers,
                )
                Column {
                    // Shows the balance left after the typed amount. Because the amount is capped
                    // at `deCote`, this value does not go below zero while `deCote` is
                    // non-negative.
                    LigneInfo(
                        "Ton épargne pour «\u00a0${objectif.nom}\u00a0»",
                        formatMontant(situation.deCote - montantSaisi, devise),
                    )
                    if (resteAGarder != null) {
                        LigneInfo(
                            "Pour garder la date",
                            "${formatMontant(resteAGarder, devise)} ${TextesEpargne.parRythme(objectif.rythme)}",
                        )
                    }
                    // Shown only while the lock is active, just like the hold button below.
                    if (sousCadenas) {
                        LigneInfo("Ta série", "repart à zéro")
                    }
                    LigneInfo("Tes comptes", "ne bougent pas")
                }
            } else {
                CarteApresReprise(resultat, fiche, devise)
                val temoinNumero = objectif.temoinNumero
                val temoinNom = objectif.temoinNom
                // The witness card needs all four conditions: a broken lock, a witness name, a
                // witness number and a callback. The number is only checked here and never appears
                // in the message.
                if (resultat.casse && temoinNom != null && temoinNumero != null && surPrevenirTemoin != null) {
                    val message = "$temoinNom, j'ai repris ${formatMontant(resultat.montant, devise)}" +
                        " sur l'argent de «\u00a0${objectif.nom}\u00a0». Je repars : " +
                        "${formatMontant(resultat.nouveauMontant, devise)} ${TextesEpargne.parRythme(objectif.rythme)}" +
                        " jusqu'au ${TextesEpargne.jourMois(objectif.fin)}."
                    // "Ouvrir WhatsApp" passes the message to the caller and then sets a note
                    // saying the user still has to press send. "Pas cette fois" only sets a note.
                    // Both notes appear under the card.
                    CarteTemoin(
                        nom = temoinNom,
                        message = message,
                        note = noteTemoin,
                        surEnvoyer = {
                            surPrevenirTemoin(message)
                            noteTemoin = "Gézé a ouvert WhatsApp avec ce message ; c'est toi qui appuies sur «\u00a0Envoyer\u00a0»."
                        },
                        surGarder = { noteTemoin = "Rien n'est envoyé." },
                    )
                }
            }
        }
        BasDePage {
            // The bottom bar follows the same mode choice: a return link after a result, the hold
            // button under an active lock, and the plain button otherwise.
            if (resultat != null) {
                LienEpargne(
                    "Revenir à «\u00a0${objectif.nom}\u00a0»",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    surClic = surRetour,
                )
            } else if (sousCadenas) {
                BoutonAppuiLong(
                    texte = if (montantSaisi > 0) {
                        "Appuie 2 secondes pour reprendre ${formatMontant(montantSaisi, devise)}"
                    } else {
                        "Tape d'abord le montant"
                    },
                    actif = montantSaisi > 0,
                    surFini = { surReprendre(montantSaisi) },
                )
            } else {
                // The click handler checks the amount again, in addition to `actif`, so a zero
                // amount never reaches `surReprendre`.
                BoutonPrincipal(
                    if (montantSaisi > 0) "Reprendre ${formatMontant(montantSaisi, devise)}" else "Reprendre",
                    actif = montantSaisi > 0,
                    surClic = { if (montantSaisi > 0) surReprendre(montantSaisi) },
                )
            }
        }
    }
}

// Bouton à tenir appuyé 2 secondes : une bande claire se remplit pendant l'appui.
@Composable
private fun BoutonAppuiLong(texte: String, actif: Boolean, surFini: () -> Unit) {
    // Tracks whether a finger is currently down. It drives the animation, the timer effect and the
    // label all at once.
    var appui by remember { mutableStateOf(false) }
    // While pressed, the progress runs linearly from 0 to 1 over 2000 ms, matching the 2-second
    // timer. On release it falls back to 0 in 200 ms, and its value sets the width of the light
    // band.
    val progres by animateFloatAsState(
        if (appui) 1f else 0f,
        if (appui) tween(2000, easing = LinearEasing) else tween(200),
        label = "appui",
    )
    // Déclenche l'action si l'appui tient encore après 2 secondes.
    LaunchedEffect(appui) {
        // The effect is keyed on `appui`, so a release changes the key and cancels the running
        // `delay`. The action therefore fires only after a full 2-second hold. The check after the
        // delay guards against a release in the same frame. Resetting `appui` before `surFini`
        // empties the band and restarts the key.
        if (!appui) return@LaunchedEffect
        delay(2000)
        if (appui) {
            appui = false
            surFini()
        }
    }
    // An inactive button is drawn at 40% opacity, and it gets no pointer handler, so presses on it
    // do nothing.
    Box(
        Modifier.fillMaxWidth().heightIn(min = 56.dp).alpha(if (actif) 1f else 0.4f)
            .clip(RoundedCornerShape(16.dp)).background(Color(0xFF8E4230))
            .drawBehind {
                // Draws from the left edge, with a width equal to the progress fraction. At 0.5 on
                // a 300 px button, the band is 150 px wide.
                drawRect(
                    Color.White.copy(alpha = 0.18f),
                    size = Size(size.width * progres, size.height),
                )
            }
            .semantics {
                // Accessibility services get a click action that calls `surFini` at once, without
                // the 2-second hold. The action is registered only when the button is active.
                contentDescription = texte
                if (actif) {
                    onClick(label = texte) {
                        surFini()
                        true
                    }
                }
            }
            .then(
                if (actif) {
                    // Each press sets `appui`, then suspends until release or cancellation;
                    // `tryAwaitRelease` returns in both cases. `appui` is cleared either way,
                    // which cancels the pending timer.
                    Modifier.pointerInput(Unit) {
                        detectTapGestures(
                            onPress = {
                                appui = true
                                tryAwaitRelease()
                                appui = false
                            },
                        )
                    }
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // While held, the label changes to an encouragement in place of the amount text.
        Text(
            if (appui) "Continue d'appuyer…" else texte,
            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            color = Color(0xFFFFFDF6), fontSize = 17.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Summarizes a finished withdrawal: the amount taken back, the break date when the lock was
 * broken, the remaining balance, and the recalculated per-period amount when the result has one.
 */
@Composable
private fun CarteApresReprise(r: ResultatReprise, fiche: FicheObjectif, devise: Devise) {
    val c = GezeTheme.couleurs
    val objectif = fiche.objectif
    CarteDouce {
        Text(
            "C'est noté : ${formatMontant(r.montant, devise)} repris.",
            color = c.encre, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold,
        )
        if (r.casse) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The icon and the break-date text share one colour rule: the theme's `sortie`
                // colour in dark mode, and a fixed reddish brown otherwise.
                IcCadenas(Modifier.size(16.dp), if (c.sombre) c.sortie else Color(0xFF8F3F2C))
                Text(
                    "Cadenas cassé le ${jourCourt(r.jour)}",
                    color = if (c.sombre) c.sortie else Color(0xFF8F3F2C),
                    fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
        Text(
            "Ton anneau a baissé d'autant : il reste ${formatMontant(r.resteDeCote, devise)} " +
                "${TextesEpargne.apresMontantEpargne(r.resteDeCote)}. La trace reste sur la fiche.",
            color = c.encre2, fontSize = 13.5.sp, lineHeight = 19.sp,
        )
        // A zero `nouveauMontant` hides the whole recalculated-plan sentence.
        if (r.nouveauMontant != 0L) {
            Text(
                buildAnnotatedString {
                    append("Ton plan se recalcule : ")
                    // Only the amount and its rhythm are bold; the words around them stay in
                    // regular weight.
                    withStyle(SpanStyle(fontWeight = FontWeight.ExtraBold)) {
                        append("${formatMontant(r.nouveauMontant, devise)} ${TextesEpargne.parRythme(objectif.rythme)}")
                    }
                    append(" pour garder le ${TextesEpargne.jourMois(objectif.fin)}.")
                },
                color = c.encre, fontSize = 14.5.sp, lineHeight = 21.sp,
            )
        }
    }
}

/**
 * Formats the day and month, each zero-padded to two digits, with no year. For example, 5 March
 * gives "05/03".
 */
private fun jourCourt(d: LocalDate): String =
    d.day.toString().padStart(2, '0') + "/" + d.monthNumber.toString().padStart(2, '0')

/**
 * Shows the witness's name in capitals, the prepared message as a chat bubble, and the two choice
 * buttons. The note from the caller appears under them once set; it is null until the user picks a
 * button.
 */
@Composable
private fun CarteTemoin(
    nom: String,
    message: String,
    note: String?,
    surEnvoyer: () -> Unit,
    surGarder: () -> Unit,
) {
    val c = GezeTheme.couleurs
    CarteDouce {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IcBulle(Modifier.size(16.dp), c.attenue)
            Spacer(Modifier.width(8.dp))
            SectionEpargne("TON TÉMOIN · ${nom.uppercase()}")
        }
        // The bubble is right-aligned, with a sharper bottom-end corner and fixed colours, so it
        // looks the same in both themes.
        Text(
            message,
            Modifier.align(Alignment.End)
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp, bottomEnd = 4.dp, bottomStart = 12.dp))
                .background(Color(0xFFDCF8C6))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            color = Color(0xFF1C1B1F), fontSize = 14.sp, lineHeight = 21.sp,
        )
        Text(
            "Gézé l'a préparé. C'est toi qui choisis de l'envoyer.",
            color = c.attenue, fontSize = 13.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The send button takes all the width left over after the fixed-size "Pas cette fois"
            // button.
            BoutonEpargne("Ouvrir WhatsApp", modifier = Modifier.weight(1f), surClic = surEnvoyer)
            BoutonClairEpargne("Pas cette fois", surClic = surGarder)
        }
        if (note != null) {
            Text(note, color = c.attenue, fontSize = 13.sp, lineHeight = 19.sp)
        }
    }
}
