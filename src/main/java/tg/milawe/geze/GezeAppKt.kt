@file:JvmName("GezeAppKt")

package tg.milawe.geze

import android.content.Context

/** Le graphe de l'application, depuis n'importe quel contexte. */
val Context.appGraph: AppGraph
    get() = (applicationContext as GezeApp).graph
