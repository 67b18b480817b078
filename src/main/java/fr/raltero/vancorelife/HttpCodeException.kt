package fr.raltero.vancorelife

/** Erreur HTTP portant le code de réponse du serveur. */
class HttpCodeException(val code: Int, detail: String? = null) :
    Exception(detail ?: "Le serveur a répondu avec le code $code.")
