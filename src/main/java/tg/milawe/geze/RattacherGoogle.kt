/*
 * Passes an email and the partage flag, in that order, straight to the model's rattacherGoogle.
 */
package tg.milawe.geze

import tg.milawe.geze.ui.GezeViewModel

internal class RattacherGoogle(private val model: GezeViewModel) : (String, Boolean) -> Unit {
    override fun invoke(email: String, partage: Boolean) = model.rattacherGoogle(email, partage)
}
