package plant.and.play.backend.plantandplay.security;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import plant.and.play.backend.plantandplay.exceptions.security.SessionExpiredException;
import plant.and.play.backend.plantandplay.exceptions.security.UnknownJwtException;

/**
 * Issues and reads the signed tokens (HMAC-SHA) that user calls carry in the Authorization header.
 * The subject of a token is the id of the user account.
 */
@Component
public class JwtUtil {

    private final Key key;
    private final Duration lifetime;

    public JwtUtil(@Value("${app.jwt.secret}") String secret, @Value("${app.jwt.lifetime}") Duration lifetime) {
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
        this.lifetime = lifetime;
    }

    public String generateToken(@NotNull final UUID userId, @NotNull final Map<String, Object> claims) {
        Date now = new Date();
        return Jwts.builder()
                .setClaims(claims)
                .setSubject(userId.toString())
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + lifetime.toMillis()))
                .signWith(key)
                .compact();
    }

    /**
     * Gives the user id that the token was issued for.
     *
     * @throws SessionExpiredException if the token has expired
     * @throws UnknownJwtException     if the token is malformed or not signed with this service's key
     */
    public UUID getUserIdFromToken(@NotNull final String token) {
        try {
            return UUID.fromString(Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody().getSubject());
        } catch (ExpiredJwtException e) {
            throw new SessionExpiredException("Session expired");
        } catch (JwtException | IllegalArgumentException e) {
            throw new UnknownJwtException("Unknown token");
        }
    }
}
