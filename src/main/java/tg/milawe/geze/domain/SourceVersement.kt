package tg.milawe.geze.domain

/** D'où vient un versement : saisi à la main ou lu dans un SMS. */
enum class SourceVersement { MAIN, SMS }
