/*
 * Signals an invalid path variable; Spring turns it into an HTTP 400 Bad Request response carrying
 * the supplied reason.
 */
package plant.and.play.backend.plantandplay.exceptions.requests;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class PathVariableConstraintViolationException extends ResponseStatusException {
    public PathVariableConstraintViolationException(String reason){
        super(HttpStatus.BAD_REQUEST, reason);
    }
}
