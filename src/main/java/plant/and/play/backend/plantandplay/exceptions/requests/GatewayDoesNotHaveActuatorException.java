/*
 * Signals a missing actuator on a gateway; Spring turns it into an HTTP 404 Not Found response
 * with the supplied reason.
 */
package plant.and.play.backend.plantandplay.exceptions.requests;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class GatewayDoesNotHaveActuatorException extends ResponseStatusException {
    public GatewayDoesNotHaveActuatorException(String reason){
        super(HttpStatus.NOT_FOUND, reason);
    }
}
