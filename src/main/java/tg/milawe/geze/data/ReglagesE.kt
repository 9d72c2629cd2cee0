package tg.milawe.geze.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The DAO reads only id 1, so keep id at its default of 1.
 */
@Entity(tableName = "reglages")
data class ReglagesE(
    @PrimaryKey val id: Int = 1,
    val devise: String,
    val compteParDefautId: String,
    val premium: Boolean = false,
    /** Masquage des montants. */
    val montantsMasques: Boolean = false,
    /** Monde courant, "racine" par défaut. */
    val monde: String = "racine",
    /** Thème ; -1 par défaut. */
    val modeSombre: Int = -1
)
