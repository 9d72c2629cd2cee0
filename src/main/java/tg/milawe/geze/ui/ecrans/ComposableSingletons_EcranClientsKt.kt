/*
 * Wraps IcRetour, IcPlus, IcTri and IcLoupe as lambdas that take a modifier and a colour, stored
 * on an object so that each one is created once and shared. Each lambda passes both arguments
 * through unchanged, so size and tint are left entirely to the caller.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.ui.composants.IcLoupe
import tg.milawe.geze.ui.composants.IcPlus
import tg.milawe.geze.ui.composants.IcRetour
import tg.milawe.geze.ui.composants.IcTri

/**
 * Singletons Compose pour `EcranClients`.
 */
object ComposableSingletons_EcranClientsKt {
    @Suppress("ktlint:standard:function-naming")
    val retourIcon: @Composable (Modifier, Color) -> Unit = { m, c -> IcRetour(m, c) }

    @Suppress("ktlint:standard:function-naming")
    val plusIcon: @Composable (Modifier, Color) -> Unit = { m, c -> IcPlus(m, c) }

    @Suppress("ktlint:standard:function-naming")
    val triIcon: @Composable (Modifier, Color) -> Unit = { m, c -> IcTri(m, c) }

    @Suppress("ktlint:standard:function-naming")
    val loupeIcon: @Composable (Modifier, Color) -> Unit = { m, c -> IcLoupe(m, c) }
}
