/*
 * Input for an automatic irrigation rule: a name plus its starting and ending times of day.
 */
package plant.and.play.backend.plantandplay.dto.input;

import java.time.LocalTime;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

/**
 * Validation requires a name of at most 255 characters that is not blank (so "   " fails), and
 * non-null starting and ending times.
 */
public record AutomaticIrrigationRuleTemplate(@NotBlank(message = "Field cannot be empty")
                                              @Length(max = 255, message = "Field cannot be longer than 255 chars")
                                              String name,
                                              @NotNull LocalTime startingTime,
                                              @NotNull LocalTime endingTime) {
}
