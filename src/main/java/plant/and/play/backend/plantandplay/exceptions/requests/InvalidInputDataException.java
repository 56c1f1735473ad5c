/*
 * Produces HTTP 400 Bad Request for invalid input, from either a given reason or validation
 * binding results.
 */
package plant.and.play.backend.plantandplay.exceptions.requests;

import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.web.server.ResponseStatusException;

public class InvalidInputDataException extends ResponseStatusException {
    public InvalidInputDataException(String reason){
        super(HttpStatus.BAD_REQUEST, reason);
    }
    /**
     * Only the first error's default message is kept; an empty error list throws
     * IndexOutOfBoundsException, so call this only when errors exist.
     */
    public InvalidInputDataException(BindingResult bindingResult){
        super(HttpStatus.BAD_REQUEST, bindingResult.getAllErrors().get(0).getDefaultMessage());
    }
}
