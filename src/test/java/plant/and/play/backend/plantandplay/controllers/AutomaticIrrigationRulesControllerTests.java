/*
 * Integration tests for the single-rule endpoint /automatic-irrigation-rules/{id}. They call it
 * over HTTP with GET, PUT and DELETE through testRestTemplate and the repositories inherited from
 * BaseCT. Each test first calls initDatabase, which saves a gateway, actuator, channel and rule
 * chain owned by defaultUserAccountEntity. Some tests then hand the gateway to another user or
 * clear its owner. Assertions check the status code and, for PUT and DELETE, read the repository
 * to confirm whether the stored rule changed. The ownership helpers reload the gateway by
 * GATEWAY_MAC, so they only work after initDatabase has run.
 */
package plant.and.play.backend.plantandplay.controllers;

import static org.assertj.core.api.AssertionsForClassTypes.assertThat;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.transaction.Transactional;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import plant.and.play.backend.plantandplay.BaseCT;
import plant.and.play.backend.plantandplay.dto.AutomaticIrrigationRuleDto;
import plant.and.play.backend.plantandplay.dto.input.AutomaticIrrigationRuleTemplate;
import plant.and.play.backend.plantandplay.enums.ChannelStatus;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;
import plant.and.play.backend.plantandplay.enums.Role;
import plant.and.play.backend.plantandplay.model.ActuatorChannelsEntity;
import plant.and.play.backend.plantandplay.model.ActuatorsEntity;
import plant.and.play.backend.plantandplay.model.AutomaticIrrigationRulesEntity;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;

class AutomaticIrrigationRulesControllerTests extends BaseCT {


  /**
   * Fixed id given to the seeded rule in initDatabase, so requests and the repository checks
   * afterwards can address that exact row.
   */
  private final UUID AUTOMATIC_IRRIGATION_RULE_ID = UUID.fromString(
      "a39cdc5c-ad53-4434-a394-af02b52585b6");
  /**
   * initDatabase never saves a rule with this id, so requests that use it are expected to get 404
   * unless the request is rejected for another reason first.
   */
  private final UUID INVALID_AUTOMATIC_IRRIGATION_RULE_ID = UUID.fromString(
      "b51f7580-c6c3-4b08-a3ae-7fb0e3159d7d");
  /**
   * Primary key of the seeded gateway: both ownership helpers pass it to
   * gatewayRepository.findById to reload the gateway.
   */
  private final String GATEWAY_MAC = "11:22:33:44:55:66";

  /**
   * URI template for every request here; the key "automaticIrrigationRuleId" in each Map.of must
   * match the placeholder name for the id to be substituted.
   */
  private static final String AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME = "/automatic-irrigation-rules/{automaticIrrigationRuleId}";

  @Test
  void testIfEndpointReturnsCorrectIrrigationRuleWhenEveryThingIsCorrect() {
    /* GIVEN */
    initDatabase();

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.getForEntity(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
        AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
    // The expected DTO repeats the seeded values: empty name, start 12:00:00 and end 12:30:00. The
    // check passes only if the DTO's equals compares these fields by value.
    assertThat(response.getBody())
        .isEqualTo(
            new AutomaticIrrigationRuleDto(AUTOMATIC_IRRIGATION_RULE_ID, "", LocalTime.of(12, 0, 0),
                LocalTime.of(12, 30, 0)));
  }

  @Test
  void testIfEndpointReturnsNotFoundWhenAutomaticIrrigationRuleIdIsWrong() {
    /* GIVEN */
    initDatabase();

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.getForEntity(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
        AutomaticIrrigationRuleDto.class, Map.of(
            "automaticIrrigationRuleId",
            INVALID_AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
  }

  @Test
  void testIfEndpointReturnsForbiddenWhenAutomaticIrrigationRuleDoesNotBelongToApiCaller() {
    /* GIVEN */
    initDatabase();
    // Gives the gateway, and with it the rule, to a new user, while the request is still expected
    // to fail with 403 rather than return the rule.
    setGatewayOwnerToDifferentUser();

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.getForEntity(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
        AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
  }

  @Test
  void testIfEndpointReturnsForbiddenWhenAutomaticIrrigationRuleDoesNotBelongToAnyUser() {
    /* GIVEN */
    initDatabase();
    // Leaves the gateway with no owner at all. The same 403 is expected, so an absent owner is
    // treated like a foreign one.
    removeGatewayOwner();

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.getForEntity(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
        AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
  }

  @Test
  void testThatAutomaticIrrigationRuleCanBeSuccessfullyChangedByEndpoint() {
    /* GIVEN */
    initDatabase();
    // Sends an ending time with seconds (23:59:59) to show how the endpoint stores time values.
    var automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
        "Hope is the first step on the road to disappointment", LocalTime.of(9, 0, 0),
        LocalTime.of(23, 59, 59));

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
    // The response is expected to hold 23:59:00 although 23:59:59 was sent, so seconds on the
    // ending time are dropped. The starting time 09:00:00 has no seconds, so any such dropping
    // would not show there.
    assertThat(response.getBody()).isEqualTo(
        new AutomaticIrrigationRuleDto(AUTOMATIC_IRRIGATION_RULE_ID,
            "Hope is the first step on the road to disappointment", LocalTime.of(9, 0, 0),
            LocalTime.of(23, 59, 0)));

    // Reading the row back proves the change was persisted, not just echoed in the response body.
    var automaticIrrigationRulesEntity = automaticIrrigationRulesRepository.findById(
        AUTOMATIC_IRRIGATION_RULE_ID);
    assertThat(automaticIrrigationRulesEntity).isPresent();
    assertThat(automaticIrrigationRulesEntity.get().getName()).isEqualTo(
        "Hope is the first step on the road to disappointment");
    assertThat(automaticIrrigationRulesEntity.get().getStartingTime()).isEqualTo(
        LocalTime.of(9, 0, 0));
    // LocalTime.of(23, 59) equals 23:59:00, matching the value with seconds removed that the
    // response returned.
    assertThat(automaticIrrigationRulesEntity.get().getEndingTime()).isEqualTo(
        LocalTime.of(23, 59));
  }

  @Test
  void testIfEndpointReturnsBadRequestWhenAutomaticIrrigationRuleIdIsMalformed() {
    /* GIVEN */
    initDatabase();
    // The owner is removed, yet 400 is expected, so a path value that cannot be parsed as a UUID
    // must be rejected before any ownership check.
    removeGatewayOwner();

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.getForEntity(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
        AutomaticIrrigationRuleDto.class, Map.of(
            "automaticIrrigationRuleId",
            "malformed uuid"));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
  }

  @Test
  void testIfAutomaticIrrigationRuleIsNotUpdatedWhenEntityBelongsToDifferentUser() {
    /* GIVEN */
    initDatabase();
    // After the gateway is given to another user, the PUT must answer 403 and leave the stored row
    // untouched.
    setGatewayOwnerToDifferentUser();
    var automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
        "Hope is the first step on the road to disappointment", LocalTime.of(9, 0, 0),
        LocalTime.of(23, 59, 59));

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);

    var automaticIrrigationRulesEntity = automaticIrrigationRulesRepository.findById(
        AUTOMATIC_IRRIGATION_RULE_ID);
    assertThat(automaticIrrigationRulesEntity).isPresent();
    // isNotEqualTo only shows that the new values were not written. Here the stored fields keep
    // their seeded values: an empty name, start 12:00 and end 12:30.
    assertThat(automaticIrrigationRulesEntity.get().getName()).isNotEqualTo(
        "Hope is the first step on the road to disappointment");
    assertThat(automaticIrrigationRulesEntity.get().getStartingTime()).isNotEqualTo(
        LocalTime.of(9, 0, 0));
    assertThat(automaticIrrigationRulesEntity.get().getEndingTime()).isNotEqualTo(
        LocalTime.of(23, 59));
  }

  @Test
  void testIfAutomaticIrrigationRuleIsNotUpdatedWhenEntityDoesNotBelongToAnyUser() {
    /* GIVEN */
    initDatabase();
    // Same check as the foreign-owner case, but with the gateway's owner cleared to null.
    removeGatewayOwner();
    var automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
        "Hope is the first step on the road to disappointment", LocalTime.of(9, 0, 0),
        LocalTime.of(23, 59, 59));

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);

    var automaticIrrigationRulesEntity = automaticIrrigationRulesRepository.findById(
        AUTOMATIC_IRRIGATION_RULE_ID);
    assertThat(automaticIrrigationRulesEntity).isPresent();
    assertThat(automaticIrrigationRulesEntity.get().getName()).isNotEqualTo(
        "Hope is the first step on the road to disappointment");
    assertThat(automaticIrrigationRulesEntity.get().getStartingTime()).isNotEqualTo(
        LocalTime.of(9, 0, 0));
    assertThat(automaticIrrigationRulesEntity.get().getEndingTime()).isNotEqualTo(
        LocalTime.of(23, 59));
  }

  @Test
  void testIfAutomaticIrrigationRuleUpdateReturnsNotFoundWhenIsNotFound() {
    /* GIVEN */
    initDatabase();
    // The owner is cleared but the id is unknown, and 404 is expected, so a missing rule is
    // reported before ownership is considered.
    removeGatewayOwner();

    var automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
        "Hope is the first step on the road to disappointment", LocalTime.of(9, 0, 0),
        LocalTime.of(23, 59, 59));

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            INVALID_AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);

  }

  @Test
  void testIfAutomaticIrrigationRuleUpdateReturnsBadRequestWhenNameIsBlankOrNull() {
    /* GIVEN */
    initDatabase();

    // A name made only of spaces must be rejected as blank, and then a null name as well. Both
    // requests use the unknown id yet expect 400, so body validation must run before the rule
    // lookup.
    var automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate("            ",
        LocalTime.of(9, 0, 0), LocalTime.of(23, 59, 59));

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            INVALID_AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

    /* GIVEN */
    automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(null,
        LocalTime.of(9, 0, 0), LocalTime.of(23, 59, 59));

    /* WHEN */
    response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            INVALID_AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
  }

  @Test
  void testIfAutomaticIrrigationRuleUpdateReturnsBadRequestWhenNameStartingTimeOrEndingTimeIsNull() {
    /* GIVEN */
    initDatabase();

    // A null starting time is checked first, then a null ending time with a one-letter name. Each
    // is expected to give 400 on its own, and again before the unknown id could produce 404.
    var automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
        "Why are we still here? Just to suffer?", null, LocalTime.of(23, 59, 59));

    /* WHEN */
    ResponseEntity<AutomaticIrrigationRuleDto> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            INVALID_AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

    /* GIVEN */
    automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate("F",
        LocalTime.of(9, 0, 0), null);

    /* WHEN */
    response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.PUT,
        new HttpEntity<>(automaticIrrigationRuleTemplate), AutomaticIrrigationRuleDto.class,
        Map.of("automaticIrrigationRuleId",
            INVALID_AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
  }

  @Test
  void testIfDeleteReturnsNotFoundWhenIrrigationRuleIsNotFound() {
    /* GIVEN */
    initDatabase();

    /* WHEN */
    ResponseEntity<Void> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.DELETE, null,
        Void.class, Map.of(
            "automaticIrrigationRuleId",
            INVALID_AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    // A failed delete on another id must leave the seeded rule in place.
    assertThat(automaticIrrigationRulesRepository.existsById(AUTOMATIC_IRRIGATION_RULE_ID)).isTrue();
  }

  @Test
  void testIfDeleteWorksCorrectly() {
    /* GIVEN */
    initDatabase();

    /* WHEN */
    ResponseEntity<Void> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.DELETE, null,
        Void.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
    // A 200 alone is not enough: the row must actually be gone from the repository.
    assertThat(automaticIrrigationRulesRepository.existsById(AUTOMATIC_IRRIGATION_RULE_ID)).isFalse();
  }

  @Test
  void testIfDeleteReturnsForbiddenWhenUserDoesNotOwnGateway() {
    /* GIVEN */
    initDatabase();
    // The rule now belongs, through its gateway, to another user, so the delete must be refused
    // and the row kept.
    setGatewayOwnerToDifferentUser();

    /* WHEN */
    ResponseEntity<Void> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.DELETE, null,
        Void.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    assertThat(automaticIrrigationRulesRepository.existsById(AUTOMATIC_IRRIGATION_RULE_ID)).isTrue();
  }

  @Test
  void testIfDeleteReturnsForbiddenWhenAnyUserOwnsGateway() {
    /* GIVEN */
    initDatabase();
    // A gateway with no owner must also block the delete, which is checked by the row still
    // existing afterwards.
    removeGatewayOwner();

    /* WHEN */
    ResponseEntity<Void> response = testRestTemplate.exchange(
        AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME, HttpMethod.DELETE, null,
        Void.class,
        Map.of("automaticIrrigationRuleId",
            AUTOMATIC_IRRIGATION_RULE_ID));

    /* THEN */
    assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    assertThat(automaticIrrigationRulesRepository.existsById(AUTOMATIC_IRRIGATION_RULE_ID)).isTrue();
  }

  /**
   * Builds the rule's ownership chain. The actuator points to the gateway, the channel to the
   * actuator and the rule to the channel, and each link is also set from the other side before
   * saving. The rule is saved last, after the entities it points to.
   */
  @Transactional
  protected void initDatabase() {
    // The gateway is keyed by GATEWAY_MAC with status OK; both timestamps are taken from the clock
    // at setup.
    var gatewaysEntity = new GatewaysEntity(GATEWAY_MAC,
        "It is better to die for the Emperor than live for yourself", DeviceStatus.OK,
        LocalDateTime.now(), LocalDateTime.now());
    // The actuator receives the gateway in its constructor, and the next line sets the reverse
    // link on the gateway.
    var actuatorsEntity = new ActuatorsEntity("asdasd", DeviceStatus.OK,
        "Even in death I still serve", LocalDateTime.now(), LocalDateTime.now(), gatewaysEntity);

    gatewaysEntity.setActuatorsEntity(actuatorsEntity);
    // The one channel, with status CONNECTED, is bound to the actuator and later listed in the
    // actuator's channel list.
    var actuatorChannelsEntity = new ActuatorChannelsEntity(0, "", ChannelStatus.CONNECTED,
        actuatorsEntity);
    var automaticIrrigationRulesEntity = new AutomaticIrrigationRulesEntity(actuatorChannelsEntity,
        "", LocalTime.of(12, 0, 0), LocalTime.of(12, 30, 0));
    // The fixed id is set before saving so that every test can refer to the rule as
    // AUTOMATIC_IRRIGATION_RULE_ID.
    automaticIrrigationRulesEntity.setId(AUTOMATIC_IRRIGATION_RULE_ID);
    actuatorsEntity.setActuatorChannelsEntities(List.of(actuatorChannelsEntity));
    actuatorChannelsRepository.save(actuatorChannelsEntity);
    actuatorRepository.save(actuatorsEntity);
    // Ownership is set on both sides: the gateway points to defaultUserAccountEntity, and that
    // user's gateway set holds only this gateway.
    gatewaysEntity.setUserAccountEntity(defaultUserAccountEntity);
    defaultUserAccountEntity.setGatewaysEntities(Set.of(gatewaysEntity));
    gatewayRepository.save(gatewaysEntity);
    userAccountRepository.save(defaultUserAccountEntity);
    automaticIrrigationRulesRepository.save(automaticIrrigationRulesEntity);
  }

  /**
   * Reloads the gateway with Optional.get, which throws NoSuchElementException if initDatabase has
   * not saved it. It then links the gateway and a new USER-role account to each other and saves
   * the new account.
   */
  @Transactional
  protected void setGatewayOwnerToDifferentUser() {
    var gatewaysEntity = gatewayRepository.findById(GATEWAY_MAC).get();
    var newOwner = new UserAccountEntity("fake@email.com", "Davian", "Thule", null, false,
        "Blood Ravens rules", "EN", Role.USER, null);
    newOwner.setGatewaysEntities(Set.of(gatewaysEntity));
    gatewaysEntity.setUserAccountEntity(newOwner);
    userAccountRepository.save(newOwner);
  }

  /**
   * Reloads the gateway, sets its owner to null and saves it, so the rule under it belongs to no
   * user.
   */
  @Transactional
  protected void removeGatewayOwner() {
    var gatewaysEntity = gatewayRepository.findById(GATEWAY_MAC).get();
    gatewaysEntity.setUserAccountEntity(null);
    gatewayRepository.save(gatewaysEntity);
  }
}
