/*
 * Thrown by ChannelStatus.decode for unrecognised input, so a bad status becomes an HTTP 400
 * response with the reason.
 */
package plant.and.play.backend.plantandplay.exceptions.requests;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class UnknownChannelStatusException extends ResponseStatusException {
    public UnknownChannelStatusException(String reason) {
        super(HttpStatus.BAD_REQUEST, reason);
    }
}
