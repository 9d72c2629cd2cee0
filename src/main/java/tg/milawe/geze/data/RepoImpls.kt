package tg.milawe.geze.data

import androidx.room.RoomDatabase
import androidx.room.immediateTransaction
import androidx.room.useWriterConnection

/** Exécute [bloc] dans une seule transaction d'écriture. */
internal suspend fun <T> RoomDatabase.enUneSeuleEcriture(bloc: suspend () -> T): T =
    useWriterConnection { connexion -> connexion.immediateTransaction { bloc() } }
