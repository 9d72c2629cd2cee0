package tg.milawe.geze.domain

/** Où est placée l'épargne. */
enum class LieuEpargne { PORTEFEUILLE, NUMERO, TIRELIRE, BANQUE }
