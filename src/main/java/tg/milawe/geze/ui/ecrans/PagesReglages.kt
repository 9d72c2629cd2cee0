package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import tg.milawe.geze.ui.composants.IlAlertes
import tg.milawe.geze.ui.composants.IlImprimanteGrande
import tg.milawe.geze.ui.composants.IlLectureSms
import tg.milawe.geze.ui.composants.IlSignalVente
import tg.milawe.geze.ui.composants.IlTicket
import tg.milawe.geze.ui.composants.IlVerrouillage

// Illustrations shown on the settings pages, each drawn into the given modifier.
internal val ILLUSTRATIONS_REGLAGES: List<@Composable (Modifier) -> Unit> = listOf(
    @Composable { m: Modifier -> IlTicket(m) },
    @Composable { m: Modifier -> IlImprimanteGrande(m) },
    @Composable { m: Modifier -> IlSignalVente(m) },
    @Composable { m: Modifier -> IlVerrouillage(m) },
    @Composable { m: Modifier -> IlLectureSms(m) },
    @Composable { m: Modifier -> IlAlertes(m) },
)
