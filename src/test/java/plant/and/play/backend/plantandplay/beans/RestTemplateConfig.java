/*
 * Supplies a plain RestTemplate bean for tests. Its relative URIs resolve against localhost and
 * the running server's port taken from the environment, and it asks the server to close each
 * connection after the response.
 */
package plant.and.play.backend.plantandplay.beans;

import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.LocalHostUriTemplateHandler;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

@TestConfiguration
public class RestTemplateConfig {

    private final ServletWebServerApplicationContext webServerAppCtxt;


    /**
     * The servlet web server context is injected so that its Environment can be read when the bean
     * is built.
     */
    public RestTemplateConfig(ServletWebServerApplicationContext webServerAppCtxt) {
        this.webServerAppCtxt = webServerAppCtxt;
    }

    @Bean
    RestTemplate restTemplate() { // classic RestTemplate, not the integration tests one!

        return new RestTemplateBuilder()
                .uriTemplateHandler(new LocalHostUriTemplateHandler(this.webServerAppCtxt.getEnvironment()))
                .defaultHeader(HttpHeaders.CONNECTION, "close")
                .build();
    }
}
