/*
 * Describes one gateway by its MAC address and name, with its status, last connection time and
 * registration time.
 */
package plant.and.play.backend.plantandplay.dto;

import java.time.LocalDateTime;

import plant.and.play.backend.plantandplay.enums.DeviceStatus;

public record GatewayDto(String gatewayMacAddress,
                         String name,
                         DeviceStatus status,
                         LocalDateTime lastConnection,
                         LocalDateTime addedToSystem) {
}
