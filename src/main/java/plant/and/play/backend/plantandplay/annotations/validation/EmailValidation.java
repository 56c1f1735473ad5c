/*
 * Composed Bean Validation constraint that requires a non-blank value, a well-formed email address
 * and at most 255 characters. Each failing member constraint is reported with its own message.
 */
package plant.and.play.backend.plantandplay.annotations.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.Length;

@NotBlank(message = "Email cannot be empty")
@Email(message = "Email must be a well-formed email address")
@Length(max = 255, message = "Email cannot be longer than 255 chars")
@Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {})
public @interface EmailValidation {
    String message() default "Wrong format of email";

    Class<?>[] groups() default {};
    @SuppressWarnings("unused")
    Class<? extends Payload>[] payload() default {};
}
