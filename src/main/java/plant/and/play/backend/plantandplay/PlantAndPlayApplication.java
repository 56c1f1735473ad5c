/*
 * Starts the Spring Boot application, which scans this package and its subpackages for
 * controllers, services and configuration.
 */
package plant.and.play.backend.plantandplay;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PlantAndPlayApplication {

    public static void main(String[] args) {
        SpringApplication.run(PlantAndPlayApplication.class, args);
    }

}
