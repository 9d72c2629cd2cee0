/*
 * A composable that takes a Boolean and a callback; its empty body draws nothing.
 */
package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable

@Composable
fun EcransEntreeVide(value : Boolean, action : ()->Unit) {

}
