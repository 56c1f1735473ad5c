/*
 * Request body naming a device by MAC address, whose format the custom MacAddressValidation
 * constraint checks.
 */
package plant.and.play.backend.plantandplay.dto.input;

import org.springframework.validation.annotation.Validated;

import plant.and.play.backend.plantandplay.annotations.validation.MacAddressValidation;

@Validated
public record DeviceRegistration(@MacAddressValidation String macAddress) {
}
