/*
 * Signals insufficient user rights; Spring turns it into an HTTP 403 Forbidden response carrying
 * the supplied reason.
 */
package plant.and.play.backend.plantandplay.exceptions.requests;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class UserDoesNotHaveCorrectRights extends ResponseStatusException {
    public UserDoesNotHaveCorrectRights(String reason) {
        super(HttpStatus.FORBIDDEN, reason);
    }
}
