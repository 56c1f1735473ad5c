package plant.and.play.backend.plantandplay.security;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

import plant.and.play.backend.plantandplay.model.UserAccountEntity;

/**
 * Gives the user account that JwtRequestFilter authenticated for the current request.
 */
@Component
public class AuthenticationHolder {
    public UserAccountEntity getApiCaller() {
        return (UserAccountEntity) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }
}
