/*
 * Drives login and the token check end to end over HTTP: a registered user logs in and uses the
 * returned token, then calls with a missing, unreadable, expired or orphaned token are checked for
 * their statuses. The test reads the application's own signing secret so that it can forge an
 * expired token.
 */
package plant.and.play.backend.plantandplay.controllers;

import static org.assertj.core.api.AssertionsForClassTypes.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.http.HttpMethod.GET;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import plant.and.play.backend.plantandplay.BaseCT;
import plant.and.play.backend.plantandplay.dto.UserAccountDto;
import plant.and.play.backend.plantandplay.dto.input.UserCredentials;
import plant.and.play.backend.plantandplay.dto.input.UserRegistrationData;
import plant.and.play.backend.plantandplay.security.JwtUtil;

/**
 * Login and the token check in front of the user calls.
 */
class AuthenticationTests extends BaseCT {
    private static final String USERS_USER_ID_GATEWAYS_PATH = "/users/{userId}/gateways";

    /**
     * Unlike testRestTemplate, this client throws on 4xx answers, so it is used where a call must
     * either succeed or throw.
     */
    @Autowired
    private RestTemplate restTemplate;

    @Value("${app.jwt.secret}")
    private String jwtSecret;

    /**
     * Returns the status instead of throwing, so rejections can be compared directly.
     */
    private HttpStatus getGatewaysWithToken(final String token, final UUID userId) {
        HttpHeaders headers = new HttpHeaders();
        // The token is sent bare, with no scheme prefix, because JwtRequestFilter passes the whole
        // header to JwtUtil.
        headers.set(HttpHeaders.AUTHORIZATION, token);
        return testRestTemplate.exchange(USERS_USER_ID_GATEWAYS_PATH, GET, new HttpEntity<>(headers), String.class,
                Map.of("userId", userId)).getStatusCode();
    }

    @Test
    void testIfRegisteredUserCanLogInAndUseTheToken() {
        final UserAccountDto user = restTemplate.postForObject("/registration",
                new UserRegistrationData("login@plantandplay.example", "Jane", "Doe", "password1", "password1"), UserAccountDto.class);

        final String token = restTemplate.postForObject("/login", new UserCredentials("login@plantandplay.example", "password1"), String.class);

        assertThat(getGatewaysWithToken(token, user.uuid())).isEqualTo(HttpStatus.OK);
        // HttpURLConnection cannot hand back a 401 answer to a streamed request body
        final SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setOutputStreaming(false);
        testRestTemplate.getRestTemplate().setRequestFactory(requestFactory);
        // A wrong password for the same email must get a 401 answer.
        assertThat(testRestTemplate.postForEntity("/login", new UserCredentials("login@plantandplay.example", "password2"), String.class)
                .getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void testIfUserCallsWithoutValidTokenAreRejected() {
        // With no Authorization header the filter answers 400, which this client surfaces as
        // BadRequest.
        assertThrows(HttpClientErrorException.BadRequest.class,
                () -> restTemplate.getForEntity(USERS_USER_ID_GATEWAYS_PATH, String.class, DEFAULT_USER_ID));
        assertThat(getGatewaysWithToken("garbage", DEFAULT_USER_ID)).isEqualTo(HttpStatus.UNAUTHORIZED);

        // A lifetime of minus one minute puts the expiration a minute before the issue time, so
        // this token, signed with the real secret, is already expired and must also yield 401.
        final String expiredToken = new JwtUtil(jwtSecret, Duration.ofMinutes(-1)).generateToken(DEFAULT_USER_ID, Map.of());
        assertThat(getGatewaysWithToken(expiredToken, DEFAULT_USER_ID)).isEqualTo(HttpStatus.UNAUTHORIZED);

        final UUID unknownUserId = UUID.randomUUID();
        // A validly signed token for a random UUID finds no account and yields 404, not 401.
        assertThat(getGatewaysWithToken(jwtUtil.generateToken(unknownUserId, Map.of()), unknownUserId)).isEqualTo(HttpStatus.NOT_FOUND);
    }
}
