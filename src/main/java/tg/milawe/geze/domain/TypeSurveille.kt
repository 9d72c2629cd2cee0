package tg.milawe.geze.domain

/** Ce que l'on surveille : un crédit, ou du stock. */
enum class TypeSurveille { CREDIT, STOCK }
