package tg.milawe.geze.domain

/** Ton d’un encart. */
enum class TonEncart { DOUX, REMISE, ALERTE, VERT }
