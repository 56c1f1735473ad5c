/*
 * Pairs a channel index with the starting and ending times set for that channel.
 */
package plant.and.play.backend.plantandplay.dto;

import java.time.LocalTime;

public record GatewayActuatorChannelSettingsDto(int channelIndex,
                                                LocalTime startingTime,
                                                LocalTime endingTime) {
}
