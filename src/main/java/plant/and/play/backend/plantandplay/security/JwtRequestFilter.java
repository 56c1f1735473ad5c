/*
 * Authenticates each non-open request from the raw Authorization header and puts the matching user
 * account into the security context for later filters and controllers. SecurityConfig passes in
 * the same matcher that it permits, so open paths skip this filter. Any ResponseStatusException
 * raised while reading the token or loading the account ends the request with that status instead
 * of continuing the chain.
 */
package plant.and.play.backend.plantandplay.security;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.server.ResponseStatusException;

import plant.and.play.backend.plantandplay.exceptions.security.JwtTokenMissingException;
import plant.and.play.backend.plantandplay.exceptions.security.UserNotFoundException;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.repositories.UserAccountRepository;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

/**
 * Authenticates every request outside the open paths by the raw token in the Authorization header.
 * Exceptions thrown here never reach Spring MVC, so their status and reason are written to the
 * response here.
 */
public class JwtRequestFilter extends OncePerRequestFilter {

    private static final LoggerWrapper logger = LoggerWrapper.getLogger(JwtRequestFilter.class);

    private final JwtUtil jwtUtil;
    private final UserAccountRepository userAccountRepository;
    private final RequestMatcher openPaths;

    public JwtRequestFilter(JwtUtil jwtUtil, UserAccountRepository userAccountRepository, RequestMatcher openPaths) {
        this.jwtUtil = jwtUtil;
        this.userAccountRepository = userAccountRepository;
        this.openPaths = openPaths;
    }

    @Override
    protected boolean shouldNotFilter(HttpServletRequest request) {
        // Matching requests bypass this filter, and permitAll in SecurityConfig then lets them
        // through with no authentication set.
        return openPaths.matches(request);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        try {
            String token = request.getHeader(HttpHeaders.AUTHORIZATION);
            // A missing or whitespace-only header is rejected before any parsing.
            if (token == null || token.isBlank()) {
                throw new JwtTokenMissingException("Authorization token is missing");
            }
            // getUserIdFromToken may itself throw for expired or unreadable tokens. A validly
            // signed token whose user no longer exists fails here instead.
            UserAccountEntity userAccountEntity = userAccountRepository.findById(jwtUtil.getUserIdFromToken(token))
                    .orElseThrow(() -> new UserNotFoundException("User not found by token"));
            // The authority is ROLE_ plus the enum name, so Role.USER gives ROLE_USER. The account
            // entity becomes the principal that AuthenticationHolder casts back.
            SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                    userAccountEntity, null, List.of(new SimpleGrantedAuthority("ROLE_" + userAccountEntity.getRole().name()))
            ));
        } catch (ResponseStatusException e) {
            logger.actionFailedInfo("authenticateRequest", e.getReason());
            response.sendError(e.getRawStatusCode(), e.getReason());
            // Returning without calling the chain stops the request here, so no controller runs
            // for an unauthenticated call.
            return;
        }
        filterChain.doFilter(request, response);
    }
}
