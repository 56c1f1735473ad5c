/*
 * Base for component tests that start the full application on a random port and call it over HTTP.
 * Before every test, init wipes the repositories, stores a default user, waits until that user can
 * be read back, signs a JWT for it, and builds a TestRestTemplate that sends the token on every
 * request. Subclasses use the injected repositories, the helpers and buildPath to set up data and
 * form request URLs. @DirtiesContext with BEFORE_CLASS gives each test class a fresh application
 * context.
 */
package plant.and.play.backend.plantandplay;

import de.mkammerer.argon2.Argon2;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.transaction.Transactional;
import javax.validation.constraints.NotNull;

import org.awaitility.Awaitility;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ActiveProfiles;

import plant.and.play.backend.plantandplay.beans.DatabaseDataFetcherConfig;
import plant.and.play.backend.plantandplay.beans.RestTemplateConfig;
import plant.and.play.backend.plantandplay.beans.SecurityBeans;
import plant.and.play.backend.plantandplay.enums.Role;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.repositories.ActuatorChannelsRepository;
import plant.and.play.backend.plantandplay.repositories.ActuatorRepository;
import plant.and.play.backend.plantandplay.repositories.AutomaticIrrigationRulesRepository;
import plant.and.play.backend.plantandplay.repositories.GatewayRepository;
import plant.and.play.backend.plantandplay.repositories.UserAccountRepository;
import plant.and.play.backend.plantandplay.security.JwtUtil;
import plant.and.play.backend.plantandplay.utils.DatabaseDataFetcher;

@SpringBootTest(
        webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        classes = {
                SecurityBeans.class,
                RestTemplateConfig.class,
                DatabaseDataFetcherConfig.class
        }
)
@ActiveProfiles("test")
@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_CLASS)
public abstract class BaseCT {


    private static final String BASE_URL = "http://localhost:";

    // Argon2 cost settings for subclasses that hash passwords with the injected Argon2 bean;
    // memory is counted in KiB, so 1 << 20 is 1,048,576 KiB.
    protected static final int HASH_ITERATIONS = 5;
    protected static final int HASH_MEMORY_KIB = 1 << 20; //1024MiB
    protected static final int HASH_PARALLELISM = 4;

    protected static final String DEFAULT_USER_EMAIL = "default.user@plantandplay.example";
    protected static final UUID DEFAULT_USER_ID = UUID.fromString("e3c6b2e4-8169-42d1-931e-b57afa3ca261");

    private static final String DEFAULT_USER_PASSWORD = "Miluju zivot a zivot miluje me";

    protected TestRestTemplate testRestTemplate;

    @Autowired
    protected UserAccountRepository userAccountRepository;
    @Autowired
    protected AutomaticIrrigationRulesRepository automaticIrrigationRulesRepository;

    @Autowired
    protected GatewayRepository gatewayRepository;

    @Autowired
    protected ActuatorChannelsRepository actuatorChannelsRepository;

    @Autowired
    protected ActuatorRepository actuatorRepository;

    @Autowired
    protected Argon2 argon2;

    @Autowired
    protected JwtUtil jwtUtil;

    @Autowired
    private WebServerApplicationContext webServerApplicationContext;

    @Autowired
    private RestTemplateBuilder builder;

    @Autowired
    protected DatabaseDataFetcher databaseDataFetcher;


    // Built when the test instance is created, with the fixed DEFAULT_USER_ID so tokens and
    // lookups can refer to it; the same object is saved again before each test.
    protected UserAccountEntity defaultUserAccountEntity =
            createDummyUserAccountEntity(DEFAULT_USER_EMAIL, DEFAULT_USER_PASSWORD, DEFAULT_USER_ID);

    @BeforeEach
    void init() {
        clearDatabaseAndInitDefaultData();

        // Waits up to 2 seconds for the default user to become visible; if it never does,
        // Awaitility throws a timeout and the test fails before any request is sent.
        Awaitility.await().atMost(2, TimeUnit.SECONDS).until(() -> userAccountRepository.existsById(defaultUserAccountEntity.getId()));

        // The token is generated for DEFAULT_USER_ID, with a firstName claim taken from the
        // default entity.
        String token = this.jwtUtil
                        .generateToken(
                                DEFAULT_USER_ID,
                                Map.of("firstName", defaultUserAccountEntity.getFirstName())
                        );

        // The root URI joins localhost with the port the embedded server actually bound, so
        // subclasses pass only paths. The token is sent as the Authorization header value exactly
        // as returned, and Connection: close stops connections from being reused between calls.
        this.testRestTemplate = new TestRestTemplate
                (
                        this.builder.rootUri(BASE_URL + this.webServerApplicationContext.getWebServer().getPort())
                                .defaultHeader(HttpHeaders.AUTHORIZATION, token)
                                .defaultHeader(HttpHeaders.CONNECTION, "close")
                );
    }


    // saveAndFlush writes the default user at once, so it exists before init polls for it.
    protected void clearDatabaseAndInitDefaultData() {
        this.userAccountRepository.deleteAll();
        this.automaticIrrigationRulesRepository.deleteAll();
        this.gatewayRepository.deleteAll();
        this.actuatorChannelsRepository.deleteAll();
        this.actuatorRepository.deleteAll();

        this.userAccountRepository.saveAndFlush(defaultUserAccountEntity);

    }


    // Uses the given id and password as passed, with role USER and the other fields fixed.
    protected UserAccountEntity createDummyUserAccountEntity(final String email, final String password, final UUID userId) {
        UserAccountEntity userAccountEntity = new UserAccountEntity(email,
                "John",
                "Doe",
                null,
                false,
                password,
                "EN",
                Role.USER,
                null);

        userAccountEntity.setId(userId);

        return userAccountEntity;
    }

    // Leaves the id unset and uses a fixed password, for extra users whose id the caller need not
    // choose.
    protected UserAccountEntity createDummyUserAccountEntity(final String email) {
        return new UserAccountEntity(email,
                "John",
                "Doe",
                null,
                false,
                "password",
                "EN",
                Role.USER,
                null);
    }

    // Replaces every {key} occurrence with its value's toString. A key missing from the path
    // throws IllegalArgumentException, while placeholders with no map entry stay unchanged. For
    // example, "/gateways/{gatewayMac}/actuator" with gatewayMac "AA:BB:CC:DD:EE:FF" becomes
    // "/gateways/AA:BB:CC:DD:EE:FF/actuator".
    protected String buildPath(final String path, final Map<String, Object> pathVariables) {
        String preparedPath = path;

        for (var pair : pathVariables.entrySet()) {

            String variableWithBrackets = "{" + pair.getKey() + "}";

            if (!preparedPath.contains(variableWithBrackets)) {
                throw new IllegalArgumentException("Path does not contain " + pair.getKey());
            } else {
                preparedPath = preparedPath.replace(variableWithBrackets, pair.getValue().toString());
            }

        }

        return preparedPath;
    }

    @Transactional
    protected UserAccountEntity getUserAccountEntityFromDatabase(@NotNull final UUID userId){
        // Optional.get throws NoSuchElementException when no user has this id, so callers must
        // pass an id known to be stored.
        return this.userAccountRepository.findById(userId).get();
    }
}
