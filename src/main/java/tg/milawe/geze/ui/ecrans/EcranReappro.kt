package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.FicheArticle
import tg.milawe.geze.domain.LigneReappro
import tg.milawe.geze.domain.Normalisation
import tg.milawe.geze.domain.Reappro
import tg.milawe.geze.ui.formatMontant
import tg.milawe.geze.ui.composants.Bandeau
import tg.milawe.geze.ui.composants.FlecheRetour
import tg.milawe.geze.ui.composants.IcCodeBarres
import tg.milawe.geze.ui.composants.IcCodeBarresRafale
import tg.milawe.geze.ui.composants.IcEffacer
import tg.milawe.geze.ui.composants.IcRecherche
import tg.milawe.geze.ui.composants.clicNomme
import tg.milawe.geze.ui.theme.GezeTheme

@Composable
fun EcranReappro(
    articles: List<FicheArticle>,
    devise: Devise,
    nomCompte: String,
    surScanner: ((codeBarres: String) -> Unit) -> Unit,
    surValider: (lignes: List<LigneReappro>, remise: Long) -> Unit,
    surRetour: () -> Unit,
) {
    val couleurs = GezeTheme.couleurs
    var recherche by remember { mutableStateOf("") }
    // Keyed by articleId, so each article has at most one line. Updating an existing key keeps its
    // place in the map, so lines stay in first-added order.
    var lignesSaisies by remember { mutableStateOf(mapOf<String, LigneReappro>()) }
    var codeSaisi by remember { mutableStateOf("") }
    var remiseActivee by remember { mutableStateOf(false) }
    val listeState = rememberLazyListState()

    // Rebuilt on every recomposition. If two articles share an articleId, the last one wins.
    val articlesParId = articles.associateBy { it.articleId }

    val lignes: List<LigneReappro> = lignesSaisies.values.toList()
    // Only the digits of codeSaisi count, so spaces or separators are ignored; with no digits the
    // discount is 0.
    val remiseFrancs: Long = codeSaisi.filter { it.isDigit() }.toLongOrNull() ?: 0L
    // When enabled, the value is capped at 999 before toInt, so the conversion cannot overflow,
    // and Reappro.remiseEnFrancs turns it into a franc amount. Otherwise the digits are used
    // directly as francs.
    val remiseAppliquee: Long = if (remiseActivee) {
        Reappro.remiseEnFrancs(lignes, remiseFrancs.coerceAtMost(999L).toInt())
    } else {
        remiseFrancs
    }
    // The total is recomputed from the current lines and the applied discount on each
    // recomposition.
    val total: Long = Reappro.total(lignes, remiseAppliquee)

    // An article with no line counts as 0 cases.
    fun quantiteOf(articleId: String): Int =
        lignesSaisies[articleId]?.nombreCaisses ?: 0
    // A result of zero or below removes the entry, so no line ever holds zero or negative cases.
    // For example, 1 case with delta -1 drops the article from the order.
    fun ajouterDe(articleId: String, delta: Int) {
        val n = quantiteOf(articleId) + delta
        lignesSaisies = if (n <= 0) {
            lignesSaisies - articleId
        } else {
            lignesSaisies + (articleId to LigneReappro(articleId, n))
        }
    }

    // A blank query returns every article. Names match on a lowercase substring of the trimmed
    // query. References must equal the normalised query as a whole.
    val listeFiltree = remember(recherche, articles) {
        val q = recherche.trim().lowercase()
        if (q.isBlank()) articles else articles.filter { item ->
            item.nom.lowercase().contains(q) || (item.reference != null && Normalisation.normaliser(item.reference) == Normalisation.normaliser(recherche))
        }
    }

    // Dernier code scanné qu'aucune fiche ne porte.
    var codeScanne by remember { mutableStateOf<String?>(null) }

    // Une fiche reconnue par sa référence gagne une caisse, sinon le code est affiché en remarque.
    fun lancerScanReappro() {
        // The callback goes through surScanner and may run later. Each matching code adds one
        // case, so scanning the same reference twice gives two cases.
        surScanner { code ->
            val fiche = articles.find { a ->
                a.reference?.let { Normalisation.normaliser(it) == Normalisation.normaliser(code) } == true
            }
            if (fiche != null) {
                // A recognised code clears any earlier unmatched-code notice.
                codeScanne = null
                ajouterDe(fiche.articleId, 1)
            } else {
                codeScanne = code
            }
        }
    }

    // Uses the same matching and update as the single scan. Every code delivered through
    // surScanner adds one case or replaces the notice.
    fun lancerScanReapproRafale() {
        surScanner { code ->
            val fiche = articles.find { a ->
                a.reference?.let { Normalisation.normaliser(it) == Normalisation.normaliser(code) } == true
            }
            if (fiche != null) {
                codeScanne = null
                ajouterDe(fiche.articleId, 1)
            } else {
                codeScanne = code
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = couleurs.fond),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
        Bandeau {
            Row(verticalAlignment = Alignment.CenterVertically) {
            // Retour + titre.
            FlecheRetour(
                couleur = couleurs.encre,
                surRetour = surRetour,
                modifier = Modifier.size(size = 36.dp),
            )
            Spacer(modifier = Modifier.width(width = 10.dp))
            Text(
                text = nomCompte,
                color = couleurs.encre,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(weight = 1F),
                overflow = TextOverflow.Ellipsis,
            )
            // Recherche
            Row(
                modifier = Modifier
                    .weight(weight = 1.2F, fill = true)
                    .height(height = 34.dp)
                    .clip(shape = RoundedCornerShape(percent = 50))
                    .background(color = couleurs.surface)
                    .border(
                        width = 1.dp,
                        color = couleurs.or.copy(alpha = 0.35F),
                        shape = RoundedCornerShape(percent = 50),
                    )
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(space = 6.dp, alignment = Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IcRecherche(
                    modifier = Modifier.size(size = 12.dp),
                    couleur = couleurs.or,
                )
                BasicTextField(
                    value = recherche,
                    onValueChange = { s -> recherche = s },
                    textStyle = TextStyle(
                        color = couleurs.encre,
                        fontSize = 11.5.sp,
                    ),
                    cursorBrush = SolidColor(value = couleurs.or),
                    modifier = Modifier.weight(weight = 1F),
                    decorationBox = { inner ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder shows only while the field is empty. inner() is
                            // drawn after it so the cursor sits on top.
                            if (recherche.isEmpty()) {
                                Text(
                                    text = "Nom, réf., code…",
                                    color = couleurs.attenue,
                                    fontSize = 11.5.sp,
                                )
                            }
                            inner()
                        }
                    },
                )
            }
        }
        }

        // Un code scanné qu'aucune fiche ne porte n'est pas ajouté à la commande : on le signale,
        // sans rien bloquer.
        codeScanne?.let { code ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 6.dp)
                    .clip(shape = RoundedCornerShape(10.dp))
                    .background(color = couleurs.surface)
                    .border(
                        width = 1.dp,
                        color = couleurs.or,
                        shape = RoundedCornerShape(10.dp),
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(weight = 1F),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Code scanné : $code",
                        color = couleurs.encre,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = "Aucune fiche ne le porte — enregistrez l'article d'abord (Articles → scan).",
                        color = couleurs.attenue,
                        fontSize = 10.5.sp,
                        lineHeight = 14.sp,
                    )
                }
                Spacer(modifier = Modifier.width(width = 8.dp))
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(size = 22.dp)
                        .clip(shape = RoundedCornerShape(99.dp))
                        .clicNomme("Oublier ce code") { codeScanne = null },
                ) {
                    IcEffacer(modifier = Modifier.size(size = 14.dp), couleur = couleurs.attenue)
                }
            }
        }

        // Scroll automatique en tête à chaque changement du nombre de lignes.
        LaunchedEffect(lignes.size) {
            if (lignes.isNotEmpty()) listeState.animateScrollToItem(index = 0)
        }

        // Liste virtualisée ; les deux boutons de scan sont superposés dans le coin inférieur droit.
        Box(
            modifier = Modifier.weight(weight = 1F),
            contentAlignment = Alignment.TopStart,
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listeState,
                contentPadding = PaddingValues(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 14.dp),
            ) {
            // While no line has been entered, the screen lists the filtered catalogue for entry.
            // Once a line exists, it lists only the order lines. A search that matches nothing
            // shows an empty list with no message.
            if (lignes.isEmpty()) {
                if (articles.isEmpty()) {
                    item(key = "__vide_aucun") {
                        Text(
                            text = "Aucun article enregistré.",
                            color = couleurs.attenue,
                            fontSize = 12.5.sp,
                            lineHeight = 18.sp,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
                        )
                    }
                } else {
                    items(listeFiltree) { article ->
                        val qte = quantiteOf(article.articleId)
                        LigneArticleReappro(
                            article = article,
                            devise = devise,
                            quantite = qte,
                            onDelta = { delta -> ajouterDe(article.articleId, delta) },
                            onSaisir = { texte ->
                                val n = texte.filter { it.isDigit() }.take(4).toIntOrNull() ?: 0
                                ajouterDe(article.articleId, n - qte)
                            },
                        )
                    }
                }
            } else {
                // Keying by articleId is sound because the lines come from map keys, which are
                // unique.
                items(lignes, key = { it.articleId }) { ligne ->
                    val id = ligne.articleId
                    // An order line whose article is no longer listed falls back to its id as the
                    // name and to 0 for the unit cost.
                    val fiche = articlesParId[id]
                    LigneReappro(
                        nomArticle = fiche?.nom ?: id,
                        reference = fiche?.reference,
                        quantite = ligne.nombreCaisses,
                        fraisUnitaire = fiche?.fraisUnitaire ?: 0L,
                        devise = devise,
                        onDelta = { delta -> ajouterDe(id, delta) },
                    )
                }
            }
            }

            Column(
                modifier = Modifier
                    .align(alignment = Alignment.BottomEnd)
                    .padding(end = 18.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Scan en rafale.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(size = 48.dp)
                        .clip(shape = RoundedCornerShape(99.dp))
                        .background(color = couleurs.surface)
                        .border(width = 1.5.dp, color = couleurs.or, shape = RoundedCornerShape(99.dp))
                        .semantics { contentDescription = "Scanner en rafale" }
                        .clickable { lancerScanReapproRafale() },
                ) {
                    IcCodeBarresRafale(modifier = Modifier.size(size = 26.dp), couleur = couleurs.or)
                }
                Spacer(modifier = Modifier.height(height = 10.dp))
                // Scan d'un code : remplit la quantité de la fiche reconnue, sinon affiche le code
                // scanné en remarque.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .size(size = 62.dp)
                        .clip(shape = RoundedCornerShape(99.dp))
                        .background(color = couleurs.or)
                        .semantics { contentDescription = "Scanner un code" }
                        .clickable { lancerScanReappro() },
                ) {
                    IcCodeBarres(modifier = Modifier.size(size = 30.dp), couleur = couleurs.fond)
                }
            }
        }

        // The total and save button appear only when lines exist, so this button never passes an
        // empty list to surValider.
        if (lignes.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = couleurs.surface)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Total à payer",
                        color = couleurs.attenue,
                        fontSize = 12.5.sp,
                        modifier = Modifier.weight(weight = 1F),
                    )
                    Text(
                        text = formatMontant(montant = total, devise = devise),
                        color = couleurs.encre,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(modifier = Modifier.height(height = 10.dp))
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(shape = RoundedCornerShape(13.dp))
                        .background(color = couleurs.or)
                        .clickable { surValider(lignes, remiseAppliquee) }
                        .padding(vertical = 15.dp),
                ) {
                    Text(
                        text = "Enregistrer",
                        color = if (couleurs.sombre) couleurs.fond else Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
        }
    }
}
