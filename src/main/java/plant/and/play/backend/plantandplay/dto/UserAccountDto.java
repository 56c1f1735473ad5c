/*
 * Exposes a user account's identifier, email, first and last name, role and language, along with
 * an impersonated user identifier.
 */
package plant.and.play.backend.plantandplay.dto;

import java.util.UUID;

import plant.and.play.backend.plantandplay.enums.Role;

public record UserAccountDto(UUID uuid,
                             String email,
                             String firstName,
                             String lastname,
                             Role role,
                             String lang,
                             UUID impersonatedUserId) {
}
