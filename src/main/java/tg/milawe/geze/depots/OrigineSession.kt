package tg.milawe.geze.depots

/** Par quelle porte la session est entrée. */
enum class OrigineSession { QR, CODE, GOOGLE }
