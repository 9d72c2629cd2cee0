/*
 * Builds the "to watch" screen, which merges credits and stock alerts into one ordered list and
 * highlights the entries not yet seen. Both inputs are turned into LigneSurveillee entries keyed
 * by AlertesVues and sorted by Surveillance.ordonner. Each sorted entry then finds its source
 * object by id and is drawn as a LigneNotif row. Seen state arrives as the `vues` key set and is
 * only changed through callbacks: surVue when a row is tapped, surToutVu for the header button,
 * and surNettoyer with every key currently shown.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.AlerteStock
import tg.milawe.geze.domain.AlertesVues
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneSurveillee
import tg.milawe.geze.domain.NiveauAlerte
import tg.milawe.geze.domain.Surveillance
import tg.milawe.geze.domain.TypeSurveille
import tg.milawe.geze.ui.LigneDette
import tg.milawe.geze.ui.composants.Badge
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.VignetteInitiales
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.libelleDate
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * La liste de ce qui mérite une surveillance : alertes de stock et crédits,
 * dans l'ordre donné par [Surveillance.ordonner].
 */
@Composable
fun EcranNotifications(
    alertesStock: List<AlerteStock>,
    credits: List<LigneDette>,
    devise: Devise,
    surArticle: (String) -> Unit,
    surCredit: (String) -> Unit,
    vues: Set<String>,
    surVue: (String) -> Unit,
    surNettoyer: (Set<String>) -> Unit,
    surToutVu: (Set<String>) -> Unit,
    surFermer: () -> Unit,
) {
    val c = GezeTheme.couleurs

    // A credit's key is built from both its id and its overdue flag, and its sort value is the due
    // date, or Long.MAX_VALUE when there is none. A stock alert is marked urgent only when its
    // level is EPUISE, and its sort value is the stock count. Credits are concatenated before
    // stock, but the displayed order is whatever ordonner returns.
    val surv = Surveillance.ordonner(
        credits.map { l ->
            LigneSurveillee(AlertesVues.cleCredit(l.dette.id, l.enRetard), TypeSurveille.CREDIT, l.dette.id, l.enRetard, l.dette.echeanceMillis ?: Long.MAX_VALUE)
        } + alertesStock.map { a ->
            LigneSurveillee(AlertesVues.cle(a), TypeSurveille.STOCK, a.articleId, a.niveau == NiveauAlerte.EPUISE, a.stock.toLong())
        },
    )
    // These lookups let each sorted line find its source again; associateBy keeps the last element
    // when two share an id.
    val parId = credits.associateBy { it.dette.id }
    val parArticle = alertesStock.associateBy { it.articleId }
    // This set also keys the LaunchedEffect below, so the cleanup callback runs again whenever the
    // displayed keys change, and is skipped when there are none.
    val toutes = surv.map { it.cle }.toSet()
    val nbNeuves = AlertesVues.nbNeuves(surv.map { it.cle }, vues)

    // Transmet les clés actuellement affichées pour le nettoyage des vues.
    LaunchedEffect(toutes) { if (toutes.isNotEmpty()) surNettoyer(toutes) }

    Column(Modifier.fillMaxSize().background(c.fond).systemBarsPadding()) {
        Row(Modifier.padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            BoutonIcone("Revenir", { surFermer() }, icone = { m -> IcRetour(m, c.encre) })
            Text(
                "À surveiller",
                modifier = Modifier.weight(1f),
                color = c.encre,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                textAlign = TextAlign.Center,
            )
            // The count comes from AlertesVues.nbNeuves over the current keys and `vues`. With no
            // new entries, the button gives way to a fixed 38dp spacer, so the right-hand slot
            // stays occupied.
            if (nbNeuves > 0) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(99.dp))
                        .background(c.surface)
                        .border(1.dp, c.ligne, RoundedCornerShape(99.dp))
                        .clicNomme("Tout marquer vu") { surToutVu(toutes) }
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Tout vu", color = c.encre2, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            } else {
                Spacer(Modifier.size(38.dp))
            }
        }

        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            // Tests the raw inputs, not `surv`, so the message shows only when both lists are
            // empty.
            if (alertesStock.isEmpty() && credits.isEmpty()) {
                Spacer(Modifier.height(10.dp))
                Text(
                    "Rien à signaler. Votre stock tient et personne n'est en retard.",
                    color = c.attenue,
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                )
            }

            Spacer(Modifier.height(6.dp))
            // `i` is the position in the sorted list; only index 0 is drawn without a divider
            // above it.
            surv.forEachIndexed { i, ligne ->
                when (ligne.type) {
                    TypeSurveille.CREDIT -> {
                        // An entry with no matching credit is skipped; the labelled return ends
                        // only this iteration, not the whole list.
                        val l = parId[ligne.cibleId] ?: return@forEachIndexed
                        LigneNotif(
                            titre = l.personneNom ?: l.dette.motif ?: "Crédit",
                            detail = buildString {
                                // Gives "reste <amount>", followed by " · en retard depuis le
                                // <date>" when overdue or " · pour le <date>" otherwise; without a
                                // due date only the amount appears.
                                append("reste ${formatMontant(l.restant, devise)}")
                                l.dette.echeanceMillis?.let { ms ->
                                    if (l.enRetard) append(" · en retard depuis le ") else append(" · pour le ")
                                    append(libelleDate(ms))
                                }
                            },
                            badge = "CRÉDIT",
                            couleurBadge = c.sortie,
                            urgent = l.enRetard,
                            neuve = AlertesVues.estNeuve(ligne.cle, vues),
                            premiere = i == 0,
                            surClic = { surVue(ligne.cle); surCredit(l.dette.id) },
                        )
                    }
                    TypeSurveille.STOCK -> {
                        val a = parArticle[ligne.cibleId] ?: return@forEachIndexed
                        LigneNotif(
                            titre = a.nom,
                            detail = when {
                                // A negative counter is shown explicitly: stock -2 gives "il n'y
                                // en a plus (compteur à -2)".
                                a.stock < 0 -> "il n'y en a plus (compteur à ${a.stock})"
                                a.stock == 0 -> "il n'y en a plus"
                                a.stock == 1 -> "il en reste 1"
                                else -> "il en reste ${a.stock}"
                            },
                            badge = "STOCK",
                            couleurBadge = c.or,
                            urgent = a.niveau == NiveauAlerte.EPUISE,
                            neuve = AlertesVues.estNeuve(ligne.cle, vues),
                            premiere = i == 0,
                            surClic = { surVue(ligne.cle); surArticle(a.articleId) },
                        )
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Draws a single tappable row: an initials avatar, a title with a badge, a detail line, and on the
 * right either an unseen dot or a chevron. Whether the row is new sets the title colour and the
 * weight of both text lines.
 */
@Composable
private fun LigneNotif(
    titre: String,
    detail: String,
    badge: String,
    couleurBadge: Color,
    urgent: Boolean,
    neuve: Boolean,
    premiere: Boolean,
    surClic: () -> Unit,
) {
    val c = GezeTheme.couleurs
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clicNomme(titre) { surClic() }
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        VignetteInitiales(
            nom = titre,
            taille = 40.dp,
            forme = CircleShape,
            tailleTexte = 13.sp,
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The divider sits inside the text column, so it starts after the avatar rather than
            // spanning the full width.
            if (!premiere) {
                Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne))
                Spacer(Modifier.height(10.dp))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill = false, the title keeps its natural width so the badge follows right
                // after it. It shrinks and ellipsizes only when it would otherwise push the badge
                // out of the row.
                Text(
                    titre,
                    modifier = Modifier.weight(1f, fill = false),
                    color = if (neuve) c.encre else c.encre2,
                    fontSize = 14.5.sp,
                    fontWeight = if (neuve) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(6.dp))
                Badge(badge, couleurBadge)
            }
            Spacer(Modifier.height(2.dp))
            // Urgent rows (overdue credits, EPUISE stock) show their detail in the `sortie`
            // colour; others use the muted colour.
            Text(
                detail,
                color = if (urgent) c.sortie else c.attenue,
                fontSize = 11.5.sp,
                fontWeight = if (neuve) FontWeight.Bold else FontWeight.Normal,
            )
        }
        Spacer(Modifier.width(10.dp))
        // New entries get a small `sortie`-coloured dot in place of the chevron.
        if (neuve) {
            Box(Modifier.size(9.dp).clip(CircleShape).background(c.sortie))
        } else {
            Text("›", color = c.attenue, fontSize = 18.sp)
        }
    }
}
