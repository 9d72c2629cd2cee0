package tg.milawe.geze.data

/** Couleurs du pinceau : vert entrée, terre sortie, fond nuit. */
internal const val VERT = 0xFF58C48F.toInt()
/**
 * With the 0xFF alpha these literals are Long; toInt keeps the same bits as an Android colour Int.
 */
internal const val TERRE = 0xFFD9846A.toInt()
internal const val NUIT = 0xFF17140F.toInt()
