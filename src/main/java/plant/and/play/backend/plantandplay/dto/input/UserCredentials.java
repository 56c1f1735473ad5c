/*
 * Credentials pair: an email checked by a custom constraint and a password that must be non-blank
 * and 8 to 255 characters long.
 */
package plant.and.play.backend.plantandplay.dto.input;

import javax.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.Length;

import plant.and.play.backend.plantandplay.annotations.validation.EmailValidation;

public record UserCredentials(@EmailValidation String email,
                              @NotBlank(message = "Password cannot be blank")
                              @Length(min = 8, max = 255, message = "Password must have length between 8 to 255 chars")
                              String password) {
}
