/*
 * Sets up stateless, token-based security in which one shared matcher both marks the open routes
 * as permitted and tells JwtRequestFilter which requests to skip. Every other route needs the
 * authentication that JwtRequestFilter sets before UsernamePasswordAuthenticationFilter runs.
 * EnableMethodSecurity also turns on method-level security annotations.
 */
package plant.and.play.backend.plantandplay.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

import plant.and.play.backend.plantandplay.repositories.UserAccountRepository;

/**
 * Stateless security: registration, login, the device calls under /gateways/ and the error page
 * are open; every other call needs a token, read by JwtRequestFilter.
 */
@Configuration
@EnableMethodSecurity
public class SecurityConfig {

    private static final RequestMatcher OPEN_PATHS = new OrRequestMatcher(
            new AntPathRequestMatcher("/registration", HttpMethod.POST.name()),
            new AntPathRequestMatcher("/login", HttpMethod.POST.name()),
            new AntPathRequestMatcher("/gateways/**"),
            new AntPathRequestMatcher("/error")
    );

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, JwtUtil jwtUtil, UserAccountRepository userAccountRepository)
            throws Exception {
        // CSRF protection is off and no HTTP session is created, so each call authenticates from
        // its own header.
        return http.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .authorizeRequests().requestMatchers(OPEN_PATHS).permitAll().anyRequest().authenticated().and()
                .addFilterBefore(new JwtRequestFilter(jwtUtil, userAccountRepository, OPEN_PATHS), UsernamePasswordAuthenticationFilter.class)
                .build();
    }
}
