/*
 * Bundles three standard constraints into one reusable annotation for names on fields, parameters
 * and local variables. It has no validator of its own, so each composed constraint is checked and
 * reported separately.
 */
package plant.and.play.backend.plantandplay.annotations.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.Length;

@NotBlank(message = "Field cannot be empty")
@Length(max = 255, message = "Field cannot be longer than 255 chars")
@Pattern(regexp = "([A-Za-z])+", message = "Field must only contain letters in upper or lower case")
@Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {})
public @interface NameValidation {
    String message() default "Wrong format of name";

    Class<?>[] groups() default {};
    @SuppressWarnings("unused")
    Class<? extends Payload>[] payload() default {};
}
