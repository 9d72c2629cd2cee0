package tg.milawe.geze.data

import androidx.room.RoomDatabaseConstructor

/** KSP génère l'implémentation réelle de la base. */
@Suppress("KotlinNoActualForExpect")
expect object GezeDbConstructor : RoomDatabaseConstructor<GezeDb> {
    /**
     * Room's KSP output supplies the actual for each target.
     */
    override fun initialize(): GezeDb
}
