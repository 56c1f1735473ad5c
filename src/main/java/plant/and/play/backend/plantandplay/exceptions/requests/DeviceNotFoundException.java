package plant.and.play.backend.plantandplay.exceptions.requests;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Exception used when the looked for device was not found in the system.
 */
public class DeviceNotFoundException extends ResponseStatusException {
    /**
     * Maps to 404 Not Found; the reason becomes the exception's reason text.
     */
    public DeviceNotFoundException(String reason) {
        super(HttpStatus.NOT_FOUND, reason);
    }
}
