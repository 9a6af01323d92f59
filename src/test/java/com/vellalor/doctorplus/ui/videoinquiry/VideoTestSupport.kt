package com.vellalor.doctorplus.ui.videoinquiry

import com.google.gson.JsonObject
import com.vellalor.doctorplus.testing.TestBackend

/** The backend's order state for the video consultation tests. */
object VideoTestSupport {

    /** The backend's order [id]. */
    fun order(id: Long): JsonObject =
        TestBackend.server.stateSnapshot().getAsJsonArray("orders").map { it.asJsonObject }
            .first { it.get("id").asLong == id }
}
