/*
 * Registers a DatabaseDataFetcher bean for the test context, which BaseCT lists in its
 * SpringBootTest classes and injects.
 */
package plant.and.play.backend.plantandplay.beans;

import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;

import plant.and.play.backend.plantandplay.utils.DatabaseDataFetcher;

@TestConfiguration
public class DatabaseDataFetcherConfig {

    @Bean
    DatabaseDataFetcher databaseDataFetcher(){
        return new DatabaseDataFetcher();
    }
}
