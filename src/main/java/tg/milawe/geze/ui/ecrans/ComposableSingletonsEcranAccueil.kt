/*
 * Keeps ready-made composable lambdas in one singleton object, so each field is initialized once,
 * when the object is first used, and the same instance is reused by every caller. Each icon lambda
 * takes no parameters and calls one icon composable with a fixed 34 dp size modifier, while the
 * spacer lambda runs in a lazy list item scope.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tg.milawe.geze.ui.composants.IlEpargne
import tg.milawe.geze.ui.composants.IlAnalyse
import tg.milawe.geze.ui.composants.IlArticles
import tg.milawe.geze.ui.composants.IlCalculatrice
import tg.milawe.geze.ui.composants.IlCategories
import tg.milawe.geze.ui.composants.IlClients
import tg.milawe.geze.ui.composants.IlComptes
import tg.milawe.geze.ui.composants.IlGezeWeb
import tg.milawe.geze.ui.composants.IlJournal
import tg.milawe.geze.ui.composants.IlRapports
import tg.milawe.geze.ui.composants.IlStock
import tg.milawe.geze.ui.composants.IlDedans
import tg.milawe.geze.ui.composants.IlMonParking
import tg.milawe.geze.ui.composants.IlParking

/**
 * Shared composable lambdas of the home screen: the bottom list spacer
 * and the 34 dp icons of the menu entries.
 */
internal object ComposableSingletonsEcranAccueil {
    /**
     * Needs a LazyItemScope receiver, so it can only be passed as item content of a lazy list,
     * where it adds 120 dp of blank height.
     */
    val espaceDeFin: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(120.dp)) }
    /**
     * Several fields draw the same icon, such as three for IlCalculatrice and three for
     * IlRapports; they are separate instances, so the caller's choice of field, not the icon,
     * tells them apart.
     */
    val lambdaNeg1038011148: @Composable () -> Unit = { IlCalculatrice(Modifier.size(34.dp)) }
    val lambdaNeg1267174348: @Composable () -> Unit = { IlGezeWeb(Modifier.size(34.dp)) }
    val lambdaNeg1310959640: @Composable () -> Unit = { IlAnalyse(Modifier.size(34.dp)) }
    val lambdaNeg1318189167: @Composable () -> Unit = { IlRapports(Modifier.size(34.dp)) }
    val iconeStock: @Composable () -> Unit = { IlStock(Modifier.size(34.dp)) }
    val iconeComptes: @Composable () -> Unit = { IlComptes(Modifier.size(34.dp)) }
    val lambdaNeg1569829670: @Composable () -> Unit = { IlRapports(Modifier.size(34.dp)) }
    val iconeClients: @Composable () -> Unit = { IlClients(Modifier.size(34.dp)) }
    /**
     * Changing the 34 dp size here changes only this one entry, because every icon repeats its own
     * modifier.
     */
    val lambdaNeg289853588: @Composable () -> Unit = { IlParking(Modifier.size(34.dp)) }
    val lambdaNeg337303060: @Composable () -> Unit = { IlClients(Modifier.size(34.dp)) }
    val lambdaNeg418683577: @Composable () -> Unit = { IlJournal(Modifier.size(34.dp)) }
    val lambdaNeg622963563: @Composable () -> Unit = { IlDedans(Modifier.size(34.dp)) }
    val lambdaNeg977272278: @Composable () -> Unit = { IlCategories(Modifier.size(34.dp)) }
    val lambdaNeg99432719: @Composable () -> Unit = { IlAnalyse(Modifier.size(34.dp)) }
    val lambda1490195979: @Composable () -> Unit = { IlRapports(Modifier.size(34.dp)) }
    val iconeArticles: @Composable () -> Unit = { IlArticles(Modifier.size(34.dp)) }
    /**
     * IlMonParking and IlParking are different composables, each drawn by its own field.
     */
    val lambda374724232: @Composable () -> Unit = { IlMonParking(Modifier.size(34.dp)) }
    val lambda9382812: @Composable () -> Unit = { IlCalculatrice(Modifier.size(34.dp)) }
    val lambda591982470: @Composable () -> Unit = { IlEpargne(Modifier.size(34.dp)) }
    val lambda850226761: @Composable () -> Unit = { IlCalculatrice(Modifier.size(34.dp)) }
}
