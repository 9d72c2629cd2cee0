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

/** Tout le contenu de la boutique, réuni pour composer une sauvegarde. */
data class Contenu(
    val devise: Devise,
    val nomProfil: String,
    val comptes: List<Compte>,
    val categories: List<Categorie>,
    val personnes: List<Personne>,
    val operations: List<Operation>,
    val dettes: List<Dette>,
    val articles: List<Article>,
    val ventes: List<Vente>,
    val lignesVente: List<LigneVente>,
    val operateurs: List<Operateur>,
    val rayons: List<Rayon>,
    val ajustementsStock: List<AjustementStock>,
    val servicesCaisse: List<ServiceCaisse>,
    val typesEngin: List<TypeEngin>,
    val passages: List<Passage>,
    val objectifs: List<Objectif>,
    val versements: List<Versement>,
    val nomBoutique: String,
    val sousTitreTicket: String = "",
    val piedTicket: String,
)
