package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.SensDette
import tg.milawe.geze.domain.aujourdHui
import tg.milawe.geze.domain.plusJours
import tg.milawe.geze.ui.DetailDetteEtat
import tg.milawe.geze.ui.libelleDateCourt
import tg.milawe.geze.ui.libelleJourEnLettres
import tg.milawe.geze.ui.versDateLocale
import tg.milawe.geze.ui.composants.BasDePage
import tg.milawe.geze.ui.composants.BoutonPrincipal
import tg.milawe.geze.ui.composants.ChampSaisie
import tg.milawe.geze.ui.composants.DialogueDate
import tg.milawe.geze.ui.composants.EnteteRetour
import tg.milawe.geze.ui.composants.GrandSelecteur
import tg.milawe.geze.ui.composants.Interrupteur
import tg.milawe.geze.ui.composants.ListeDeroulante
import tg.milawe.geze.ui.composants.OptionDeroulante
import tg.milawe.geze.ui.theme.GezeTheme

/** Page de correction d'une dette existante. */
@Composable
private fun PageCorriger(
    etat: DetailDetteEtat,
    personnes: List<Personne>,
    onAnnuler: () -> Unit,
    onEnregistrer: (montant: Long, sens: SensDette, personneId: String?, motif: String?, echeance: LocalDate?, rappels: Set<Int>) -> Unit
) {
    val couleurs = GezeTheme.couleurs
    val d = etat.ligne.dette
    // These fields are initialised once from etat, with no keys. A later change to etat does not
    // reset what the user has typed.
    var montant by remember { mutableStateOf(d.montantInitial.toString()) }
    var sens by remember { mutableStateOf(d.sens) }
    var personneId by remember { mutableStateOf(d.personneId) }
    var motif by remember { mutableStateOf(d.motif ?: "") }
    // L'échéance déjà choisie, en date calendaire.
    var echeance by remember { mutableStateOf(d.echeanceMillis?.versDateLocale()) }
    var rappels by remember { mutableStateOf(d.rappels) }
    var chooserDate by remember { mutableStateOf(false) }

    // The input holds only digits, at most 9 of them, so it always fits in a Long. An empty field
    // gives 0, which disables saving.
    val montantVal = montant.toLongOrNull() ?: 0L
    // Remembered so the shortcut dates stay fixed while this page is open, even across
    // recompositions.
    val aujourdhui = remember { aujourdHui() }
    val raccourcis = mapOf(
        Echeance.SEMAINE to aujourdhui.plusJours(7),
        Echeance.DEUX_SEMAINES to aujourdhui.plusJours(14),
        Echeance.MOIS to aujourdhui.plus(1, DateTimeUnit.MONTH)
    )
    // A null due date shows as AUCUNE. A date equal to one of today's shortcuts shows as that
    // shortcut, for example exactly 14 days ahead shows as DEUX_SEMAINES. Any other date shows as
    // DATE. Shortcuts are counted from today, so a due date saved as "one week" on an earlier day
    // shows as DATE.
    val typeEcheance = echeance?.let { ech -> raccourcis.entries.firstOrNull { it.value == ech }?.key ?: Echeance.DATE } ?: Echeance.AUCUNE

    // Confirming the dialog sets only the date. Reminders keep their current value.
    if (chooserDate) {
        DialogueDate(
            titre = "DATE DE REMBOURSEMENT",
            valeur = echeance,
            onConfirmer = { echeance = it; chooserDate = false },
            onAnnuler = { chooserDate = false }
        )
    }

    // imePadding keeps the fields and the button above the on-screen keyboard.
    Column(
        Modifier
            .fillMaxSize()
            .background(couleurs.surface)
            .systemBarsPadding()
            .imePadding()
    ) {
        EnteteRetour("Corriger la dette", onRetour = onAnnuler)
        // weight(1f) gives the scrolling form the remaining height, so the footer button stays on
        // screen.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(start = 20.dp, top = 6.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            ChampSaisie(
                "Montant de départ", montant,
                { montant = it.filter(Char::isDigit).take(9) },
                unite = etat.devise.symbole, numerique = true
            )
            GrandSelecteur(
                options = listOf(SensDette.ON_ME_DOIT to "On me doit", SensDette.JE_DOIS to "Je dois"),
                selection = sens, onSelection = { sens = it }
            )
            // Correspondant : « Aucune » (dette sans personne) + les correspondants connus.
            val optionsPersonnes = listOf(OptionDeroulante(null as String?, "Aucune", "une dette sans personne"))
            val couverturesPersonnes = personnes.map { OptionDeroulante(it.id, it.nom, "dans votre carnet") }
            val toutesPersonnes = optionsPersonnes + couverturesPersonnes
            ListeDeroulante(toutesPersonnes, personneId, { personneId = it }, libelle = "Personne")
            // The reason is capped at 60 characters. A blank reason is sent as null when saving.
            ChampSaisie(
                "Motif (optionnel)", motif, { motif = it.take(60) },
                placeholder = "Ex : prêt, avance…"
            )
            // Échéance : raccourcis « dans 1 semaine / 2 semaines / 1 mois » ou date précise.
            val optionsEcheance = listOf(
                OptionDeroulante<Echeance?>(Echeance.AUCUNE, "Pas d'échéance", "rien ne sera rappelé"),
                OptionDeroulante(Echeance.SEMAINE, "Dans une semaine", raccourcis.getValue(Echeance.SEMAINE).libelleJourEnLettres()),
                OptionDeroulante(Echeance.DEUX_SEMAINES, "Dans deux semaines", raccourcis.getValue(Echeance.DEUX_SEMAINES).libelleJourEnLettres()),
                OptionDeroulante(Echeance.MOIS, "Dans un mois", raccourcis.getValue(Echeance.MOIS).libelleJourEnLettres()),
                OptionDeroulante(
                    Echeance.DATE,
                    if (typeEcheance == Echeance.DATE && echeance != null) "Le ${echeance!!.libelleDateCourt()}" else "Une date précise",
                    if (typeEcheance == Echeance.DATE && echeance != null) echeance!!.libelleJourEnLettres() else "le calendrier s'ouvre"
                )
            )
            ListeDeroulante(optionsEcheance, typeEcheance, { choix ->
                when (choix) {
                    // Removing the due date also clears the reminders, so reminders are never
                    // saved without a date.
                    Echeance.AUCUNE -> { echeance = null; rappels = emptySet() }
                    Echeance.SEMAINE, Echeance.DEUX_SEMAINES, Echeance.MOIS -> {
                        echeance = raccourcis[choix]
                        // A shortcut turns the reminder on, with value 1, only when none is set;
                        // existing reminders are kept.
                        if (rappels.isEmpty()) rappels = setOf(1)
                    }
                    // The calendar opens only when no due date is set yet. The date the dialog
                    // confirms may still show as a shortcut if it matches one.
                    Echeance.DATE -> if (echeance == null) chooserDate = true
                }
            }, libelle = "Échéance")
            // Interrupteur « la veille », pour cette dette seulement.
            if (echeance != null) {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                        .border(1.5.dp, couleurs.ligne, RoundedCornerShape(16.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            "Me le rappeler la veille",
                            color = couleurs.encre, fontSize = 15.sp, fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            "Pour cette dette seulement.",
                            color = couleurs.attenue, fontSize = 12.5.sp
                        )
                    }
                    // Switching on restores the existing reminders, or 1 if there are none.
                    // Switching off empties them.
                    Interrupteur(
                        coche = rappels.isNotEmpty(),
                        onChangement = { coche -> rappels = if (coche) rappels.ifEmpty { setOf(1) } else emptySet() },
                        description = "Me le rappeler la veille"
                    )
                }
            }
        }

        BasDePage {
            // Saving sends the parsed amount, never the raw text.
            BoutonPrincipal(
                texte = "Enregistrer les corrections",
                activer = montantVal > 0L,
                onClick = { onEnregistrer(montantVal, sens, personneId, motif.ifBlank { null }, echeance, rappels) }
            )
        }
    }
}
