package tg.milawe.geze.domain

/** Sens d'une dette : je dois, ou on me doit. */
enum class SensDette { JE_DOIS, ON_ME_DOIT }
