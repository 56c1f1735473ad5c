/*
 * Carries one actuator channel outward, pairing its number, name and connection status with the
 * automatic irrigation rules attached to that channel.
 */
package plant.and.play.backend.plantandplay.dto;

import java.util.List;
import java.util.UUID;

import plant.and.play.backend.plantandplay.enums.ChannelStatus;

public record ActuatorChannelDto(UUID id,
                                 int channelNumber,
                                 String name,
                                 ChannelStatus connectionStatus,
                                 List<AutomaticIrrigationRuleDto> automaticIrrigationRules) {
}
