package com.vellalor.doctorplus.network.vo

/**
 * What an observer of a repository call gets: its [status], the data, and the server's message
 * (also on success, where the screens show it as a toast).
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        /**
         * The message defaults to null.
         */
        fun <T> success(data: T?, message: String? = null): Resource<T> = Resource(Status.SUCCESS, data, message)

        fun <T> error(message: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, message)

        /**
         * Loading never carries a message.
         */
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
