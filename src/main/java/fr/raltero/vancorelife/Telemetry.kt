/*
 * Holds one telemetry snapshot that kotlinx.serialization maps from snake_case keys such as
 * "battery_v".
 */
package fr.raltero.vancorelife

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a key missing from the input decodes to null instead of failing;
 * updatedAt stays an unparsed string.
 */
@Serializable
data class Telemetry(
    @SerialName("battery_percent") val batteryPercent: Double? = null,
    @SerialName("battery_v") val batteryVoltage: Double? = null,
    @SerialName("solar_w") val solarWatts: Double? = null,
    @SerialName("battery_a") val batteryCurrent: Double? = null,
    @SerialName("consumption_w") val consumptionWatts: Double? = null,
    @SerialName("temp_in") val temperatureInside: Double? = null,
    @SerialName("humidity") val humidity: Double? = null,
    @SerialName("pressure_hpa") val pressureHPa: Double? = null,
    @SerialName("water_clean") val cleanWater: Double? = null,
    @SerialName("updated_at") val updatedAt: String? = null
)
