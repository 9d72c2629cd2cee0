package tg.milawe.geze.domain

/** Couleur d’une ligne de détail. */
enum class TonDetail { NEUTRE, VERT, TERRE, OR, GRIS }
