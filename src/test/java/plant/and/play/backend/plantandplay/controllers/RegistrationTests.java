/*
 * Exercises user registration end to end. Most tests post a UserRegistrationData body to the
 * /registration endpoint through the injected RestTemplate and expect either a UserAccountDto back
 * or an HttpClientErrorException for rejected input. The success case then looks up the stored
 * account through the repository inherited from BaseCT, and the duplicate-email case seeds an
 * account there before posting. The last test skips HTTP and calls
 * UserAccountService.registerNewUser directly, with a BindingResult that already holds an error.
 * Each test builds its own random email, so no test depends on accounts stored by another.
 */
package plant.and.play.backend.plantandplay.controllers;

import static org.assertj.core.api.AssertionsForClassTypes.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import plant.and.play.backend.plantandplay.BaseCT;
import plant.and.play.backend.plantandplay.dto.UserAccountDto;
import plant.and.play.backend.plantandplay.dto.input.UserRegistrationData;
import plant.and.play.backend.plantandplay.enums.Role;
import plant.and.play.backend.plantandplay.exceptions.requests.InvalidInputDataException;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.services.UserAccountService;

class RegistrationTests extends BaseCT {

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private UserAccountService userAccountService;

    /**
     * Builds ten random letters, "@", ten more letters and ".cz". The randomness keeps repeated
     * runs against the same database from tripping the "Email is already used" rejection by
     * accident.
     */
    private String generateRandomEmail() {

        return RandomStringUtils.randomAlphabetic(10) + "@" + RandomStringUtils.randomAlphabetic(10) + ".cz";
    }

    /**
     * Password and repeat match, so a request built here fails only for reasons tied to the email.
     */
    private UserRegistrationData createDummyData(final String email) {

        return new UserRegistrationData(email, "Pepe", "Pipi", "password", "password");
    }

    /**
     * Lets a test pick the password and its repeat separately, to build mismatched or too-short
     * pairs.
     */
    private UserRegistrationData createDummyData(final String email, final String password, final String passwordRepeat) {

        return new UserRegistrationData(email, "Popo", "Pupu", password, passwordRepeat);
    }

    @Test
    void testIfUserCanBeRegisteredCorrectly() {

        final String email = generateRandomEmail();

        final UserRegistrationData data = createDummyData(email);

        // getBody() can return null, so the next assertion guards the field checks below.
        final UserAccountDto registeredUser = restTemplate.postForEntity("/registration",
            data, UserAccountDto.class).getBody();

        assertThat(registeredUser).isNotNull();

        // A fresh account is expected to have no impersonated user, language "EN" and role USER.
        assertThat(registeredUser.impersonatedUserId()).isNull();
        assertThat(registeredUser.lang()).isEqualTo("EN");
        assertThat(registeredUser.email()).isEqualTo(email);
        assertThat(registeredUser.role()).isEqualTo(Role.USER);

        // Checks that the account was actually stored, not only that the response echoed the
        // input.
        final Optional<UserAccountEntity> entity = userAccountRepository.findUserAccountEntityByEmail(email);

        assertThat(entity).isPresent();
    }


    @Test
    void testIfBadRequestIsReturnedWhenPasswordsAreNotEqual() {

        final String email = generateRandomEmail();

        final UserRegistrationData badData = createDummyData(email, "password", "not password");

        // The test passes only if the post throws HttpClientErrorException. The assertions inside
        // the lambda run only when the call returns normally.
        assertThrows(HttpClientErrorException.class, () -> {

            final ResponseEntity<InvalidInputDataException> response = restTemplate.postForEntity("/registration",
                badData, InvalidInputDataException.class);

            assertThat(response.getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
            assertThat(response.getBody()).isNotNull();
            assertThat(response.getBody().getMessage())
                .isEqualTo("Passwords are not the same");
        });
    }

    @Test
    void testIfBadRequestIsReturnedWhenEmailIsAlreadyUsed() {

        final String email = generateRandomEmail();

        final UserRegistrationData badData = createDummyData(email, "password", "password");

        // Storing an account with the same email before posting turns an otherwise valid request
        // into a duplicate.
        userAccountRepository.save(createDummyUserAccountEntity(email));

        assertThrows(HttpClientErrorException.class, () -> {

            final ResponseEntity<InvalidInputDataException> response = restTemplate.postForEntity("/registration",
                badData, InvalidInputDataException.class);

            assertThat(response.getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
            assertThat(response.getBody()).isNotNull();
            assertThat(response.getBody().getMessage())
                .isEqualTo("Email is already used");
        });
    }

    @Test
    void testIfTooShortPasswordIsRejected() {

        // The first case has a one-character repeat. The second has a one-character password and
        // the same repeat, so only the length check rejects it. Each is sent in its own call.
        final UserRegistrationData wrongPasswordRepeat = createDummyData(generateRandomEmail(),
            "sasdasdadasd", "s");
        assertThrows(HttpClientErrorException.class, () ->
            restTemplate.postForEntity("/registration", wrongPasswordRepeat,
                InvalidInputDataException.class));

        final UserRegistrationData wrongPassword = createDummyData(generateRandomEmail(),
            "s", "s");
        assertThrows(HttpClientErrorException.class, () ->
            restTemplate.postForEntity("/registration", wrongPassword,
                InvalidInputDataException.class));
    }


    @Test
    void testIfNameCannotBeEmpty() {

        // Every field but the first name is filled, so the empty name is the only cause for
        // rejection.
        final UserRegistrationData userRegistrationData = new UserRegistrationData(generateRandomEmail(),
            "", "as", "asdasdada", "asdasdada");

        assertThrows(HttpClientErrorException.class, () ->
            restTemplate.postForEntity("/registration", userRegistrationData,
                InvalidInputDataException.class));
    }


    @Test
    void testIfLastnameCannotBeEmpty() {

        // Here only the last name is empty.
        final UserRegistrationData userRegistrationData = new UserRegistrationData(generateRandomEmail(),
            "ds", "", "asdasdada", "asdasdada");

        assertThrows(HttpClientErrorException.class, () ->
            restTemplate.postForEntity("/registration", userRegistrationData,
                InvalidInputDataException.class));
    }

    @Test
    void testIfEmailCannotBeEmpty() {

        // Here only the email is empty.
        final UserRegistrationData userRegistrationData = new UserRegistrationData("",
            "ds", "dsasd", "asdasdada", "asdasdada");

        assertThrows(HttpClientErrorException.class, () ->
            restTemplate.postForEntity("/registration", userRegistrationData,
                InvalidInputDataException.class));
    }


    @Test
    void testIfEmailMustBeInCorrectFormat() {

        // Non-empty, but with no "@", so only the email format check can reject it.
        final UserRegistrationData userRegistrationData = new UserRegistrationData("asdasdasdad.asdasd",
            "ds", "dsasd", "asdasdada", "asdasdada");

        assertThrows(HttpClientErrorException.class, () ->
            restTemplate.postForEntity("/registration", userRegistrationData,
                InvalidInputDataException.class));
    }

    @Test
    void testIfServiceReportsMissingFirstNameAsInvalidInput() {

        // The first name is null, and a matching error is added to the binding result below. The
        // service is exercised without Spring running validation over the request body.
        final UserRegistrationData data = new UserRegistrationData(generateRandomEmail(), null, "Pupu", "password", "password");
        final BindingResult bindingResult = new BeanPropertyBindingResult(data, "userRegistrationData");
        // reject records a global error with code "NotBlank" rather than a field error. The test
        // expects registerNewUser to throw as soon as the binding result reports any error.
        bindingResult.reject("NotBlank", "Field cannot be empty");

        // Expects the service's own exception type, not the HttpClientErrorException the
        // HTTP-level tests expect.
        assertThrows(InvalidInputDataException.class, () -> userAccountService.registerNewUser(data, bindingResult));
    }
}
