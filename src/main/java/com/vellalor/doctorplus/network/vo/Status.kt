package com.vellalor.doctorplus.network.vo

/**
 * The state of a [Resource]: loaded, failed, or on its way.
 */
enum class Status {
    /**
     * NetworkBoundResource sets LOADING first, then either SUCCESS or ERROR, once.
     */
    SUCCESS,
    ERROR,
    LOADING
}
