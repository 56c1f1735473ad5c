/*
 * Input carrying a user's new first name and surname, each checked by the custom NameValidation
 * constraint.
 */
package plant.and.play.backend.plantandplay.dto.input;

import plant.and.play.backend.plantandplay.annotations.validation.NameValidation;

/**
 * Both fields use the same constraint and differ only in the message, so a failure names the
 * rejected parameter.
 */
public record UserNewDataTemplate(@NameValidation(message = "Parameter firstName " +
        "must not be blank, longer than 255 chars or contain different chars then letters") String firstName,
                                         @NameValidation(message = "Parameter surname " +
                                                 "must not be blank, longer than 255 chars " +
                                                 "or contain different chars then letters") String surname) {
}
