package tg.milawe.geze.domain

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Un nouvel identifiant texte unique.
 *
 * UUID aléatoire : aucune coordination nécessaire, on peut en créer partout,
 * même hors ligne.
 */
@OptIn(ExperimentalUuidApi::class)
fun nouvelId(): String = Uuid.random().toString()
