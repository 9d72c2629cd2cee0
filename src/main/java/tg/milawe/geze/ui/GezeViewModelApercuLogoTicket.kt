package tg.milawe.geze.ui

import androidx.compose.ui.graphics.ImageBitmap
import tg.milawe.geze.domain.LogoTicket

/** Aperçu du logo thermique du ticket à la taille donnée, ou null s'il n'y en a pas. */
fun GezeViewModel.apercuLogoTicket(taille: LogoTicket.Taille): ImageBitmap? = graph.dessin
    .logoThermique(mmDuTicketTexte(), taille)?.apercu
