/*
 * Plan values serialize as the lowercase names given by their SerialName annotations.
 */
package com.dalratia.app.entitlement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Plan {
    @SerialName("monthly")
    Monthly,

    @SerialName("annual")
    Annual,

    @SerialName("lifetime")
    Lifetime,
}
