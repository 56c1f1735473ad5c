package plant.and.play.backend.plantandplay.exceptions.security;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Exception used when the user account was not found
 * Returned as a response to client
 */
public class UserNotFoundException extends ResponseStatusException {

  /**
   * Maps to 404 Not Found even though it sits with the security exceptions.
   */
  public UserNotFoundException(String reason) {
    super(HttpStatus.NOT_FOUND, reason);
  }
}
