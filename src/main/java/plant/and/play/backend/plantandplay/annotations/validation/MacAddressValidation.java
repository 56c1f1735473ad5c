/*
 * Composed constraint for MAC addresses: the value must be non-blank and consist of six two-digit
 * hex groups joined by colons, in either letter case, for example 0a:1B:2c:3D:4e:5F.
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

@NotBlank(message = "Mac address cannot be empty")
@Pattern(regexp = "([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}", message = "Mac address must be six pairs of hex digits separated by colons")
@Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {})
public @interface MacAddressValidation {
    String message() default "Wrong format of mac address";

    Class<?>[] groups() default {};
    @SuppressWarnings("unused")
    Class<? extends Payload>[] payload() default {};
}
