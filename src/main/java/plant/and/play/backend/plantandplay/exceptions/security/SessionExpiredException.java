/*
 * Signals an expired session; Spring turns it into an HTTP 401 Unauthorized response carrying the
 * supplied reason.
 */
package plant.and.play.backend.plantandplay.exceptions.security;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class SessionExpiredException extends ResponseStatusException {

  public SessionExpiredException(String reason) {
    super(HttpStatus.UNAUTHORIZED, reason);
  }
}
