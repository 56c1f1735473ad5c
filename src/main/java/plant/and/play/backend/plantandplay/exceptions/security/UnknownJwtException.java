/*
 * Signals an unrecognised JWT; Spring answers with HTTP 401 Unauthorized and the supplied reason.
 */
package plant.and.play.backend.plantandplay.exceptions.security;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class UnknownJwtException extends ResponseStatusException {
  public UnknownJwtException(String reason) {
    super(HttpStatus.UNAUTHORIZED, reason);
  }
}
