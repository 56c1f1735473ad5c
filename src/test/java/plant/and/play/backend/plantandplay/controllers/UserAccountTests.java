/*
 * Integration tests that drive the user account HTTP endpoints through testRestTemplate and check
 * status codes and persisted state for listing, registering and detaching gateways and for
 * changing a user's names. Every test first calls initDatabaseAndReturnSecondUser, which stores
 * three gateways: two owned by the default user from BaseCT and one owned by a second user with a
 * fixed id. Some tests then call detachGatewayFromSecondUser to leave a gateway without an owner
 * before sending the request. Success cases compare the response body with entities read back
 * through the repositories or databaseDataFetcher, so both the HTTP contract and the stored result
 * are checked.
 */
package plant.and.play.backend.plantandplay.controllers;

import static org.assertj.core.api.AssertionsForClassTypes.assertThat;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import plant.and.play.backend.plantandplay.BaseCT;
import plant.and.play.backend.plantandplay.dto.GatewayDto;
import plant.and.play.backend.plantandplay.dto.UserAccountDto;
import plant.and.play.backend.plantandplay.dto.input.DeviceRegistration;
import plant.and.play.backend.plantandplay.dto.input.UserNewDataTemplate;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.services.UserAccountService;

/**
 * Relies on BaseCT for testRestTemplate, the repositories, databaseDataFetcher,
 * defaultUserAccountEntity and createDummyUserAccountEntity. Every test rebuilds its fixture
 * through initDatabaseAndReturnSecondUser.
 */
class UserAccountTests extends BaseCT {
    /**
     * GATEWAY_MAC1 and GATEWAY_MAC2 are the two gateways the fixture assigns to the default user.
     */
    private final static String GATEWAY_MAC1 = "AA:BB:CC:DD:EE:FF";
    private final static String GATEWAY_MAC2 = "00:11:22:33:44:55";
    /**
     * The one gateway the fixture assigns to the second user. Tests use it for ownership
     * conflicts, or detach it first so it can be registered anew.
     */
    private final static String SECOND_USER_GATEWAY_MAC = "55:66:77:88:99:AA";
    /**
     * The {userId} placeholder is filled from the Map passed to each exchange or postForEntity
     * call.
     */
    private final static String USERS_USER_ID_GATEWAYS_PATH = "/users/{userId}/gateways";
    /**
     * Fixed so tests can target the second user by id directly, without keeping the entity
     * returned by the fixture.
     */
    private final static UUID SECOND_USER_ID = UUID.fromString("023331cf-f712-41ef-b61e-28be9bfb93fb");
    /**
     * Needs both userId and gatewayMac entries in the URI variable map.
     */
    private final static String DETACH_GATEWAY_FROM_USER_PATH = "/users/{userId}/gateways/{gatewayMac}";
    private final static String CHANGE_USER_DATA_PATH = "/users/{userId}";

    @Autowired
    private UserAccountService userAccountService;

    /**
     * The default user owns GATEWAY_MAC1 and GATEWAY_MAC2, so the response must hold exactly those
     * two DTOs.
     */
    @Test
    void testIfGetGatewaysForUserReturnsAllGatewaysCorrectly() {
        //given
        initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.exchange(USERS_USER_ID_GATEWAYS_PATH, HttpMethod.GET, null,
                new ParameterizedTypeReference<List<GatewayDto>>() {
                },
                Map.of("userId", defaultUserAccountEntity.getId()));
        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        // Depends on the fixture having set the default user's gateway set in memory. Without
        // that, getGatewaysEntities would not reflect the two saved gateways.
        var expectedResultForDefaultUser =
                defaultUserAccountEntity.getGatewaysEntities().stream().map(GatewaysEntity::toDto).toList();
        // containsAll together with the size check below gives an order-insensitive match. With
        // two expected DTOs, a body of the same two in any order passes, while a third extra entry
        // fails the size check.
        assertThat(response.getBody().containsAll(expectedResultForDefaultUser)).isTrue();
        assertThat(response.getBody().size()).isEqualTo(expectedResultForDefaultUser.size());
    }

    /**
     * A random UUID matches no stored user, so the lookup is expected to yield 404 rather than an
     * empty list.
     */
    @Test
    void testIfGetGatewaysForUserReturnsNotFoundWhenUserIsNotFound() {
        //given
        initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.exchange(USERS_USER_ID_GATEWAYS_PATH, HttpMethod.GET, null,
                ParameterizedTypeReference.forType(String.class),
                Map.of("userId", UUID.randomUUID()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * Here the second user's id is requested. This is the same call that returns OK for the
     * default user's id, so only the ownership differs.
     */
    @Test
    void testIfGetGatewaysForUserReturnsForbiddenWhenDefaultUserTriesToGetSecondUserGateways() {
        //given
        var userAccountEntity = initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.exchange(USERS_USER_ID_GATEWAYS_PATH, HttpMethod.GET, null,
                ParameterizedTypeReference.forType(String.class),
                Map.of("userId", userAccountEntity.getId()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    /**
     * The second user's gateway is detached first, so it has no owner and can be registered to the
     * default user.
     */
    @Test
    void testIfRegisterGatewayForUserWorksCorrectly() {
        //given
        var userAccountEntity = initDatabaseAndReturnSecondUser();
        // This clears the second user's whole gateway set and nulls the gateway's owner. Without
        // it the POST would hit the already-assigned case and return BAD_REQUEST.
        detachGatewayFromSecondUser(userAccountEntity, SECOND_USER_GATEWAY_MAC);

        //when
        var response = testRestTemplate.postForEntity(USERS_USER_ID_GATEWAYS_PATH,
                new DeviceRegistration(SECOND_USER_GATEWAY_MAC), GatewayDto.class,
                Map.of("userId", defaultUserAccountEntity.getId()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        // Both rows are re-read from the database rather than taken from memory, so the assertions
        // check what was persisted.
        var updatedEntity = gatewayRepository.findById(SECOND_USER_GATEWAY_MAC).get();
        var updatedDefaultUserAccountEntity =
                userAccountRepository.findById(defaultUserAccountEntity.getId()).get();
        // The returned DTO must equal the stored gateway's DTO, and the stored owner must now be
        // the default user.
        assertThat(response.getBody()).isEqualTo(updatedEntity.toDto());
        assertThat(updatedEntity.getUserAccountEntity()).isEqualTo(updatedDefaultUserAccountEntity);
    }

    /**
     * The gateway is freed as in the success test, so the 404 can only come from the unknown MAC.
     */
    @Test
    void testIfRegisterGatewayForUserReturnsNotFoundWhenGatewayMacIsNotInDatabase() {
        //given
        var userAccountEntity = initDatabaseAndReturnSecondUser();
        // The MAC sent below was never saved by the fixture, so findById on the server side has
        // nothing to return.
        detachGatewayFromSecondUser(userAccountEntity, SECOND_USER_GATEWAY_MAC);

        //when
        var response = testRestTemplate.postForEntity(USERS_USER_ID_GATEWAYS_PATH,
                new DeviceRegistration("55:55:55:55:55:55"), Void.class,
                Map.of("userId", defaultUserAccountEntity.getId()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * The gateway is free and exists, so the 404 here is caused by the random user id, not by the
     * gateway.
     */
    @Test
    void testIfRegisterGatewayForUserReturnsNotFoundWhenUserIdIsNotInDatabase() {
        //given
        var userAccountEntity = initDatabaseAndReturnSecondUser();
        detachGatewayFromSecondUser(userAccountEntity, SECOND_USER_GATEWAY_MAC);

        //when
        var response = testRestTemplate.postForEntity(USERS_USER_ID_GATEWAYS_PATH,
                new DeviceRegistration(SECOND_USER_GATEWAY_MAC), Void.class,
                Map.of("userId", UUID.randomUUID()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * With no detach, SECOND_USER_GATEWAY_MAC still belongs to the second user. Registering it
     * expects BAD_REQUEST, unlike the FORBIDDEN that detaching another user's gateway gets.
     */
    @Test
    void testIfRegisterGatewayForUserReturnsBadRequestWhenGatewayIsAlreadyAssigned() {
        //given
        initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.postForEntity(USERS_USER_ID_GATEWAYS_PATH,
                new DeviceRegistration(SECOND_USER_GATEWAY_MAC), Void.class,
                Map.of("userId", defaultUserAccountEntity.getId()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    /**
     * After the default user detaches GATEWAY_MAC1, that gateway has no owner and the user keeps
     * only GATEWAY_MAC2.
     */
    @Test
    void testIfDetachGatewayWorksCorrectly() {
        //given
        initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.exchange(DETACH_GATEWAY_FROM_USER_PATH, HttpMethod.DELETE, null, Void.class,
                Map.of("userId", defaultUserAccountEntity.getId(), "gatewayMac", GATEWAY_MAC1));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The gateway row itself must lose its owner, not just the user's collection.
        assertThat(gatewayRepository.findById(GATEWAY_MAC1).get().getUserAccountEntity()).isNull();
        getUserAccountEntityFromDatabase(defaultUserAccountEntity.getId());
        // Of the two gateways the fixture gave the default user, exactly one must remain, and it
        // must be GATEWAY_MAC2.
        var updatedEntity = databaseDataFetcher.getUserAccountEntityById(defaultUserAccountEntity.getId());
        assertThat(updatedEntity.getGatewaysEntities().size()).isEqualTo(1);
        assertThat(updatedEntity.getGatewaysEntities().stream().anyMatch(item ->
                item.getId().equals(GATEWAY_MAC2))).isTrue();
    }

    /**
     * An existing gateway with a random user id expects NOT_FOUND.
     */
    @Test
    void testIfDetachGatewayReturnsNotFoundWhenUserIdIsNotInDatabase() {
        //given
        initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.exchange(DETACH_GATEWAY_FROM_USER_PATH, HttpMethod.DELETE, null, Void.class,
                Map.of("userId", UUID.randomUUID(), "gatewayMac", GATEWAY_MAC1));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * The default user exists, but this MAC was never stored, so NOT_FOUND is expected.
     */
    @Test
    void testIfDetachGatewayReturnsNotFoundWhenMacAddressIsNotInDatabase() {
        //given
        initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.exchange(DETACH_GATEWAY_FROM_USER_PATH, HttpMethod.DELETE, null, Void.class,
                Map.of("userId", defaultUserAccountEntity.getId(), "gatewayMac", "45:54:45:54:45:54"));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * The gateway exists but belongs to the second user. Detaching it through the default user's
     * path expects FORBIDDEN.
     */
    @Test
    void testIfDetachGatewayReturnsForbiddenWhenTryingToDetachGatewayWhichIsOwnedByDifferentUser() {
        //given
        initDatabaseAndReturnSecondUser();

        //when
        var response = testRestTemplate.exchange(DETACH_GATEWAY_FROM_USER_PATH, HttpMethod.DELETE, null, Void.class,
                Map.of("userId", defaultUserAccountEntity.getId(), "gatewayMac", SECOND_USER_GATEWAY_MAC));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    /**
     * GATEWAY_MAC1 is unowned after the helper call, and detaching a gateway with no owner is also
     * expected to return FORBIDDEN.
     */
    @Test
    void testIfDetachGatewayReturnsForbiddenWhenTryingToDetachGatewayWhichIsNotOwnedByAnyUser() {
        //given
        initDatabaseAndReturnSecondUser();
        // This call passes the default user, not the second one. It nulls that user's entire
        // gateway set, not only GATEWAY_MAC1.
        detachGatewayFromSecondUser(defaultUserAccountEntity, GATEWAY_MAC1);

        //when
        var response = testRestTemplate.exchange(DETACH_GATEWAY_FROM_USER_PATH, HttpMethod.DELETE, null, Void.class,
                Map.of("userId", defaultUserAccountEntity.getId(), "gatewayMac", GATEWAY_MAC1));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    /**
     * A valid first name and surname sent by PUT should come back as the updated account DTO.
     */
    @Test
    void testIfChangeUserAccountWorksCorrectly() {
        //given
        initDatabaseAndReturnSecondUser();
        // Both values are single words of letters only, which the malformed-name tests below treat
        // as the accepted form.
        var userNewDataTemplate = new UserNewDataTemplate("Giga", "Chad");

        //when
        var response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                UserAccountDto.class, Map.of("userId", defaultUserAccountEntity.getId()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).isNotNull();
        // The entity is re-read after the PUT, so equality proves the change was stored, not just
        // echoed.
        var userAccountEntity = databaseDataFetcher.getUserAccountEntityById(defaultUserAccountEntity.getId());
        assertThat(response.getBody()).isEqualTo(userAccountEntity.toDto());
    }

    /**
     * Valid names with a random user id expect NOT_FOUND.
     */
    @Test
    void testIfChangeUserAccountReturnsNotFoundWhenUserIdIsNotFound() {
        //given
        initDatabaseAndReturnSecondUser();
        var userNewDataTemplate = new UserNewDataTemplate("Giga", "Chad");

        //when
        var response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", UUID.randomUUID()));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * Valid names with the second user's id expect FORBIDDEN. This is the baseline for the
     * malformed-name tests that use the same id.
     */
    @Test
    void testIfChangeUserAccountReturnsForbiddenWhenUserIdDoesNotBelongToUser() {
        //given
        initDatabaseAndReturnSecondUser();
        var userNewDataTemplate = new UserNewDataTemplate("Giga", "Chad");

        //when
        var response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", SECOND_USER_ID));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    /**
     * These requests target SECOND_USER_ID, which gives FORBIDDEN for valid data. Getting
     * BAD_REQUEST here therefore shows that body validation is checked before ownership.
     */
    @Test
    void testIfChangeUserAccountReturnsBadRequestWhenUserHasMalformedFirstName() {
        //given
        initDatabaseAndReturnSecondUser();
        // Three rejected first names follow in turn: only spaces, two words separated by a space,
        // and letters mixed with digits.
        var userNewDataTemplate = new UserNewDataTemplate("       ", "Chad");

        //when
        var response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", SECOND_USER_ID));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

        //given 2
        userNewDataTemplate = new UserNewDataTemplate("Gigus Chaddus", "Chad");

        //when 2
        response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", SECOND_USER_ID));

        //then 2
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

        //given 3
        userNewDataTemplate = new UserNewDataTemplate("Giga007", "Chad");

        //when 3
        response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", SECOND_USER_ID));

        //then 3
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    /**
     * Mirrors the first-name test for the surname. It also uses SECOND_USER_ID, so a 400 instead
     * of a 403 confirms validation comes first.
     */
    @Test
    void testIfChangeUserAccountReturnsBadRequestWhenUserHasMalformedSurname() {
        //given
        initDatabaseAndReturnSecondUser();
        // Three rejected surnames follow: only spaces, two words, and a value containing a symbol
        // and digits.
        var userNewDataTemplate = new UserNewDataTemplate("Giga", "     ");

        //when
        var response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", SECOND_USER_ID));

        //then
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

        //given 2
        userNewDataTemplate = new UserNewDataTemplate("Giga", "Chaddus Maxximuss");

        //when 2
        response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", SECOND_USER_ID));

        //then 2
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

        //given 3
        userNewDataTemplate = new UserNewDataTemplate("Giga", "Chad#69");

        //when 3
        response = testRestTemplate.exchange(CHANGE_USER_DATA_PATH, HttpMethod.PUT, new HttpEntity<>(userNewDataTemplate),
                Void.class, Map.of("userId", SECOND_USER_ID));

        //then 3
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    /**
     * Builds the shared fixture and returns the saved second user. The default user's gateway set
     * is only updated in memory, so callers that need it persisted must save it themselves.
     */
    UserAccountEntity initDatabaseAndReturnSecondUser() {
        // Timestamps are cut to whole seconds, and the gateway DTOs built from these entities are
        // later compared for equality with DTOs read back through the server.
        var gatewaysEntity1 = new GatewaysEntity(GATEWAY_MAC1, "Gateway 1", DeviceStatus.OK,
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS),
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
        // Ownership is set on the gateway side before saving, so the stored gateway rows carry the
        // default user as owner.
        gatewaysEntity1.setUserAccountEntity(defaultUserAccountEntity);
        var gatewaysEntity2 = new GatewaysEntity(GATEWAY_MAC2, "Gateway 2", DeviceStatus.OK,
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS),
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
        gatewaysEntity2.setUserAccountEntity(defaultUserAccountEntity);
        var differentUserGateway = new GatewaysEntity(SECOND_USER_GATEWAY_MAC, "Gateway 3", DeviceStatus.OK,
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS),
                LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
        // The second user gets the fixed SECOND_USER_ID, which tests use directly in request
        // paths.
        var secondUser = createDummyUserAccountEntity("email@email.email",
                "What do we say to the god of death?", SECOND_USER_ID);

        secondUser.setGatewaysEntities(Set.of(differentUserGateway));

        // The second user is saved before its gateway is given an owner and saved below.
        userAccountRepository.save(secondUser);
        gatewayRepository.save(gatewaysEntity1);
        gatewayRepository.save(gatewaysEntity2);
        // The default user's set is not saved here. It is read by the listing test to build the
        // expected list.
        defaultUserAccountEntity.setGatewaysEntities(Set.of(gatewaysEntity1, gatewaysEntity2));

        // The owner is set after the user is saved and is persisted by the following save.
        differentUserGateway.setUserAccountEntity(secondUser);
        gatewayRepository.save(differentUserGateway);

        return secondUser;
    }

    /**
     * Despite its name, this helper works on whichever user it gets and is also called with the
     * default user. It nulls that user's entire gateway set, not just the named gateway.
     * findById(...).get() throws if gatewayMac is not stored, so callers must pass a MAC the
     * fixture saved.
     */
    void detachGatewayFromSecondUser(@NotNull final UserAccountEntity userAccountEntity,
                                     @NotNull final String gatewayMac) {
        userAccountEntity.setGatewaysEntities(null);

        var gatewaysEntity = gatewayRepository.findById(gatewayMac).get();
        gatewaysEntity.setUserAccountEntity(null);
        // The gateway is saved with a null owner before the user is saved, so the gateway row no
        // longer points at the user when the user's emptied collection is stored.
        gatewayRepository.save(gatewaysEntity);

        userAccountRepository.save(userAccountEntity);
    }
}
