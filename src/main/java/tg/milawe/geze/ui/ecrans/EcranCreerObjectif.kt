/*
 * Builds the four-step screen that turns a savings-goal draft into a new goal: what it is for, how
 * much and by when, at what pace, then the lock promise and the reminder. The draft belongs to the
 * caller, and every control here sends a transform function through surModifier; the screen then
 * redraws from whatever new draft it is given. The screen function itself keeps only the step
 * number and the date-dialog flag, and refusDeLEtape is recomputed from draft, today and step on
 * each recomposition to decide whether Continue or Create may act. Each step is assembled from the
 * private blocks below, which read the same draft and share helpers such as chiffres, court and
 * gras. MontantEpargne, PiedEpargne and Rond are public pieces built with the same theme colours.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.LocalDate
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.domain.plusMois
import tg.milawe.geze.ui.BrouillonObjectif
import tg.milawe.geze.ui.QuandObjectif
import tg.milawe.geze.ui.avecObjet
import tg.milawe.geze.ui.avecQuand
import tg.milawe.geze.ui.avecRythme
import tg.milawe.geze.ui.refusDeLEtape
import tg.milawe.geze.ui.SeparerMilliers
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.IllustrationStoryset
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import tg.milawe.geze.domain.Rythme
import tg.milawe.geze.ui.TextesEpargne
import tg.milawe.geze.ui.composants.DESSINS_OBJECTIFS
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.composants.VisageObjectif
import tg.milawe.geze.ui.composants.fondDeDessin
import androidx.compose.foundation.Canvas
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import tg.milawe.geze.ui.finDuBrouillon
import tg.milawe.geze.ui.formatMontant
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDatePickerState
import java.util.Calendar
import tg.milawe.geze.ui.composants.IcCoche
import tg.milawe.geze.ui.composants.IcPlus
import androidx.compose.foundation.border
import tg.milawe.geze.domain.Epargne
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.withStyle
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.TitrePartie
import tg.milawe.geze.ui.composants.IcCadenas
import tg.milawe.geze.ui.composants.Interrupteur
import kotlinx.datetime.DayOfWeek
import tg.milawe.geze.ui.composants.IcCloche
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import tg.milawe.geze.ui.composants.IcMoins
import tg.milawe.geze.ui.composants.teintesEpargne

/**
 * Callers must apply each transform passed to surModifier to their stored draft and hand the
 * result back, since nothing here keeps its own copy. surCreer is reached only from step 4 with no
 * refusal, and surRetour only from the header arrow at step 1. retourArriere receives whether an
 * earlier step exists and a callback that lowers the step by one; the default does nothing with
 * either.
 */
@Composable
fun EcranCreerObjectif(
    brouillon: BrouillonObjectif,
    aujourdhui: LocalDate,
    devise: Devise,
    photo: ImageBitmap?,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
    surAjouterPhoto: () -> Unit,
    surRetirerPhoto: () -> Unit,
    surCreer: () -> Unit,
    surRetour: () -> Unit,
    retourArriere: @Composable (actif: Boolean, surRetour: () -> Unit) -> Unit = { _, _ -> },
) {
    val c = GezeTheme.couleurs
    // L'étape en cours, gardée en mémoire : si le téléphone tourne l'écran, on
    // ne renvoie pas l'utilisateur tout en haut, il reprend là où il était.
    var etape by rememberSaveable { mutableIntStateOf(1) }
    // Kept with remember rather than rememberSaveable, so unlike the step it is not part of the
    // saved state that rememberSaveable restores.
    var affichageDate by remember { mutableStateOf(false) }
    // Seulement à l'arrivée sur l'écran : sans nom, on réapplique l'objet dessiné.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so recompositions do not rerun it; a draft that already has a non-blank
        // name is left untouched.
        if (brouillon.nom.isBlank()) surModifier { avecObjet(it, it.dessin) }
    }
    // True from step 2 on; the callback given with it lowers the step by one, so the system back
    // and the header arrow agree everywhere except step 1, where only the arrow calls surRetour.
    val retour = etape > 1
    retourArriere(retour, { etape -= 1 })
    // Null means the current step is complete; a string is the reason shown above the button.
    // Being recomputed from the draft on every recomposition, it clears as soon as the edit that
    // fixes the step arrives.
    val refus = refusDeLEtape(brouillon, aujourdhui, etape)

    Column(
        Modifier
            .fillMaxSize()
            .background(c.surface)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
    ) {
        // L'entête : on revient d'un pas. Le « retour » système (bouton précédent
        // du téléphone) tient le même rôle que cette flèche, étape par étape.
        Row(
            Modifier.fillMaxWidth().height(56.dp).padding(start = 6.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label handed to clicNomme follows what the click will do: leave the screen at
            // step 1, go back a step otherwise.
            val libelle = if (etape == 1) "Revenir" else "Étape d'avant"
            Box(
                Modifier
                    .size(44.dp)
                    .clip(androidx.compose.foundation.shape.CircleShape)
                    // Remonte d'une étape, ou quitte l'écran depuis la première.
                    .clicNomme(libelle, surClic = { if (etape > 1) { etape -= 1 } else { surRetour() } }),
                contentAlignment = Alignment.Center,
            ) {
                IcRetour(Modifier.size(22.dp), c.encre)
            }
            Text(
                "Nouvel objectif",
                color = c.encre,
                fontSize = 18.sp,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 6.dp),
            )
            Text("Étape $etape sur 4", color = c.attenue, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        // Les quatre marques de progression sous l'entête.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Bar i is filled when i < etape: at step 2 bars 0 and 1 use the gold colour and bars
            // 2 and 3 stay in the line colour; at step 4 all four are filled.
            for (i in 0 until 4) {
                Box(
                    Modifier
                        .weight(1f)
                        .height(5.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(if (i < etape) c.or else c.ligne),
                )
            }
        }

        // Le contenu de l'étape, qui défile s'il dépasse l'écran (clavier ouvert).
        key(etape) {
            // Inside key(etape), every step change discards the remembered state of the previous
            // step, so the scroll starts at the top and the open/closed flags of BlocDeja,
            // BlocEnvers and BlocCadenas start again from false. Step 4 gets slightly wider
            // spacing between blocks.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(if (etape == 4) 18.dp else 16.dp),
            ) {
                // Any value other than 1, 2 or 3 shows the step 4 content; etape only moves
                // through the arrow and the button, which keep it between 1 and 4.
                when (etape) {
                    // Étape 1 : pour quoi, et comment on le reconnaîtra.
                    1 -> {
                        Box(Modifier.fillMaxWidth().padding(top = 4.dp), contentAlignment = Alignment.Center) {
                            IllustrationStoryset(Illustration.EPARGNE, 190.dp)
                        }
                        TitreEtape("Pour quoi épargnes-tu ?")
                        ListeObjet(brouillon, photo, surModifier, surAjouterPhoto, surRetirerPhoto)
                        // The name is cut to 40 characters on every change, so pasting a longer
                        // text keeps only its first 40.
                        ChampSaisie(
                            etiquette = "Son nom",
                            valeur = brouillon.nom,
                            surChange = { nouveau -> surModifier { it.copy(nom = nouveau.take(40)) } },
                            aide = "Comme tu veux l'appeler : « Ma moto », « Terrain pour maman »…",
                        )
                    }
                    // Étape 2 : combien, et pour quand.
                    2 -> {
                        Apercu(brouillon, photo, aujourdhui, devise)
                        TitreEtape("Combien, et pour quand ?")
                        // A zero target shows as an empty field rather than "0". chiffres keeps
                        // only digits, so typing "12 500" stores 12500 and clearing the field
                        // stores 0; SeparerMilliers only changes how the digits are displayed.
                        ChampSaisie(
                            etiquette = "Combien il te faut",
                            valeur = if (brouillon.cible == 0L) "" else brouillon.cible.toString(),
                            surChange = { v -> surModifier { it.copy(cible = chiffres(v)) } },
                            suffixe = devise.symbole,
                            numerique = true,
                            transformation = SeparerMilliers,
                        )
                        // Choosing DATE only opens the calendar, and the draft changes when a day
                        // is confirmed there. Any other choice is applied at once, passing the
                        // draft's existing date along unchanged.
                        ListeDuree(
                            brouillon, aujourdhui,
                            onSelect = { quand ->
                                if (quand == QuandObjectif.DATE) {
                                    affichageDate = true
                                } else {
                                    surModifier { avecQuand(it, quand, it.date) }
                                }
                            },
                        )
                        BlocDeja(brouillon, devise, surModifier)
                    }
                    // Étape 3 : le rythme, et ce que ça représente vraiment.
                    3 -> {
                        Apercu(brouillon, photo, aujourdhui, devise)
                        TitreEtape("À quel rythme ?")
                        // The rhythm goes through avecRythme; the result card and the reverse
                        // block below read the updated draft on the next recomposition.
                        ListeRythme(brouillon, aujourdhui, devise, surChoix = { r -> surModifier { avecRythme(it, r) } })
                        CarteResultat(brouillon, aujourdhui, devise)
                        BlocEnvers(brouillon, devise, surModifier)
                    }
                    // Étape 4 : la promesse, et le rappel.
                    else -> {
                        Apercu(brouillon, photo, aujourdhui, devise)
                        TitreEtape("Ta promesse et ton rappel")
                        BlocCadenas(brouillon, aujourdhui, surModifier)
                        BlocRappel(brouillon, aujourdhui, surModifier)
                    }
                }
            }
        }

        // En bas : ce qui reste à faire, et le bouton qui continue ou crée.
        BasDePage {
            // The refusal text sits right above the button, which stays disabled while it is
            // shown.
            if (refus != null) {
                Text(
                    refus,
                    color = c.attenue,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The button is disabled while refus is non-null, and the click checks refus again
            // before acting; at step 4 it calls surCreer instead of raising the step.
            BoutonPrincipal(
                texte = if (etape < 4) "Continuer" else "Créer mon objectif",
                actif = refus == null,
                surClic = {
                    if (refus == null) {
                        if (etape < 4) { etape += 1 } else { surCreer() }
                    }
                },
            )
            // Shown only on the last step and only while the reminder switch is on.
            if (etape == 4 && brouillon.rappel) {
                Text(
                    "Ensuite, Gézé te demandera d'autoriser ses rappels — une seule fois.",
                    color = c.attenue,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // Le calendrier pour choisir une date précise, à partir de demain seulement.
    if (affichageDate) {
        // The calendar opens on the draft's date, or six months after today when none is set, and
        // refuses days before tomorrow. Confirming applies DATE and the chosen day in one
        // transform and then closes; dismissing closes without touching the draft.
        DialogueDate(
            titre = "POUR QUAND ?",
            dateInitiale = brouillon.date ?: plusMois(aujourdhui, 6),
            min = plusJours(aujourdhui, 1),
            surValider = { d ->
                surModifier { avecQuand(it, QuandObjectif.DATE, d) }
                affichageDate = false
            },
            surFermer = { affichageDate = false },
        )
    }
}

/**
 * The same key string that ListeObjet uses for the photo option.
 */
private const val PHOTO = "photo"

/**
 * Display labels for drawing keys; in ListeObjet a key missing from this map is shown as the raw
 * key itself.
 */
private val NOMS_LISTE = mapOf(
    "moto" to "Une moto", "telephone" to "Un téléphone", "ordinateur" to "Un ordinateur",
    "etudes" to "Les études", "maison" to "Une maison", "commerce" to "Mon commerce",
    "voyage" to "Un voyage", "fete" to "Une fête",
)

/**
 * Background of the confirmation card that BlocDeja shows once an amount already saved is entered.
 */
private val VERT_FONCE = Color(0xFF1F5A3E)

/**
 * Weekday names indexed by DayOfWeek.ordinal, which starts at Monday: MONDAY.ordinal is 0 and
 * gives lundi, SUNDAY.ordinal is 6 and gives dimanche.
 */
private val JOURS = listOf("lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche")

/**
 * Thin accessors over the step state, for the plain functions below that receive the state object
 * instead of a delegated var.
 */
private fun lireEtape(etape: MutableIntState): Int = etape.intValue

private fun setEtape(etape: MutableIntState, valeur: Int) {
    etape.intValue = valeur
}

/**
 * Same pattern for the flag that shows the calendar dialog.
 */
private fun calendrierOuvert(calendrier: MutableState<Boolean>): Boolean = calendrier.value

private fun setCalendrierOuvert(calendrier: MutableState<Boolean>, ouvert: Boolean) {
    calendrier.value = ouvert
}

/** Retour : à la première étape on quitte l'écran, sinon on recule d'une étape. */
private fun surRetour(quitter: () -> Unit, etape: MutableIntState) {
    // Step 1 is the floor: from there this path calls quitter and never lowers the step to 0.
    if (lireEtape(etape) == 1) {
        quitter()
    } else {
        setEtape(etape, lireEtape(etape) - 1)
    }
}

/** Le choix «date» ouvre le calendrier ; les autres choix s'appliquent tout de suite au brouillon. */
private fun surChoisirQuand(
    changer: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
    calendrier: MutableState<Boolean>,
    q: QuandObjectif,
) {
    // avecQuand is called here with the draft and the choice only, without passing a date as the
    // screen's own handler does.
    if (q == QuandObjectif.DATE) {
        setCalendrierOuvert(calendrier, true)
    } else {
        changer { avecQuand(it, q) }
    }
}

/** Suivant : rien ne bouge tant qu'il y a une erreur ; après la dernière étape on termine. */
private fun surSuivant(erreur: String?, terminer: () -> Unit, etape: MutableIntState) {
    // From step 3 with erreur null the step becomes 4; from step 4 terminer runs and the step
    // stays at 4. With any error text nothing changes at all.
    if (erreur == null) {
        if (lireEtape(etape) < 4) {
            setEtape(etape, lireEtape(etape) + 1)
        } else {
            terminer()
        }
    }
}

/**
 * Large serif heading shared by all four steps.
 */
@Composable
private fun TitreEtape(texte: String) {
    Text(
        text = texte,
        color = GezeTheme.couleurs.encre,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
        lineHeight = 30.sp,
    )
}

/** Cercle sur fond de dessin, avec l'illustration ou la photo au milieu. */
@Composable
private fun RondObjet(clé: String, photo: ImageBitmap?, taille: Dp) {
    // The clip makes both the tinted background and the face round, so a photo at full size is
    // cropped to a circle, while a drawing is drawn at 72 % of the circle: a 40 dp circle draws it
    // at 28.8 dp.
    Box(
        modifier = Modifier
            .size(taille)
            .clip(CircleShape)
            .background(fondDeDessin()),
        contentAlignment = Alignment.Center,
    ) {
        VisageObjectif(
            dessin = clé,
            photo = photo,
            tailleDessin = taille * 0.72f,
            taillePhoto = taille,
        )
    }
}

/**
 * Drawing picker for step 1; a photo, when present, wins over the draft's drawing both in what is
 * shown as chosen and in the face drawn for the photo entry.
 */
@Composable
private fun ListeObjet(
    brouillon: BrouillonObjectif,
    photo: ImageBitmap?,
    changer: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
    ouvrirGalerie: () -> Unit,
    oublierPhoto: () -> Unit,
) {
    // Each drawing key becomes an option labelled through NOMS_LISTE, and the photo entry is
    // always appended last; its subtitle says whether a photo is already set.
    val options = DESSINS_OBJECTIFS.map { OptionDeroulante(it, NOMS_LISTE[it] ?: it) } +
        OptionDeroulante(
            valeur = "photo",
            libelle = "Autre chose",
            sous = if (photo == null) "Ajoute ta photo" else "Ta photo",
        )
    // While a photo exists the chosen key is "photo" whatever brouillon.dessin holds, so the list
    // marks "Autre chose" as selected.
    val cléChoisie = if (photo != null) "photo" else brouillon.dessin
    ListeDeroulante(
        options = options,
        choisie = cléChoisie,
        surChoisir = { clé ->
            if (clé == "photo") {
                // Picking the photo entry only asks for the gallery; the selection moves to it
                // once the caller supplies a bitmap, since cléChoisie follows photo.
                ouvrirGalerie()
            } else {
                // Un dessin enlève la photo.
                if (photo != null) oublierPhoto()
                // The photo is dropped first; otherwise the list would keep showing the photo
                // entry as chosen even after the drawing changes in the draft.
                changer { avecObjet(it, clé) }
            }
        },
        etiquette = "Pour quoi ?",
        dessin = { clé ->
            RondObjet(
                clé = if (clé == "photo") brouillon.dessin else clé,
                photo = if (clé == "photo") photo else null,
                taille = 40.dp,
            )
        },
    )
}

/** Ne garde que les chiffres (9 au plus) ; 0 si aucun nombre n'en sort. */
private fun chiffres(v: String): Long = v.filter { it.isDigit() }.take(9).toLongOrNull() ?: 0L

/** Rythme en forme courte : la quinzaine devient «le 1er et le 15». */
private fun court(r: Rythme): String = if (r == Rythme.QUINZAINE) "le 1er et le 15" else TextesEpargne.parRythme(r)

/**
 * Summary card at the top of steps 2 to 4, built only from the draft: the face, the name or "Mon
 * objectif" when it is blank after trimming, the target amount even when it is 0, and the end date
 * when there is one.
 */
@Composable
private fun Apercu(
    objectif: BrouillonObjectif,
    bitmap: ImageBitmap?,
    aujourdhui: LocalDate,
    devise: Devise,
) {
    val c = GezeTheme.couleurs
    // A null end, as when no date can be derived yet, leaves out the date line.
    val fin = finDuBrouillon(objectif, aujourdhui)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(c.fond2)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Le cadre pointillé autour de l'objet
        Box(Modifier.size(60.dp), contentAlignment = Alignment.Center) {
            // Read into a plain local so the draw block below uses a ready colour value.
            val ligne = c.ligne
            Canvas(Modifier.size(60.dp)) {
                // The radius is half the box minus half the stroke: (60 − 5) / 2 = 27.5 dp, so the
                // 5 dp stroke spans 25 to 30 dp and stays inside the 60 dp box. Dashes alternate 3
                // dp drawn and 5 dp gap.
                drawCircle(
                    color = ligne,
                    radius = (size.minDimension - 5.dp.toPx()) / 2f,
                    style = Stroke(
                        width = 5.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(3.dp.toPx(), 5.dp.toPx()),
                        ),
                    ),
                )
            }
            // The 44 dp face reaches 22 dp from the centre, leaving a 3 dp gap inside the ring's
            // inner edge at 25 dp.
            RondObjet(clé = objectif.dessin, photo = bitmap, taille = 44.dp)
        }

        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = objectif.nom.trim().ifEmpty { "Mon objectif" },
                color = c.encre,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                lineHeight = 22.sp,
            )
            Text(
                formatMontant(objectif.cible, devise),
                color = c.encre2,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
            if (fin != null) {
                Text(
                    "avant le ${TextesEpargne.jourMoisAnnee(fin)}",
                    color = c.attenue,
                    fontSize = 12.5.sp,
                )
            }
        }
    }
}

/**
 * Each QuandObjectif entry gets a subtitle with the date it stands for. DATE shows the chosen
 * date, or an example 18 months after today when none is set; every other entry shows
 * quand.fin(aujourdhui, null), and the !! requires that result to be non-null for those entries.
 */
@Composable
private fun ListeDuree(
    objectif: BrouillonObjectif,
    aujourdhui: LocalDate,
    onSelect: (QuandObjectif) -> Unit,
) {
    ListeDeroulante(
        etiquette = "Pour quand ?",
        options = QuandObjectif.entries.map { quand ->
            val sous = if (quand == QuandObjectif.DATE) {
                objectif.date?.let { "Le ${TextesEpargne.jourMoisAnnee(it)}" }
                    ?: "Par exemple le ${TextesEpargne.jourMoisAnnee(aujourdhui.plusMois(18))}"
            } else {
                "Avant le ${TextesEpargne.jourMoisAnnee(quand.fin(aujourdhui, null)!!)}"
            }
            OptionDeroulante(quand, quand.libelle, sous)
        },
        choisie = objectif.quand,
        surChoisir = onSelect,
    )
}

/** Nombre de mois (date cible) entre [nowMs] et [cibleMs], au moins 1. */
private fun moisJusquaDate(cibleMs: Long, nowMs: Long): Int {
    // Both instants are read in the device's default time zone.
    val debut = Calendar.getInstance().apply { timeInMillis = nowMs }
    val fin = Calendar.getInstance().apply { timeInMillis = cibleMs }
    // Only the year and month fields count and days are ignored: 31 January to 1 February gives 1,
    // and 1 January to 31 January gives 0. A result of 0, or a negative one for a target in the
    // past, is raised to 1.
    val mois = (fin.get(Calendar.YEAR) - debut.get(Calendar.YEAR)) * 12 +
        (fin.get(Calendar.MONTH) - debut.get(Calendar.MONTH))
    return mois.coerceAtLeast(1)
}

/** Jour du mois de la première échéance d'épargne (0 si le mode n'est ni hebdo ni mensuel). */
private val joursFrDays = listOf(
    DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
    DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY,
)

/**
 * joursFrDays lists days from Sunday so that index + 1 matches java.util.Calendar's DAY_OF_WEEK
 * numbering, SUNDAY = 1 to SATURDAY = 7. For "mensuel" the given day of month is returned as is,
 * and any other mode gives 0.
 */
private fun dateEcheance(
    mode: String,
    semaine: DayOfWeek,
    jourMois: Int,
    heure: Int,
    minute: Int,
): Int = when (mode) {
    "hebdo" -> {
        // Starts from the current moment in the default time zone.
        val c = Calendar.getInstance()
        // Steps forward one day at a time until the weekday matches; today itself counts, so at
        // most six steps. On a Wednesday the 10th, FRIDAY sits at index 5, target 6 is
        // Calendar.FRIDAY, and the loop stops on the 12th and returns 12; past the end of a month
        // Calendar rolls over and a small day number of the next month comes back.
        while (c.get(Calendar.DAY_OF_WEEK) != joursFrDays.indexOf(semaine) + 1) {
            c.add(Calendar.DAY_OF_YEAR, 1)
        }
        c.get(Calendar.DAY_OF_MONTH)
    }
    "mensuel" -> jourMois
    else -> 0
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatePickerDialogCompose(
    epochJour: Long,
    onChoix: (Long) -> Unit,
    onFermer: () -> Unit,
) {
    // Epoch day times 86,400,000 ms is midnight UTC of that day, the form the Material 3 picker
    // state works in: epoch day 2 becomes 172,800,000.
    val etat = rememberDatePickerState(initialSelectedDateMillis = epochJour * 86_400_000L)
    DatePickerDialog(
        onDismissRequest = onFermer,
        confirmButton = {
            Text(
                text = "OK",
                color = GezeTheme.couleurs.entree,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable {
                    // Dividing back gives the epoch day; with no day selected the click returns
                    // early, so onChoix is not called and nothing is reported.
                    onChoix((etat.selectedDateMillis ?: return@clickable) / 86_400_000L)
                }.padding(12.dp),
            )
        },
        dismissButton = {
            Text(
                text = "Annuler",
                color = GezeTheme.couleurs.encre2,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { onFermer() }.padding(12.dp),
            )
        },
    ) {
        DatePicker(state = etat)
    }
}

/**
 * Shows a dashed invite until the user taps it or the draft already holds an amount; after that
 * the field stays, and a green card confirms the amount and what remains.
 */
@Composable
private fun BlocDeja(
    objectif: BrouillonObjectif,
    devise: Devise,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    var ouvert by rememberSaveable { mutableStateOf(false) }
    // A positive deja keeps the field visible even when ouvert is false, as after coming back to
    // step 2, since the step key resets ouvert.
    if (!ouvert && objectif.deja == 0L) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .bordPointille(couleurs.ligne, 14.dp)
                .clip(RoundedCornerShape(14.dp))
                .clicNomme("J'ai déjà épargné une partie") { ouvert = true }
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IcPlus(Modifier.size(18.dp), couleur = couleurs.encre2)
            Text(
                text = "J'ai déjà épargné une partie",
                color = couleurs.encre2,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    } else {
        ChampSaisie(
            etiquette = "J'ai déjà épargné",
            valeur = if (objectif.deja == 0L) "" else objectif.deja.toString(),
            surChange = { v -> surModifier { it.copy(deja = chiffres(v)) } },
            suffixe = devise.symbole,
            numerique = true,
            aide = "Ce que tu as déjà épargné pour cet objectif.",
            transformation = SeparerMilliers,
        )
    }
    // The card appears only for a positive amount, so clearing the field back to 0 hides it again.
    if (objectif.deja > 0L) {
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(VERT_FONCE)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) { IcCoche(Modifier.size(18.dp), couleur = Color(0xFFF3FBF6)) }
            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(
                    "${formatMontant(objectif.deja, devise)} déjà épargnés",
                    color = Color(0xFFF3FBF6), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                )
                // Remaining is the target minus what is already saved, floored at 0: 100 000 and
                // 30 000 give 70 000, while 30 000 saved against a 20 000 target gives 0 rather
                // than a negative amount.
                Text(
                    "Il reste ${formatMontant((objectif.cible - objectif.deja).coerceAtLeast(0), devise)} à épargner.",
                    color = Color(0xFFCFE8D8), fontSize = 13.5.sp,
                )
            }
        }
    }
}

@Composable
private fun ListeRythme(
    objectif: BrouillonObjectif,
    date: LocalDate,
    devise: Devise,
    surChoix: (Rythme) -> Unit,
) {
    // Arrival comes from the chosen "when" and, for DATE, from the draft's date; null means no end
    // is known yet.
    val arrivee = objectif.quand.fin(date, objectif.date)
    // What still has to be saved; quatrePlans is only asked when this is positive and an arrival
    // exists.
    val reste = objectif.cible - objectif.deja
    val plans = if (arrivee != null && reste > 0L) {
        Epargne.quatrePlans(reste, date, arrivee)
    } else {
        emptyList()
    }
    // In reverse mode, or when no plan could be computed, the options carry rhythm names only;
    // otherwise each plan's amount, short rhythm and number of payments.
    val options = if (objectif.planALEnvers || plans.isEmpty()) {
        // Sans plans calculés, chaque rythme est proposé avec son seul libellé court.
        Rythme.entries.map { r -> OptionDeroulante(r, TextesEpargne.nomRythme(r), court(r)) }
    } else {
        // One option per plan returned by quatrePlans, keyed by that plan's rhythm, so the list
        // holds as many entries as plans come back.
        plans.map { p ->
            OptionDeroulante(
                valeur = p.rythme,
                libelle = TextesEpargne.nomRythme(p.rythme),
                sous =
                    "${formatMontant(p.montant, devise)} ${court(p.rythme)} · " +
                        TextesEpargne.fois(p.rythme, p.versements),
            )
        }
    }
    ListeDeroulante(
        options = options,
        choisie = objectif.rythme,
        surChoisir = surChoix,
        invite = "À quel rythme ?",
    )
}

/** Le fond foncé de la carte de résultat, selon que le thème est sombre ou clair. */
@Composable
private fun fondFonce(): Color =
    if (GezeTheme.couleurs.sombre) Color(0xFF2E281F) else Color(0xFF241D12)

/**
 * Draws nothing at all when its inputs give no result: each ?: return leaves the composable before
 * any layout is emitted.
 */
@Composable
private fun CarteResultat(
    objectif: BrouillonObjectif,
    date: LocalDate,
    devise: Devise,
) {
    val couleurs = GezeTheme.couleurs
    val reste = objectif.cible - objectif.deja
    // jour is the headline date, montant the line under it and detail the small print.
    val (jour, montant, detail) =
        if (objectif.planALEnvers) {
            // Reverse mode: from the remaining amount, the rhythm, today and the amount per
            // payment, aLEnvers gives the arrival date and the number of payments; a null result
            // hides the card.
            val arrivee = Epargne.aLEnvers(reste, objectif.rythme, date, objectif.envers) ?: return
            Triple(
                arrivee.date,
                "en ${TextesEpargne.fois(objectif.rythme, arrivee.versements)}",
                "à ${formatMontant(objectif.envers, devise)} ${court(objectif.rythme)} : " +
                    "le dernier versement tombe ce jour-là.",
            )
        } else {
            // Date mode needs both an end date and a plan for the remaining amount; the plan
            // supplies the per-payment amount, the number of payments, the last payment and the
            // day it lands.
            val arrivee = objectif.quand.fin(date, objectif.date) ?: return
            val plan = Epargne.plan(reste, objectif.rythme, date, arrivee) ?: return
            Triple(
                arrivee,
                "${formatMontant(plan.montant, devise)} ${court(objectif.rythme)}",
                "${TextesEpargne.fois(objectif.rythme, plan.versements)} · le dernier, " +
                    "${formatMontant(plan.dernier, devise)}, le ${TextesEpargne.jourMoisAnnee(plan.arrivee)}.",
            )
        }
    // The border is translucent gold only in the dark theme and transparent in the light one.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(fondFonce())
                .border(
                    1.dp,
                    if (couleurs.sombre) Color(0x59D8B45E) else Color.Transparent,
                    RoundedCornerShape(20.dp),
                )
                .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "TU Y SERAS LE",
            color = Color(0xFFD8B45E),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.4.sp,
        )
        Text(
            text = TextesEpargne.jourMoisAnnee(jour),
            color = Color(0xFFF6F0E2),
            fontSize = 28.sp,
            fontFamily = FontFamily.Serif,
            fontWeight = FontWeight.Bold,
            lineHeight = 34.sp,
        )
        Text(
            text = montant,
            color = Color(0xFFE9CF8E),
            fontSize = 16.5.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
        Text(
            text = detail,
            color = Color(0xFFCFC4AB),
            fontSize = 13.sp,
            lineHeight = 18.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

/** Bouton rond « i » qui ouvre l'explication — trait fin, sans fond plein. */
@Composable
private fun BoutonInfo(libelle: String, ouvert: Boolean, surBascule: () -> Unit) {
    // The 44 dp outer box is the touch area and the visible ring is only 24 dp; while the
    // explanation is open the label becomes "Refermer l'explication" whatever libelle was passed.
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = Modifier.size(44.dp)
            .clip(CircleShape)
            .clicNomme(
                libelle = if (ouvert) "Refermer l'explication" else libelle,
                surClic = surBascule,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier.size(24.dp)
                .clip(CircleShape)
                .border(1.6.dp, couleurs.or, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "i",
                color = couleurs.or,
                fontSize = 14.sp,
                fontFamily = FontFamily.Serif,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Bulle d'explication avec un filet doré à gauche. */
@Composable
private fun Bulle(phrases: Array<AnnotatedString>) {
    val couleurs = GezeTheme.couleurs
    // drawBehind paints a 3 dp gold bar down the full left height before the content, inside the
    // rounded clip so the bar's corners follow the card.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(couleurs.fond2)
            .drawBehind { drawRect(color = couleurs.or, size = Size(3.dp.toPx(), size.height)) }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        for (phrase in phrases) {
            Text(
                text = phrase,
                color = couleurs.encre2,
                fontSize = 13.5.sp,
                lineHeight = 19.sp,
            )
        }
    }
}

/**
 * Met en gras le texte entre paires de marqueurs `**…**`.
 */
private fun gras(texte: String) = buildAnnotatedString {
    // Splitting on the marker puts marked text at odd indices: "a **b** c" gives "a ", "b", " c"
    // and only "b" is bold. The markers themselves are dropped, and a single unpaired marker makes
    // everything after it bold.
    texte.split("**").forEachIndexed { i, morceau ->
        if (i % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(morceau) }
        else append(morceau)
    }
}

/**
 * Switches the draft between date mode and reverse mode through planALEnvers, and in reverse mode
 * edits envers, the per-payment amount that CarteResultat reads.
 */
@Composable
private fun BlocEnvers(
    objectif: BrouillonObjectif,
    devise: Devise,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    // Only shows or hides the bubble; it is not part of the draft.
    var explique by rememberSaveable { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TitrePartie("OU À L'ENVERS") {
            BoutonInfo("Expliquer « à l'envers »", explique) { explique = !explique }
        }
        if (explique) {
            Bulle(arrayOf(
                gras("D'habitude, tu choisis la date et Gézé calcule combien épargner."),
                gras("**À l'envers**, c'est toi qui dis combien tu peux épargner à chaque fois — et Gézé trouve la date où tu y seras."),
            ))
        }

        if (!objectif.planALEnvers) {
            // Un bouton fait entrer dans le mode à l'envers.
            BoutonClair("Je dis combien je peux épargner") {
                // Only the flag changes; an earlier envers value stays in the draft and reappears
                // in the field.
                surModifier { it.copy(planALEnvers = true) }
            }
        } else {
            // The label names the current rhythm in short form, such as "le 1er et le 15" for
            // QUINZAINE.
            ChampSaisie(
                etiquette = "Je peux épargner, ${court(objectif.rythme)} :",
                valeur = if (objectif.envers == 0L) "" else objectif.envers.toString(),
                surChange = { v ->
                    surModifier {
                        // Digits only, at most nine, with an empty field stored as 0.
                        it.copy(envers = chiffres(v))
                    }
                },
                suffixe = devise.symbole,
                numerique = true,
                transformation = SeparerMilliers,
            )
            // Issue secondaire : retour au parcours « je dis une date ».
            Box(
                modifier = Modifier
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .clicNomme("Revenir à ma date") {
                        // Leaving reverse mode also keeps envers as it was.
                        surModifier { it.copy(planALEnvers = false) }
                    }
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    "Revenir à ma date",
                    color = couleurs.encre2,
                    fontSize = 14.5.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

// Bloc du cadenas : la promesse de ne rien reprendre avant la date de fin, l'interrupteur qui la pose,
// et l'explication qui se déplie sous le bouton info.
@Composable
private fun BlocCadenas(
    b: BrouillonObjectif,
    aujourdhui: LocalDate,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    // The promise text uses the same end date as the preview card, through finDuBrouillon.
    val couleurs = GezeTheme.couleurs
    var expliquer by rememberSaveable { mutableStateOf(false) }
    val fin = finDuBrouillon(b, aujourdhui)
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TitrePartie("LE CADENAS") {
            BoutonInfo("Expliquer le cadenas", expliquer, { expliquer = !expliquer })
        }
        // The row is tinted with the choisi colour while the lock is on and transparent otherwise.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(if (b.cadenas) couleurs.choisi else Color.Transparent)
                .border(1.5.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(Color(0xFFEFE7D3)),
                contentAlignment = Alignment.Center,
            ) {
                IcCadenas(Modifier.size(18.dp), Color(0xFF3A3226))
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Sans date de fin connue, la promesse porte sur le « jour J ».
                val jour = fin?.let { TextesEpargne.jourMoisAnnee(it) } ?: "jour J"
                Text(
                    "Je promets de ne rien reprendre avant le $jour",
                    color = couleurs.encre,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
                Text(
                    "C'est toi qui choisis. Rien n'est bloqu\u00e9.",
                    color = if (b.cadenas) couleurs.encre2 else couleurs.attenue,
                    fontSize = 12.5.sp,
                    lineHeight = 17.sp,
                )
            }
            // The switch writes its new state straight into the draft's cadenas flag.
            Interrupteur(b.cadenas, "Poser le cadenas") { actif ->
                surModifier { it.copy(cadenas = actif) }
            }
        }
        if (expliquer) {
            Bulle(
                arrayOf(
                    gras("Ton argent reste \u00e0 toi : G\u00e9z\u00e9 ne le garde pas et ne bloque rien. Le cadenas est une **promesse que tu te fais**."),
                    gras("Si tu reprends quand m\u00eame avant la date, G\u00e9z\u00e9 te demande de garder le doigt appuy\u00e9 2 secondes, pour \u00eatre s\u00fbr que c'est voulu \u2014 et ta **s\u00e9rie** (les versements tenus d'affil\u00e9e) repart \u00e0 z\u00e9ro."),
                )
            )
        }
    }
}

@Composable
private fun BlocRappel(
    objectif: BrouillonObjectif,
    aujourdhui: LocalDate,
    surModifier: ((BrouillonObjectif) -> BrouillonObjectif) -> Unit,
) {
    val c = GezeTheme.couleurs
    // With no day chosen yet, the weekly reminder uses today's weekday.
    val jourCourant = objectif.rappelJour ?: aujourdhui.dayOfWeek
    // The when covers each Rythme without an else, so another rhythm would not compile until it
    // gets a label. For MOIS today's day is used: on the 1st it reads "1er", on the 23rd "23".
    val quand = when (objectif.rythme) {
        Rythme.SEMAINE -> "Chaque ${JOURS[jourCourant.ordinal]}"
        Rythme.JOUR -> "Chaque jour"
        Rythme.QUINZAINE -> "Le 1er et le 15 du mois"
        Rythme.MOIS -> "Le ${if (aujourdhui.day == 1) "1er" else aujourdhui.day} de chaque mois"
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TitrePartie(texte = "LE RAPPEL") {
            Interrupteur(
                actif = objectif.rappel,
                libelle = "Me le rappeler",
                surBasculer = { actif -> surModifier { it.copy(rappel = actif) } },
            )
        }
        if (!objectif.rappel) {
            Text("Pas de rappel : tu notes quand tu veux.", color = c.attenue, fontSize = 13.5.sp)
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only the weekly rhythm lets the user pick a day, and that pick goes into
                // rappelJour.
                if (objectif.rythme == Rythme.SEMAINE) {
                    ListeDeroulante(
                        invite = "Quel jour ?",
                        options = DayOfWeek.entries.map {
                            OptionDeroulante(it, "Le ${JOURS[it.ordinal]}")
                        },
                        choisie = jourCourant,
                        surChoisir = { jour -> surModifier { it.copy(rappelJour = jour) } },
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // Le jour découle du rythme : il est affiché, pas choisi.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Quand ?", color = c.encre2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 56.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(c.fond2)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            Text(
                                quand,
                                color = c.encre2,
                                fontSize = 14.5.sp,
                                fontWeight = FontWeight.SemiBold,
                                lineHeight = 19.sp,
                            )
                        }
                    }
                }
                // Hours come from Epargne.HEURES_RAPPEL, and the chosen value is stored as is in
                // rappelHeure.
                ListeDeroulante(
                    invite = "À quelle heure ?",
                    options = Epargne.HEURES_RAPPEL.map {
                        OptionDeroulante(it, "À $it h")
                    },
                    choisie = objectif.rappelHeure,
                    surChoisir = { heure -> surModifier { it.copy(rappelHeure = heure) } },
                    modifier = Modifier.weight(1f),
                )
            }
            // Aperçu de la notification de rappel.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(c.fond2)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF241D12)),
                    contentAlignment = Alignment.Center,
                ) { IcCloche(Modifier.size(18.dp), Color(0xFFD8B45E)) }
                Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    // The preview line reuses quand and the chosen hour, so it follows every edit
                    // above.
                    Text(
                        "Gézé · $quand, à ${objectif.rappelHeure} h",
                        color = c.attenue,
                        fontSize = 12.sp,
                    )
                    // Title from TextesEpargne.titreRappel with the trimmed name, or "Mon
                    // objectif" when blank, then a final period.
                    Text(
                        TextesEpargne.titreRappel(objectif.nom.trim().ifEmpty { "Mon objectif" }) + ".",
                        color = c.encre,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Text(
                "Sans jamais de reproche. Aucun montant sur l'écran verrouillé.",
                color = c.attenue,
                fontSize = 12.5.sp,
                lineHeight = 17.sp,
            )
        }
    }
}

/**
 * Champ de montant épargné, encadré de deux boutons qui retirent ou ajoutent [pas]
 * (sans descendre sous zéro).
 */
@Composable
fun MontantEpargne(valeur: Long, pas: Long, taille: Int, devise: Devise, surValeur: (Long) -> Unit) {
    val couleurs = GezeTheme.couleurs
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, couleurs.ligne, RoundedCornerShape(16.dp))
            .background(couleurs.surface)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Minus never goes below 0: 500 with a step of 1 000 becomes 0.
        BoutonPas("${formatMontant(pas, devise)} de moins", moins = true) {
            surValeur((valeur - pas).coerceAtLeast(0))
        }
        // Zero shows as empty so the placeholder can appear; typing keeps up to twelve digits,
        // more than the nine that chiffres allows. remember(devise) rebuilds the display
        // transformation only when the currency changes, and "tnum" gives digits equal widths so
        // the centred number does not shift as it changes.
        BasicTextField(
            value = if (valeur == 0L) "" else valeur.toString(),
            onValueChange = { texte ->
                // On ne garde que les chiffres, au plus douze.
                surValeur(texte.filter { it.isDigit() }.take(12).toLongOrNull() ?: 0)
            },
            singleLine = true,
            textStyle = TextStyle(
                color = couleurs.encre,
                fontSize = taille.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFeatureSettings = "tnum",
                textAlign = TextAlign.Center,
            ),
            cursorBrush = SolidColor(couleurs.encre),
            visualTransformation = remember(devise) { MilliersEtDevise(devise.symbole) },
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 6.dp),
            decorationBox = { champ ->
                Box(contentAlignment = Alignment.Center) {
                    // Drawn under the field in the same Box and only while the value is 0; the
                    // field is then empty, so just "0", a narrow no-break space and the symbol are
                    // seen.
                    if (valeur == 0L) {
                        Text(
                            text = "0\u202F${devise.symbole}",
                            color = couleurs.attenue.copy(alpha = 0.5f),
                            fontSize = taille.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    champ()
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
        )
        BoutonPas("${formatMontant(pas, devise)} de plus", moins = false) {
            // No upper bound here, unlike typing, which stops at twelve digits.
            surValeur(valeur + pas)
        }
    }
}

/** Bouton carré « plus » ou « moins », annoncé par son libellé. */
@Composable
private fun BoutonPas(libelle: String, moins: Boolean, surClic: () -> Unit) {
    // 48 dp square; clicNomme receives the label the caller builds from the step amount.
    val couleurs = GezeTheme.couleurs
    Box(
        modifier = Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(couleurs.fond2)
            .clicNomme(libelle) { surClic() },
        contentAlignment = Alignment.Center
    ) {
        if (moins) IcMoins(Modifier.size(20.dp), couleurs.encre)
        else IcPlus(Modifier.size(20.dp), couleurs.encre)
    }
}

/**
 * Pied de l'écran : un filet, puis le message de refus éventuel au-dessus du bouton.
 */
@Composable
fun PiedEpargne(refus: String?, bouton: @Composable () -> Unit) {
    // A 1 dp line in the line colour separates the footer from the content above; the refusal,
    // when non-null, sits 8 dp above whatever button the caller passes.
    val couleurs = GezeTheme.couleurs
    Column(Modifier.fillMaxWidth().background(couleurs.fond)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(couleurs.ligne))
        Column(
            Modifier
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 18.dp)
        ) {
            if (refus != null) {
                Text(
                    refus, fontSize = 13.sp, color = couleurs.attenue,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
                )
            }
            bouton()
        }
    }
}

/** Un rond, rempli quand il est choisi. */
@Composable
fun Rond(choisi: Boolean, modifier: Modifier = Modifier) {
    // When chosen, border and fill both use orTexte, giving a solid disc; otherwise a ring in the
    // line colour on the surface colour.
    val couleurs = GezeTheme.couleurs
    val epargne = teintesEpargne()
    Box(
        modifier = modifier.size(20.dp)
            .clip(CircleShape)
            .border(2.dp, if (choisi) epargne.orTexte else couleurs.ligne, CircleShape)
            .background(if (choisi) epargne.orTexte else couleurs.surface)
    )
}
