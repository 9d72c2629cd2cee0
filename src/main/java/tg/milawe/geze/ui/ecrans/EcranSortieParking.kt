/*
 * Drives the parking exit screen, which shows one of two views: a searchable list of the vehicles
 * still inside, or a "done" recap when the caller passes a finished exit result in `faite`.
 * Picking a row or a single scan match calls `surChoisir`, and the caller then hands back
 * `choisiId`. That opens a sheet drawn over the list, holding the tariff detail from
 * `CalculSortiePk` and the buttons from `ActionsSortiePk`, which call `surSortir`. The search text
 * and the without-paying confirmation flag are local saveable state. The chosen id and the exit
 * result belong to the caller, so every selection change goes through its callbacks.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.datetime.TimeZone
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.ApercuSortie
import tg.milawe.geze.ui.ResumePassage
import tg.milawe.geze.ui.composants.BoutonIcone
import tg.milawe.geze.ui.composants.ChampRecherche
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.PastilleOk
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.theme.GezeTheme

/**
 * Écran de sortie du parking : recherche pleine largeur, liste des engins
 * présents, feuille de l'engin choisi (calcul + encaissement) et écran
 * « c'est fait » après la sortie.
 */
@Composable
fun EcranSortieParking(
    dedans: List<Passage>,
    types: List<TypeEngin>,
    devise: Devise,
    regle: RegleJour,
    apercuDe: (passageId: String) -> ApercuSortie?,
    choisiId: String?,
    surChoisir: (String?) -> Unit,
    peutSansPayer: Boolean,
    /** Non null pour l'état « c'est fait ». */
    faite: ResultatSortie.Prete?,
    surSortir: (passageId: String, sansPayer: Boolean) -> Unit,
    /** Impression du reçu de l'engin sorti. */
    surRecu: () -> Unit,
    /** Scan de plaque : reçoit le callback appelé avec le texte lu. */
    surScanner: ((surLu: (String) -> Unit) -> Unit)? = null,
    apercuPapier: (Passage) -> List<LigneRendue> = { emptyList() },
    piedApercu: (Passage) -> List<LigneRendue> = { emptyList() },
    surReimprimer: (Passage) -> Unit = {},
    imprimanteChoisie: Boolean = false,
    impressionEnCours: Boolean = false,
    lignesNeuves: Set<String> = emptySet(),
    surSuivant: () -> Unit,
    surRetour: () -> Unit,
) {
    val c = GezeTheme.couleurs
    // The parameter is shadowed by a map keyed on type id, so each row does a direct lookup. A
    // passage whose `typeEnginId` is missing gives null, and the sheet then falls back to the
    // "Engin" name and the "voiture" icon.
    val types = types.associateBy { it.id }
    var recherche by rememberSaveable { mutableStateOf("") }
    // Saveable so the without-paying confirmation step survives recreation. It is cleared on
    // closing the sheet, on choosing a vehicle (row or scan) and on "Engin suivant", so the next
    // vehicle never opens already confirmed.
    var aConfirme by rememberSaveable { mutableStateOf(false) } // déclenchement explicite « sans payer »

    // The outer Box lets the selected-vehicle sheet and the floating scan button be layered over
    // the column. Both are emitted after the column inside the Box, so they draw on top of it.
    Box(Modifier.fillMaxSize().background(c.fond)) {
    Column(
        Modifier.fillMaxSize()
            .systemBarsPadding()
            .imePadding(),
    ) {
        // En-tête : retour, titre centré.
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BoutonIcone("Retour", surRetour) { IcRetour(Modifier.size(18.dp), c.encre) }
            Text(
                if (faite == null) "Sortie" else "Bonne route",
                modifier = Modifier.weight(1f),
                color = c.encre,
                fontSize = 22.sp,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.width(38.dp)) // équilibre le bouton retour
        }

        // A non-null `faite` switches the body to the recap. The same condition also suppresses
        // the sheet and the scan button further down, so nothing can be selected while the recap
        // shows.
        if (faite != null) {
            // Écran « c'est fait » : récapitulatif, reçu, engin suivant.
            val p = faite.passage
            val op = faite.operation
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                // A without-paying exit gets the neutral surface colour. Every other outcome gets
                // the entry colour tinted at 16% opacity.
                Column(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            if (p.sansPayer) c.surface else c.entree.copy(alpha = 0.16f),
                        )
                        .padding(horizontal = 16.dp, vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    PastilleOk(c.entree, texte = "C'est fait")
                    Spacer(Modifier.height(10.dp))
                    // The branches are checked in order: an operation amount, then without paying,
                    // then an `operationId` already on the passage (paid on entry), then plain
                    // exit. For example, a passage with `operationId` set and `op` null reads
                    // "Rien à encaisser".
                    Text(
                        when {
                            op != null -> "Encaissé ${formatMontant(op.montant, devise)}"
                            p.sansPayer -> "Sorti sans payer"
                            p.operationId != null -> "Rien à encaisser"
                            else -> "Sorti"
                        },
                        color = if (p.sansPayer) c.encre else c.entree,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        when {
                            op != null -> "C'est dans la caisse. L'engin peut sortir."
                            p.sansPayer -> "Écrit avec votre nom. L'engin peut sortir."
                            p.operationId != null -> "Déjà payé à l'entrée. L'engin peut sortir."
                            else -> "L'engin peut sortir."
                        },
                        modifier = Modifier.padding(top = 4.dp),
                        color = c.attenue,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(Modifier.height(12.dp))
                CartePk {
                    // The stay length runs from entry to `sortieMillis`. If that is null, it falls
                    // back to `entreeMillis`, which gives a zero duration.
                    val e = types[p.typeEnginId]
                    LignePassagePk(
                        passage = p,
                        engin = e,
                        sousTitre = "ticket ${Ventes.numeroTexte(p.numero, p.prefixe)}" +
                            " · ${Tarifs.duree(p.entreeMillis, p.sortieMillis ?: p.entreeMillis).texte()} dedans",
                        droite = when {
                            // This row label tests `sansPayer` before `op`, the reverse of the
                            // headline order above. The right-hand text is gold only when an
                            // operation exists.
                            p.sansPayer -> "sans payer"
                            op != null -> "+${formatMontant(op.montant, devise)}"
                            p.operationId != null -> "payé à l'entrée"
                            else -> "—"
                        },
                        droiteOr = op != null,
                        surClic = null,
                    )
                }
                Spacer(Modifier.height(16.dp))
                BoutonImprimer(imprimanteChoisie, impressionEnCours, "Imprimer un reçu", surImprimer = surRecu)
                Spacer(Modifier.height(10.dp))
                // The search, the selection and the confirmation are all cleared before
                // `surSuivant` runs, so the next vehicle starts from an empty list filter with
                // nothing chosen or pre-confirmed.
                BoutonPrincipalPk("Engin suivant", Modifier.fillMaxWidth(), surClic = { recherche = ""; surChoisir(null); aConfirme = false; surSuivant() })
                Spacer(Modifier.height(24.dp))
            }
        } else {
            // Écran principal : recherche, puis liste des engins présents.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            ) {
                ChampRecherche(
                    recherche, "N° du ticket, plaque ou remorque…", { recherche = it },
                    Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                // Matches are recomputed on each recomposition from the whole `dedans` list and
                // the current search text, newest entry first.
                val resultats = dedans
                    .filter { Parkings.correspond(it, recherche) }
                    .sortedByDescending { it.entreeMillis }
                // An empty result tells apart two cases: nobody inside at all, and vehicles inside
                // that do not match the search.
                if (resultats.isEmpty()) {
                    Text(
                        if (dedans.isEmpty()) {
                            "Personne dedans pour l'instant."
                        } else {
                            "Rien ne correspond. Cherchez par la plaque, ou par la couleur."
                        },
                        modifier = Modifier.padding(top = 20.dp),
                        color = c.attenue,
                        fontSize = 13.sp,
                    )
                } else {
                    CartePk {
                        // Only the 30 newest matches are drawn. A separator line goes before every
                        // row except the first.
                        resultats.take(30).forEachIndexed { i, p ->
                            if (i > 0) FiletPk()
                            val e = types[p.typeEnginId]
                            LignePassagePk(
                                passage = p,
                                engin = e,
                                sousTitre = Ventes.numeroTexte(p.numero, p.prefixe) +
                                    " · depuis ${quandPk(p.entreeMillis)}${dortIciPk(p)}",
                                droite = Tarifs.duree(p.entreeMillis, maintenant()).texte(),
                                droiteOr = false,
                                badge = badgeJourPk(p, types[p.typeEnginId], regle),
                                lignesNeuves = lignesNeuves,
                                surClic = { aConfirme = false; surChoisir(p.id) },
                            )
                        }
                    } // CartePk
                } // if resultats
                Spacer(Modifier.height(24.dp))
            }
        }
    }
    // Feuille de l'engin choisi, rendue par-dessus l'écran.
    val choisi = choisiId?.let { id -> dedans.find { it.id == id } }
    // The chosen passage is looked up in `dedans`. If its id is no longer there, for instance
    // because it already left, no sheet is drawn even though `choisiId` is set.
    if (choisi != null && faite == null) {
        val e = types[choisi.typeEnginId]
        // `apercuDe` may return null. The summary then gets a null amount and the actions get `du
        // = 0`, which shows the "Bonne route ✓" button and hides the without-paying option.
        val apercu = apercuDe(choisi.id)
        // The summary is built positionally. The exit time is passed as null, and the last flag
        // reflects whether the passage already has an `operationId`.
        FeuillePassage(
            resume = ResumePassage(
                choisi.id,
                e?.nom ?: "Engin",
                e?.icone ?: "voiture",
                choisi.plaque,
                choisi.plaqueRemorque,
                choisi.couleur,
                Ventes.numeroTexte(choisi.numero, choisi.prefixe),
                choisi.entreeMillis,
                null,
                Tarifs.duree(choisi.entreeMillis, maintenant()).texte(),
                apercu?.montantDu,
                false,
                choisi.operationId != null,
            ),
            devise = devise,
            surReimprimer = { surReimprimer(choisi) },
            surRecu = {},
            imprimanteChoisie = imprimanteChoisie,
            impressionEnCours = impressionEnCours,
            lignes = remember(choisi.id, choisi.modifieLe) { apercuPapier(choisi) },
            piedApresQr = remember(choisi.id, choisi.modifieLe) { piedApercu(choisi) },
            calcul = { CalculSortiePk(choisi, e, devise, regle) },
            actions = {
                ActionsSortiePk(
                    du = apercu?.montantDu ?: 0L,
                    devise = devise,
                    plaque = choisi.plaque,
                    peutSansPayer = peutSansPayer,
                    confirme = aConfirme,
                    surConfirmer = { aConfirme = it },
                    surSortir = { sansPayer -> surSortir(choisi.id, sansPayer) },
                )
            },
            surFermer = { aConfirme = false; surChoisir(null) },
        )
    }

    // Bouton scan, masqué pendant la feuille : une seule correspondance
    // ouvre la feuille, sinon la recherche est pré-remplie avec le texte lu.
    if (choisiId == null && faite == null) {
        // Scan matches are checked against everything inside, not the filtered list. Exactly one
        // match clears the confirmation and opens its sheet. Zero or several matches put the read
        // text into the search field instead.
        if (surScanner != null) {
            BoutonScanPk(
                surClic = {
                    surScanner { lu ->
                        val resultats = dedans.filter { Parkings.correspond(it, lu) }
                        if (resultats.size == 1) {
                            aConfirme = false
                            surChoisir(resultats.first().id)
                        } else {
                            recherche = lu
                        }
                    }
                },
                Modifier.align(Alignment.BottomEnd)
                    .navigationBarsPadding()
                    .padding(end = 18.dp, bottom = 22.dp),
            )
        }
    }
    } // Box
}

/** Ligne libellé • valeur, suivie d'un filet. */
@Composable
private fun LigneRegle(gauche: String, droite: String) {
    // The label takes the remaining width and the value keeps its natural width. A one-pixel-high
    // line at half opacity then separates this row from the next.
    val c = GezeTheme.couleurs
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(gauche, modifier = Modifier.weight(1f), color = c.encre, fontSize = 14.sp)
        Text(droite, color = c.attenue, fontSize = 14.sp)
    }
    Box(Modifier.fillMaxWidth().height(1.dp).background(c.ligne.copy(alpha = 0.5f)))
}

/** Détail du calcul de sortie affiché dans la feuille. */
@Composable
fun CalculSortiePk(
    passage: Passage,
    type: TypeEngin?,
    devise: Devise,
    regle: RegleJour,
) {
    Spacer(Modifier.height(8.dp))
    LigneRegle("Sort", "maintenant")
    // If the vehicle type is unknown, only the "Sort maintenant" row is shown and the tariff row
    // is skipped.
    val e = type ?: return
    // In daily mode the tariff shows the daily price times the day count from `Tarifs.jours`,
    // using entry time, now, the day rule and the device's default time zone. Other modes use the
    // text from `Parkings.tarifTexte`, or "sans encaissement" when that returns null.
    val tarif = when (e.mode) {
        ModeTarif.JOUR ->
            "${formatMontant(e.prixJour, devise)} × ${
                Tarifs.jours(passage.entreeMillis, maintenant(), regle, TimeZone.currentSystemDefault())
            } jour(s)"
        else -> Parkings.tarifTexte(e) { f -> formatMontant(f, devise) } ?: "sans encaissement"
    }
    LigneRegle("Tarif", tarif)
}

/** Actions de la feuille : encaisser, ou laisser sortir sans payer après
 *  confirmation. */
@Composable
fun ActionsSortiePk(
    du: Long,
    devise: Devise,
    plaque: String,
    peutSansPayer: Boolean,
    confirme: Boolean,
    surConfirmer: (Boolean) -> Unit,
    surSortir: (sansPayer: Boolean) -> Unit,
) {
    val c = GezeTheme.couleurs
    Spacer(Modifier.height(10.dp))
    // Two states are driven by `confirme`, which the caller owns. False shows the normal exit
    // buttons. True replaces them with the confirmation question and its two buttons.
    if (!confirme) {
        // Any positive amount due labels the button with that amount. Zero or less reads "Bonne
        // route ✓". Both versions call `surSortir(false)`.
        BoutonPrincipalPk(
            if (du > 0) "Encaisser ${formatMontant(du, devise)}" else "Bonne route ✓",
            Modifier.fillMaxWidth(),
            surClic = { surSortir(false) },
        )
        // Leaving without paying is offered only when something is actually owed and the caller
        // allows it. For example, `du = 0` never shows this button.
        if (du > 0 && peutSansPayer) {
            Spacer(Modifier.height(8.dp))
            BoutonSecondairePk("Laisser sortir sans payer", Modifier.fillMaxWidth(), surClic = { surConfirmer(true) })
        }
    } else {
        // Confirmation de la sortie sans payer.
        Text(
            "Laisser sortir $plaque sans encaisser ${formatMontant(du, devise)} ? " +
                "Ça reste écrit, avec votre nom.",
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 8.dp),
            color = c.encre,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // "Annuler" only resets the caller's flag through `surConfirmer(false)`, which brings
            // back the first state without leaving.
            BoutonSecondairePk("Annuler", Modifier.weight(1f), surClic = { surConfirmer(false) })
            // A dark Box stands in as the button. `clickable` is applied before the padding, so
            // the whole padded area, including the 15dp above and below the text, responds to
            // taps.
            Box(
                Modifier.weight(1f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(c.encre)
                    .clickable { surSortir(true) }
                    .padding(vertical = 15.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Sans payer", color = c.fond, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
