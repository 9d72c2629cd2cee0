package tg.milawe.geze.data

import androidx.room.RoomDatabaseConstructor

/** Construit la base par l'implémentation écrite à la main ([GezeDb_Impl]). */
object GezeDbConstructor : RoomDatabaseConstructor<GezeDb> {
    override fun initialize(): GezeDb = GezeDb_Impl()
}
