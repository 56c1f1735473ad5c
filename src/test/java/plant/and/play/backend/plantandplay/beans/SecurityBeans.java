/*
 * Provides the Argon2 bean used in tests, creating an Argon2i instance whose salt and hash lengths
 * come from the app.argon2.salt-length and app.argon2.hash-length properties.
 */
package plant.and.play.backend.plantandplay.beans;

import de.mkammerer.argon2.Argon2;
import de.mkammerer.argon2.Argon2Factory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;

@TestConfiguration
public class SecurityBeans {

    @Bean
    public Argon2 argon2(
            @Value("${app.argon2.salt-length}") final int saltLength,
            @Value("${app.argon2.hash-length}") final int hashLength
    ){
        return Argon2Factory.create(Argon2Factory.Argon2Types.ARGON2i, saltLength, hashLength);
    }
}
