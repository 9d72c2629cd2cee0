/*
 * Keeps the signed-in account's email under one key of the private "compte" shared preferences,
 * read, written and cleared by the three overrides.
 */
package tg.milawe.geze.data

import android.content.Context
import android.content.SharedPreferences
import tg.milawe.geze.depots.CompteDepot

/**
 * L'adresse du compte connecté, mémorisée sur l'appareil dans les préférences partagées.
 */
class CompteStore(private val context: Context) : CompteDepot {

    /**
     * A stored blank string reads back as null, just like no address at all.
     */
    override fun adresseConnectee(): String? =
        prefs.getString(ADRESSE, null)?.takeIf { it.isNotBlank() }

    override fun poserAdresse(email: String) {
        prefs.edit().putString(ADRESSE, email).apply()
    }

    override fun oublier() {
        prefs.edit().remove(ADRESSE).apply()
    }

    /**
     * Looked up again on each access rather than held in a field.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("compte", Context.MODE_PRIVATE)

    private companion object {
        const val ADRESSE = "adresse"
    }
}
