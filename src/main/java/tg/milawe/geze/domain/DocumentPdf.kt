package tg.milawe.geze.domain
