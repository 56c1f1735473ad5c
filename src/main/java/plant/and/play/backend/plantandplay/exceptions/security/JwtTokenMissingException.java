/*
 * Signals a request without a JWT token; it maps to HTTP 400 Bad Request, not 401, with the
 * reason.
 */
package plant.and.play.backend.plantandplay.exceptions.security;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class JwtTokenMissingException extends ResponseStatusException {
  public JwtTokenMissingException(String reason) {
    super(HttpStatus.BAD_REQUEST, reason);
  }
}
