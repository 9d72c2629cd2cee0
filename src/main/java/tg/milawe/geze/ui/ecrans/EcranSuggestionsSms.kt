/*
 * Renders the screen listing money movements detected in Mobile Money SMS so the user can file or
 * dismiss each one. The top-level composable reads the LectureSmsEtat flags to pick one of four
 * contents: an activation prompt, a permission prompt, an empty message or a lazy list of cards.
 * Every user action goes upward through the callbacks, so nothing here changes state itself.
 * VideAvecGeste and BoutonBordure are shared building blocks, and CarteSuggestion lays out one
 * suggestion with its amount, optional fees, balance check and two actions.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FluxSms
import tg.milawe.geze.ui.LectureSmsEtat
import tg.milawe.geze.ui.PrevenirSms
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Liste des mouvements d'argent repérés dans les SMS Mobile Money, à ranger
 * ou à ignorer un par un. Selon l'état de la lecture :
 *
 * - **inactive** : une explication et un bouton pour l'activer ;
 * - **non autorisée** : une demande d'autorisation ;
 * - **autorisée** : la liste des suggestions, ou un message si elle est vide.
 */
@Composable
fun EcranSuggestionsSms(
    etat: LectureSmsEtat,
    devise: Devise,
    surActiver: () -> Unit,
    surRanger: (FluxSms.SuggestionSms) -> Unit,
    surIgnorer: (Long) -> Unit,
    surActualiser: () -> Unit,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // systemBarsPadding keeps the header and list clear of the status and navigation bars.
    Column(Modifier.fillMaxSize().background(c.fond).systemBarsPadding()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BoutonIcone("Retour", surFermer) { m -> IcRetour(m, c.encre) }
            Spacer(Modifier.width(6.dp))
            Text("À ranger", color = c.encre, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            // Refresh appears only under the same condition that lets the list branch below be
            // reached; the weighted Spacer pushes the button to the right edge.
            if (etat.actif && etat.autorisee) {
                Spacer(Modifier.weight(1f))
                BoutonBordure("Actualiser", surActualiser)
            }
        }

        when {
            // Jamais ouverte : on l'explique, sans rien exiger.
            !etat.actif -> VideAvecGeste(
                "Gézé peut repérer l'argent qui entre et sort dans vos SMS " +
                    "Moov Money et Mixx, et vous proposer chaque opération " +
                    "ici. Rien ne s'écrit tout seul : c'est toujours vous " +
                    "qui rangez.",
                "Activer la lecture",
                surActiver,
            )
            // Lecture activée, mais la permission SMS manque.
            !etat.autorisee -> VideAvecGeste(
                "Android bloque la lecture des SMS pour Gézé. Sans cette " +
                    "autorisation, rien ne peut être repéré.",
                "Autoriser",
                surActiver,
            )
            // The branches are tested top down, so this empty message shows only when reading is
            // both active and authorized. With actif false, the activation text shows even if
            // suggestions is non-empty.
            etat.suggestions.isEmpty() -> Text(
                "Rien à ranger. Les prochains SMS d'argent apparaîtront ici.",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
                color = c.attenue,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            else -> LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 12.dp, top = 4.dp, end = 12.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // LazyColumn requires unique keys, so two suggestions sharing an idSms would make
                // it fail. Keying by idSms keeps each card tied to its SMS when another one is
                // filed or ignored and removed from the list.
                items(etat.suggestions, key = { it.idSms }) { s ->
                    CarteSuggestion(s, devise, surRanger = surRanger, surIgnorer = surIgnorer)
                }
            }
        }
    }
}

/**
 * Centered explanation followed by one outlined button. Both the inactive and the unauthorized
 * states use it, and both wire the button to surActiver.
 */
@Composable
private fun VideAvecGeste(texte: String, geste: String, surGeste: () -> Unit) {
    val c = GezeTheme.couleurs
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(texte, color = c.attenue, fontSize = 13.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(18.dp))
        BoutonBordure(geste, surGeste)
    }
}

/**
 * Outlined text used as a button. discret switches to the lighter border, dimmed colour and normal
 * weight for secondary actions such as Ignorer. Padding comes last in the chain, so both the
 * border and clicNomme wrap the padded text rather than the bare label.
 */
@Composable
private fun BoutonBordure(libelle: String, surClic: () -> Unit, discret: Boolean = false) {
    val c = GezeTheme.couleurs
    Text(
        libelle,
        modifier = Modifier
            .border(1.dp, if (discret) c.ligne else c.encre, RoundedCornerShape(8.dp))
            .clicNomme(libelle) { surClic() }
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (discret) c.attenue else c.encre,
        fontSize = 13.sp,
        fontWeight = if (discret) FontWeight.Normal else FontWeight.SemiBold,
    )
}

@Composable
private fun CarteSuggestion(
    s: FluxSms.SuggestionSms,
    devise: Devise,
    surRanger: (FluxSms.SuggestionSms) -> Unit,
    surIgnorer: (Long) -> Unit,
) {
    val c = GezeTheme.couleurs
    val p = s.proposition
    // The card title comes from the proposition's nature, not from the raw SMS text.
    val libelle = PrevenirSms.libelle(p.nature)

    Column(
        Modifier.fillMaxWidth()
            .border(1.dp, c.ligne, RoundedCornerShape(12.dp))
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // listOfNotNull drops missing parts. The name is preferred over the number, so
                // with a null name and a known number the line reads number · sender · date. If
                // both are null, the correspondent part is left out.
                Text(libelle, color = c.encre, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // Correspondant, expéditeur et date du SMS.
                Text(
                    listOfNotNull(
                        p.correspondantNom ?: p.correspondantNumero,
                        s.expediteur,
                        libelleDate(s.recuLe),
                    ).joinToString(" · "),
                    color = c.attenue,
                    fontSize = 11.sp,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatMontant(p.montantFrancs, devise), color = c.encre, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // Fees show only when present and strictly positive. A null fee or a fee of 0 adds
                // no line.
                p.fraisFrancs?.takeIf { it > 0 }?.let {
                    Text("+ frais ${formatMontant(it, devise)}", color = c.attenue, fontSize = 11.sp)
                }
            }
        }

        // La vérification par le solde, quand elle dit quelque chose.
        val verification = when {
            // This branch is tested first, so a deduced amount always shows the warning, even when
            // verifieParSolde is true. Because verifieParSolde is compared to true, both null and
            // false produce no line.
            p.montantDeduitDuSolde -> "Montant déduit du solde — vérifiez-le"
            p.verifieParSolde == true -> "Cohérent avec le solde annoncé"
            else -> null
        }
        verification?.let {
            Text(it, color = c.attenue, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
        }

        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Ranger hands back the whole suggestion, while Ignorer passes only its idSms.
            BoutonBordure("Ranger", { surRanger(s) })
            BoutonBordure("Ignorer", { surIgnorer(s.idSms) }, discret = true)
        }
    }
}
