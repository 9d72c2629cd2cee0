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
import tg.milawe.geze.ui.separerMilliers
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.Illustration
import tg.milawe.geze.ui.composants.IllustrationStoryset
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * A four-step wizard. The draft belongs to the caller and is changed only through surModifier,
 * which receives a transform from the current draft to the next one. The screen itself keeps only
 * the step number and whether the date dialog is open.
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
    // Unlike etape, this is not saveable, so after a configuration change the date dialog does not
    // reopen.
    var affichageDate by remember { mutableStateOf(false) }
    // Seulement à l'arrivée sur l'écran : sans nom, on réapplique l'objet dessiné.
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition, not on later recompositions. A draft that
        // already has a non-blank name is left untouched.
        if (brouillon.nom.isBlank()) surModifier { it.avecObjet(it.dessin) }
    }
    val retour = etape > 1
    // Back handling is enabled only from step 2 onward, so the lambda can never take etape below
    // 1. On step 1 the system back is not handled here.
    retourArriere(retour, { etape -= 1 })
    // Recomputed on every recomposition for the current step. Null means the step may be left, and
    // it gates both the button and the hint above it.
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
            // Because this sits inside key(etape), rememberScrollState is recreated on each step
            // change, so a new step opens at the top instead of at the previous step's offset.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(if (etape == 4) 18.dp else 16.dp),
            ) {
                when (etape) {
                    // Étape 1 : pour quoi, et comment on le reconnaîtra.
                    1 -> {
                        Box(Modifier.fillMaxWidth().padding(top = 4.dp), contentAlignment = Alignment.Center) {
                            IllustrationStoryset(Illustration.EPARGNE, 190.dp)
                        }
                        TitreEtape("Pour quoi épargnes-tu ?")
                        ListeObjet(brouillon, photo, surModifier, surAjouterPhoto, surRetirerPhoto)
                        ChampSaisie(
                            label = "Son nom",
                            valeur = brouillon.nom,
                            surChangement = { nouveau -> surModifier { it.copy(nom = nouveau.take(40)) } },
                            suggestion = "Comme tu veux l'appeler : « Ma moto », « Terrain pour maman »…",
                        )
                    }
                    // Étape 2 : combien, et pour quand.
                    2 -> {
                        Apercu(brouillon, photo, aujourdhui, devise)
                        TitreEtape("Combien, et pour quand ?")
                        // A zero target shows as an empty field, so the user does not have to
                        // delete a 0 before typing.
                        ChampSaisie(
                            label = "Combien il te faut",
                            valeur = if (brouillon.cible == 0L) "" else brouillon.cible.toString(),
                            surChangement = { v -> surModifier { it.copy(cible = chiffres(v)) } },
                            suffixe = devise.symbole,
                            montant = true,
                            montantFin = separerMilliers,
                        )
                        ListeDuree(
                            brouillon, aujourdhui,
                            onChoix = { quand ->
                                if (quand == QuandObjectif.DATE) {
                                    // Choosing DATE only opens the calendar. The draft changes in
                                    // surChoix once a day is picked, and closing the dialog leaves
                                    // the previous choice as it was.
                                    affichageDate = true
                                } else {
                                    // Other durations pass the current date along, so a date
                                    // picked earlier is handed to avecQuand unchanged.
                                    surModifier { it.avecQuand(quand, it.date) }
                                }
                            },
                        )
                        BlocDeja(brouillon, devise, surModifier)
                    }
                    // Étape 3 : le rythme, et ce que ça représente vraiment.
                    3 -> {
                        Apercu(brouillon, photo, aujourdhui, devise)
                        TitreEtape("À quel rythme ?")
                        ListeRythme(brouillon, aujourdhui, devise, onChoix = { r -> surModifier { it.avecRythme(r) } })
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
            if (refus != null) {
                Text(
                    refus,
                    color = c.attenue,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            BoutonPrincipal(
                texte = if (etape < 4) "Continuer" else "Créer mon objectif",
                actif = refus == null,
                surClic = {
                    if (refus == null) {
                        // Steps 1 to 3 advance, and only step 4 hands off to surCreer.
                        if (etape < 4) { etape += 1 } else { surCreer() }
                    }
                },
            )
            // The permission notice appears only on the final step and only when the reminder is
            // switched on.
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
        DialogueDate(
            titre = "POUR QUAND ?",
            valeur = brouillon.date ?: plusMois(aujourdhui, 6),
            minimum = plusJours(aujourdhui, 1),
            surChoix = { d ->
                surModifier { it.avecQuand(QuandObjectif.DATE, d) }
                affichageDate = false
            },
            surFermer = { affichageDate = false },
        )
    }
}

private const val PHOTO = "photo"

private val NOMS_LISTE = mapOf(
    "moto" to "Une moto", "telephone" to "Un téléphone", "ordinateur" to "Un ordinateur",
    "etudes" to "Les études", "maison" to "Une maison", "commerce" to "Mon commerce",
    "voyage" to "Un voyage", "fete" to "Une fête",
)

private val VERT_FONCE = Color(0xFF1F5A3E)

/**
 * Index 0 is lundi, so the list runs Monday to Sunday.
 */
private val JOURS = listOf("lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche")
