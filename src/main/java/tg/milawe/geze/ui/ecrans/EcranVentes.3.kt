package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.CouleurRecu
import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.RefusAnnulation
import tg.milawe.geze.domain.StyleLigne
import tg.milawe.geze.ui.ApercuTicket
import tg.milawe.geze.ui.composants.BoutonClair
import tg.milawe.geze.ui.composants.IcRendre
import tg.milawe.geze.ui.composants.Segment
import tg.milawe.geze.ui.composants.hauteurEcranDp
import tg.milawe.geze.ui.theme.GezeColors

// Couleurs FIXES du ticket : c'est un papier, il ne suit pas le thème.
private val PAPIER = Color(0xFFFDFDFB)
private val ENCRE_PAPIER = Color(0xFF15130F)
private val ENCRE_PALE = Color(0xFF6A655C)

// Les formats « feuille » : les seuls où la couleur du reçu se choisit.
private val FEUILLES_H = setOf(RecuPdf.FormatRecu.A5, RecuPdf.FormatRecu.A4, RecuPdf.FormatRecu.A4_DOUBLE)


/**
 * L'aperçu du ticket APRÈS coup, dans la feuille qui le renvoie tant qu'on veut.
 *
 * Un design dessiné s'affiche en image, tel qu'il s'envoie ; le reçu texte s'affiche
 * ligne à ligne, tel qu'il s'imprime en noir sur blanc.
 */
@Composable
private fun ColumnScope.FeuilleTicketContent(
    ticket: ApercuTicket,
    colors: GezeColors,
    onCouleur: ((CouleurRecu) -> Unit)?,
    choixRecu: RecuPdf.ChoixRecu,
    annulable: Boolean,
    onRendreArticles: (() -> Unit)?,
    onChoixRecu: (RecuPdf.ChoixRecu) -> Unit,
    couleurRecu: CouleurRecu,
    cleApercu: Any?,
    apercu: (Int) -> ImageBitmap?,
    logoTicket: ImageBitmap?,
    annulerConfirmState: MutableState<Boolean>,
    refusAnnulationState: MutableState<RefusAnnulation?>,
    onAnnuler: () -> RefusAnnulation?,
    onEnvoyerFichier: ((String, ApercuTicket) -> Unit)?,
    onEnvoyerWhatsApp: (String, ApercuTicket) -> Unit,
    format: EnvoiWhatsApp.Format?,
    imprimable: Boolean,
    enImpression: Boolean,
    onImprimer: () -> Unit,
    onPdf: () -> Unit,
    onPartagerRecu: (ApercuTicket) -> Unit,
    choixFormatState: MutableState<String?>,
    onEnvoyerSms: (String, ApercuTicket) -> Unit,
    reglagesState: MutableState<Boolean>,
) {
    // These delegate to states owned by the caller, so confirmation, refusal, chooser and settings
    // survive this content leaving composition.
    var annulerConfirm by annulerConfirmState
    var refusAnnulation by refusAnnulationState
    var choixFormatPour by choixFormatState
    var reglagesOuverts by reglagesState
    // The cap follows the screen height, e.g. 800dp gives a 736dp maximum.
    val hauteurMax = (hauteurEcranDp() * 0.92f).dp
    // Le cadre se dimensionne sur son contenu sans jamais dépasser 92 % de l'écran :
    // le corps défile (weight sans remplissage), les boutons d'envoi restent en bas.
    Column(modifier = Modifier.heightIn(max = hauteurMax)) {
        // fill = false lets this body shrink to its content yet take only the space left after the
        // send buttons when it is long.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
        ) {
        Text("Le ticket", fontSize = 19.sp, fontWeight = FontWeight.Bold, color = colors.encre, fontFamily = FontFamily.Serif)
        Spacer(Modifier.height(12.dp))

        // Le CHOIX DU DESIGN passe EN TÊTE : en taper un autre rebâtit l'aperçu ci-dessous.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RecuPdf.ChoixRecu.entries.forEach { choix ->
                val on = choix == choixRecu
                Segment(
                    choix.libelle, on, compact = true,
                    auClic = remember(onChoixRecu, choix) { { onChoixRecu(choix) } },
                )
            }
        }
        // La COULEUR du reçu, à côté du design qui en dépend : seulement sur les feuilles.
        if (onCouleur != null && choixRecu.design in FEUILLES_H) {
            Spacer(Modifier.height(10.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CouleurRecu.entries.forEach { couleur ->
                    val on = couleur == couleurRecu
                    // Keyed on the callback and the colour, so each swatch keeps the same click
                    // lambda across recompositions.
                    val auClic = remember(onCouleur, couleur) { { onCouleur(couleur) } }
                    PastilleCouleur(couleur, on, auClic)
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // Le papier juste en dessous : le ticket TEL QUE LE CLIENT LE RECEVRA.
        BoxWithConstraints(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(PAPIER)
                .border(1.dp, colors.ligne, RoundedCornerShape(12.dp))
                .padding(horizontal = if (choixRecu.texte) 14.dp else 0.dp, vertical = if (choixRecu.texte) 16.dp else 0.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (choixRecu.texte) {
                // La taille de police qui fait tenir les lignes dans la largeur du cadre.
                val taille = tailleQuiTient(maxWidth, ticket.lignes)
                // Width follows the longest line (IntrinsicSize.Max), so the logo's fillMaxWidth
                // matches the text block. If the chosen size still overflows, the column scrolls
                // sideways instead of wrapping, since softWrap is off.
                Column(Modifier.horizontalScroll(rememberScrollState()).width(IntrinsicSize.Max)) {
                    if (logoTicket != null) {
                        // Le logo, tel qu'il part à la thermique.
                        Image(
                            logoTicket, contentDescription = "Logo, tel qu'il sortira de l'imprimante",
                            Modifier.fillMaxWidth().padding(bottom = 6.dp),
                            contentScale = ContentScale.FillWidth,
                        )
                    }
                    ticket.lignes.forEach { ligne ->
                        // Une ligne vide garde sa hauteur.
                        Text(
                            ligne.texte.ifEmpty { " " },
                            color = if (ligne.style == StyleLigne.PETIT) ENCRE_PALE else ENCRE_PAPIER,
                            softWrap = false,
                            style = styleTicket(taille, ligne.style),
                        )
                    }
                }
            } else {
                // L'image est rendue à la largeur exacte du cadre, sans bord : c'est ce qui sortira.
                val px = with(LocalDensity.current) { maxWidth.roundToPx() }
                // Copied into locals so they can serve as remember keys below.
                val venteId = ticket.venteId; val lignes = ticket.ticket
                // The bitmap is rebuilt only when one of these keys changes. `apercu` itself is
                // not a key, so a new lambda with the same keys reuses the old image; `cleApercu`
                // is the way to force a fresh render.
                val image = remember(choixRecu, venteId, lignes, px, cleApercu, couleurRecu) { apercu(px) }
                if (image != null) {
                    Image(
                        image, contentDescription = "Aperçu du reçu ${choixRecu.libelle}",
                        Modifier.fillMaxWidth(),
                    )
                } else {
                    Text("Aperçu indisponible.", color = ENCRE_PALE, fontSize = 12.sp, modifier = Modifier.padding(24.dp))
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // Exactly one caption applies: text receipts first, then designs the thermal printer
        // draws, then phone-only designs.
        Text(
            if (choixRecu.texte) "Aperçu du papier : ça sortira en noir sur blanc, comme ici."
            else if (choixRecu.imprimeEnDessin) "Aperçu du papier : il sort de la thermique en noir et blanc, et s'envoie tel quel."
            else "Ce design s'envoie ou s'imprime depuis le téléphone — la thermique Bluetooth, elle, ne sait imprimer que le texte.",
            fontSize = 11.sp, color = colors.attenue, lineHeight = 16.sp,
        )
        // Returning items requires both a cancellable sale and a callback; cancelling below only
        // requires the former.
        if (annulable && onRendreArticles != null) {
            Spacer(Modifier.height(20.dp))
            BoutonClair(
                label = "Rendre des articles",
                icone = { IcRendre(Modifier.size(18.dp), colors.encre) },
                auClic = onRendreArticles,
            )
        }

        // ANNULER la vente : on confirme d'abord, et un refus s'explique sous les boutons.
        if (annulable) {
            Spacer(Modifier.height(20.dp))
            if (!annulerConfirm) {
                Segment(
                    "Annuler cette vente", false, compact = true,
                    auClic = remember { { annulerConfirm = true; refusAnnulation = null } },
                )
            } else {
                // Ce qui partira, dit avant de confirmer.
                Text(
                    "La vente, ses lignes et son encaissement partent, et le stock revient. " +
                    "Rien n'est effacé pour de bon.",
                    fontSize = 11.sp, color = colors.attenue, lineHeight = 16.sp,
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // "Non" just closes the confirmation. Any refusal message is left as it was.
                    Segment("Non", false, compact = true, auClic = remember { { annulerConfirm = false } })
                    Spacer(Modifier.width(8.dp))
                    Box(
                        Modifier.clip(RoundedCornerShape(10.dp)).background(colors.sortie)
                            .clickable(onClick = remember(onAnnuler) { { refusAnnulation = onAnnuler() } })
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                    ) { Text("Confirmer", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                }
                refusAnnulation?.let { cause ->
                    Spacer(Modifier.height(8.dp))
                    Text(
                        when (cause) {
                            RefusAnnulation.CREDIT_ENTAME -> "Ce client a déjà remboursé une partie de son crédit. L'annuler ferait disparaître " +
                                "cet argent du carnet — depuis Crédits, encaissez le reste ou graciez-le."
                            RefusAnnulation.DEJA_RENDU -> "Des articles ont déjà été rendus sur ce ticket : rendez le reste avec « Rendre des articles »."
                            RefusAnnulation.DEJA_ANNULEE -> "Cette vente est déjà annulée."
                        },
                        fontSize = 11.sp, color = colors.sortie, lineHeight = 16.sp,
                    )
                }
            }
        }

        // Final gap before the fixed send area, inside the scrolling body.
        Spacer(Modifier.height(6.dp))
        }
            
            // Held in a local val so the null check below smart-casts it to a non-null String
            // inside the lambdas.
            val tel = ticket.telephone
            // The send area sits outside the scrolling column, so it stays visible however long
            // the ticket is.
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (tel != null) {
                Row(
                    Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp))
                        .background(if (colors.sombre) colors.or else colors.encre)
                        // Sans format choisi, le geste ouvre d'abord le choix ; une fois fait,
                        // même geste → envoi, dans le format mémorisé.
                        .clickable(onClick = remember(onEnvoyerFichier, onEnvoyerWhatsApp, tel, ticket, format) {
                            {
                                // Order matters: with no file sender, WhatsApp gets the ticket
                                // directly. With one but no remembered format, the format chooser
                                // opens for this number. Only then is the file sent.
                                when {
                                    onEnvoyerFichier == null -> onEnvoyerWhatsApp(tel, ticket)
                                    // Setting the number, not a flag, tells the chooser which
                                    // recipient to send to.
                                    format == null -> choixFormatPour = tel
                                    else -> onEnvoyerFichier(tel, ticket)
                                }
                            }
                        }),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Une seule ligne : si le nom ne tient pas, c'est lui qui se tronque.
                    Text(
                        ticket.clientNom?.let { "WhatsApp · $it" } ?: "Envoyer par WhatsApp",
                        color = if (colors.sombre) colors.fond else Color.White,
                        fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
                // The "changer" link appears only once a file sender exists and a format is
                // remembered. Otherwise a 7dp spacer keeps the same gap above the SMS row.
                if (onEnvoyerFichier != null && format != null) {
                    Text(
                        (if (format == EnvoiWhatsApp.Format.IMAGE) "Part en image" else "Part en PDF") + " · changer",
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = remember(tel) { { choixFormatPour = tel } })
                            .padding(vertical = 6.dp),
                        fontSize = 12.sp,
                        color = colors.attenue,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    Spacer(Modifier.height(7.dp))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each secondary button takes weight 1f, so the two share the row half and
                    // half.
                    BoutonSecondaire("SMS", Modifier.weight(1f), remember(onEnvoyerSms, tel, ticket) { { onEnvoyerSms(tel, ticket) } })
                    Spacer(Modifier.width(8.dp))
                    BoutonSecondaire("Autre…", Modifier.weight(1f), remember(onPartagerRecu, ticket) { { onPartagerRecu(ticket) } })
                }
                // Both branches end with the receipt buttons. Their settings action only sets the
                // caller-owned flag that opens the settings.
                BoutonsDuRecu(choixRecu, imprimable, enImpression, remember { { reglagesOuverts = true } }, onImprimer, onPdf)
                Spacer(Modifier.height(7.dp))
                Text(
                    "+$tel · le SMS part en un seul message, plus court que le ticket.",
                    fontSize = 11.sp,
                    color = colors.attenue,
                    lineHeight = 16.sp,
                )
            } else {
                // Without a phone number there is no direct recipient. The main button hands the
                // whole ticket to the share callback.
                Row(
                    Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp))
                        .background(if (colors.sombre) colors.or else colors.encre)
                        // On donne le TICKET entier, pas juste le numéro de la vente.
                        .clickable(onClick = remember(onPartagerRecu, ticket) { { onPartagerRecu(ticket) } }),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Envoyer le ticket",
                        color = if (colors.sombre) colors.fond else Color.White,
                        fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
                    )
                }
                Spacer(Modifier.height(6.dp))
                // With a named client the hint explains how to add a number. Without one it
                // explains that nothing is sent automatically.
                Text(
                    ticket.clientNom?.let { "$it n'a pas de numéro enregistré — ajoutez-le dans sa fiche pour l'envoyer d'un tap." }
                        ?: "Gézé n'envoie rien tout seul : vous choisissez à qui, et vous relisez avant.",
                    fontSize = 11.sp, color = colors.attenue, lineHeight = 16.sp,
                )
                BoutonsDuRecu(choixRecu, imprimable, enImpression, remember { { reglagesOuverts = true } }, onImprimer, onPdf)
            }
        }

    }
}
