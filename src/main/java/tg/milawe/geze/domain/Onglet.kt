/*
 * Declares Onglet as an enum of twelve constants, AUCUN among them.
 */
package tg.milawe.geze.domain

/**
 * Ordinals follow this order, so reordering the constants changes them.
 */
enum class Onglet { ACCUEIL, HISTORIQUE, DETTES, VENTES, CREDITS, STOCK, CAISSE, AUCUN, PARKING, DEDANS, ANALYSE, RECUS }
