package com.meltatec.school.networks

/** An error the server reported in its response body. */
open class ServerResponseException(message: String?) : RuntimeException(message)
