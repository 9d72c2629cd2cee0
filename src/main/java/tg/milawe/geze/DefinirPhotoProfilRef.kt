package tg.milawe.geze

import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * The String argument is non-null and is forwarded unchanged to definirPhotoProfil.
 */
class DefinirPhotoProfilRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, GezeViewModel::class.java, "definirPhotoProfil", "definirPhotoProfil(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p1: String) {
        (receiver as GezeViewModel).definirPhotoProfil(p1)
    }
}
