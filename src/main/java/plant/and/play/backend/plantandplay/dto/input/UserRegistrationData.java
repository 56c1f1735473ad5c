/*
 * Registration input holding email, first name, surname, password and its repeat, each validated
 * on its own.
 */
package plant.and.play.backend.plantandplay.dto.input;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

import plant.and.play.backend.plantandplay.annotations.validation.EmailValidation;
import plant.and.play.backend.plantandplay.annotations.validation.NameValidation;

/**
 * NotEmpty catches null or empty passwords, while Size, which accepts null, bounds the length to 8
 * to 255 characters; a 7-character password fails with the "at least 8" message. Constraints apply
 * to each field alone, so checking that passwordRepeat matches password has to happen outside this
 * record.
 */
public record UserRegistrationData(
    @EmailValidation String email,
    @NameValidation(message = "Parameter firstName " +
      "must not be blank, longer than 255 chars or contain different chars then letters") String firstName,
    @NameValidation(message = "Parameter surname " +
      "must not be blank, longer than 255 chars or contain different chars then letters") String surname,
    @NotEmpty(message = "Password has to be filled") @Size(min = 8, max = 255,
      message = "Password has to be at least 8 characters long") String
      password,
    @NotEmpty(message = "Password repeat has to be filled") @Size(min = 8, max = 255,
      message = "Password repeat has to be at least 8 characters long") String
      passwordRepeat) {
}
