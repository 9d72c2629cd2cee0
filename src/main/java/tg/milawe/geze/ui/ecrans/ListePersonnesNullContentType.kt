package tg.milawe.geze.ui.ecrans
