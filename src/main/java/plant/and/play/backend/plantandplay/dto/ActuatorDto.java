/*
 * Describes one actuator device, keyed by its MAC address, with its health status, name,
 * registration and last-ping timestamps, and the channels it exposes.
 */
package plant.and.play.backend.plantandplay.dto;

import java.time.LocalDateTime;
import java.util.List;

import plant.and.play.backend.plantandplay.enums.DeviceStatus;

public record ActuatorDto(String macAddress,
                          DeviceStatus deviceStatus,
                          String name,
                          LocalDateTime addedToSystem,
                          LocalDateTime lastPing,
                          List<ActuatorChannelDto> channels) {
}
