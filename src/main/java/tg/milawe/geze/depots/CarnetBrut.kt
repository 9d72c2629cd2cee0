package tg.milawe.geze.depots

import tg.milawe.geze.domain.AjustementStock
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Categorie
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.Dette
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.LigneVente
import tg.milawe.geze.domain.Objectif
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.Operation
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Personne
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.ServiceCaisse
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Vente
import tg.milawe.geze.domain.Versement

/**
 * Le contenu brut d'un carnet, avant tout calcul : les réglages de la boutique
 * et toutes les listes saisies.
 */
data class CarnetBrut(
    val devise: Devise,
    val nomBoutique: String,
    val fuseau: String,
    val lieu: String,
    val nomParking: String,
    val comptes: List<Compte>,
    val operations: List<Operation>,
    val dettes: List<Dette>,
    val articles: List<Article>,
    val ventes: List<Vente>,
    val lignesVente: List<LigneVente>,
    val rayons: List<Rayon>,
    val ajustementsStock: List<AjustementStock>,
    val personnes: List<Personne>,
    val categories: List<Categorie>,
    val operateurs: List<Operateur>,
    val servicesCaisse: List<ServiceCaisse>,
    val typesEngin: List<TypeEngin> = emptyList(),
    val passages: List<Passage> = emptyList(),
    val objectifs: List<Objectif>,
    val versements: List<Versement>,
)
