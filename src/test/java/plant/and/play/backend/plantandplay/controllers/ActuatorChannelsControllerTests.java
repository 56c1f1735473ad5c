/*
 * Integration tests for the endpoint that adds automatic irrigation rules to an actuator channel,
 * driven through HTTP with testRestTemplate and the repositories inherited from BaseCT. Most tests
 * first call initDatabase, which persists a gateway owned by the default user, an actuator and six
 * channels; the first channel gets the fixed id used in the request path. Some tests then change
 * gateway ownership or insert an existing rule, and wait with Awaitility until the change is
 * readable. Each test posts an AutomaticIrrigationRuleTemplate and asserts the status and, on
 * success, the returned channel and the stored rule rows.
 */
package plant.and.play.backend.plantandplay.controllers;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.AssertionsForClassTypes.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.transaction.Transactional;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import plant.and.play.backend.plantandplay.BaseCT;
import plant.and.play.backend.plantandplay.dto.ActuatorChannelDto;
import plant.and.play.backend.plantandplay.dto.input.AutomaticIrrigationRuleTemplate;
import plant.and.play.backend.plantandplay.enums.ChannelStatus;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;
import plant.and.play.backend.plantandplay.enums.Role;
import plant.and.play.backend.plantandplay.model.ActuatorChannelsEntity;
import plant.and.play.backend.plantandplay.model.ActuatorsEntity;
import plant.and.play.backend.plantandplay.model.AutomaticIrrigationRulesEntity;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;

class ActuatorChannelsControllerTests extends BaseCT {
    /**
     * {actuatorChannelId} is filled from the map passed as the last argument of postForEntity.
     */
    private static final String ADD_IRRIGATION_RULE_PATH = "/actuator-channels/{actuatorChannelId}/automatic-irrigation-rules";
    /**
     * Assigned to the first created channel in initDatabase, so requests target that channel.
     */
    private static final UUID ACTUATOR_CHANNEL_ID = UUID.fromString("8813d33b-d664-4f6b-a1a2-da22c030c6bc");
    /**
     * Primary key of the test gateway, used again to reload it when ownership changes.
     */
    private static final String VALID_MAC_ADDRESS = "00:11:22:33:44:55";
    /**
     * Primary key of the actuator; tests poll for it to know setup data is readable.
     */
    private static final String VALID_ACTUATOR_MAC_ADDRESS = "AA:BB:CC:DD:EE:FF";
    /**
     * Number of channels created for the actuator, numbered 0 to 5.
     */
    private static final int CHANNELS = 6;

    @Test
    void testIfUserCanAddCustomIrrigationRule(){
        initDatabase();

        // Polls until the actuator row is found, for at most 5 seconds; if it is not found by
        // then, Awaitility fails the test.
        await().atMost(5, SECONDS).until(() -> actuatorRepository.existsById(VALID_ACTUATOR_MAC_ADDRESS));

        // Both times are truncated to whole minutes, so the exact equality checks on the returned
        // times below can hold.
        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.now().truncatedTo(ChronoUnit.MINUTES),
                LocalTime.now().plusMinutes(55).truncatedTo(ChronoUnit.MINUTES));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).isNotNull();
        assertThat(response.getBody().automaticIrrigationRules().size()).isEqualTo(1);
        assertThat(response.getBody().automaticIrrigationRules().get(0).startingTime()).isEqualTo(automaticIrrigationRuleTemplate.startingTime());
        assertThat(response.getBody().automaticIrrigationRules().get(0).endingTime()).isEqualTo(automaticIrrigationRuleTemplate.endingTime());
        // Confirms the rule was persisted, not just echoed in the response.
        assertThat(automaticIrrigationRulesRepository.existsById(response.getBody().automaticIrrigationRules().get(0).id())).isTrue();
    }

    @Test
    void testIfUserStartingAndEndingTimeIsRoundedToWholeMinutes(){
        initDatabase();

        await().atMost(5, SECONDS).until(() -> actuatorRepository.existsById(VALID_ACTUATOR_MAC_ADDRESS));

        // Times with seconds: 13:13:13 and 15:15:15 are expected to come back and be stored as
        // 13:13 and 15:15.
        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.of(13, 13, 13),
                LocalTime.of(15, 15, 15));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).isNotNull();
        assertThat(response.getBody().automaticIrrigationRules().size()).isEqualTo(1);
        assertThat(response.getBody().automaticIrrigationRules().get(0).startingTime())
                .isEqualTo(automaticIrrigationRuleTemplate.startingTime().truncatedTo(ChronoUnit.MINUTES));
        assertThat(response.getBody().automaticIrrigationRules().get(0).endingTime())
                .isEqualTo(automaticIrrigationRuleTemplate.endingTime().truncatedTo(ChronoUnit.MINUTES));
        assertThat(automaticIrrigationRulesRepository.existsById(response.getBody().automaticIrrigationRules().get(0).id())).isTrue();

        // Reads the stored entity directly, so truncation is checked in the database as well as in
        // the response.
        AutomaticIrrigationRulesEntity insertedEntity = databaseDataFetcher.getAutomaticIrrigationRuleById(response.getBody().automaticIrrigationRules().get(0).id());

        assertThat(insertedEntity.getEndingTime())
                .isEqualTo(automaticIrrigationRuleTemplate.endingTime().truncatedTo(ChronoUnit.MINUTES));

        assertThat(insertedEntity.getStartingTime())
                .isEqualTo(automaticIrrigationRuleTemplate.startingTime().truncatedTo(ChronoUnit.MINUTES));
    }

    /**
     * No initDatabase call here, so this test inserts no channel with this id and the endpoint is
     * expected to answer 404.
     */
    @Test
    void testIfNotFoundIsReturnedWhenActuatorChannelIdIsNotFound(){
        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.now(),
                LocalTime.now().plusMinutes(55));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void testIfUserCannotAddOverlappingIntervalAfterExisting(){
        initDatabase();
        // Seeds an existing rule from 12:00 to 13:00 on the target channel.
        automaticIrrigationRulesRepository.save(
                new AutomaticIrrigationRulesEntity(
                        actuatorChannelsRepository.getReferenceById(ACTUATOR_CHANNEL_ID),
                        "", LocalTime.of(12, 0, 0),
                        LocalTime.of(13, 0, 0)));



        // 12:30 to 13:30 starts inside the existing 12:00 to 13:00 rule, so a 400 is expected.
        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.of(12, 30, 0),
                LocalTime.of(13, 30, 0));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void testIfUserCannotAddOverlappingIntervalBeforeExisting(){
        initDatabase();
        automaticIrrigationRulesRepository.save(
                new AutomaticIrrigationRulesEntity(
                        actuatorChannelsRepository.getReferenceById(ACTUATOR_CHANNEL_ID),
                        "", LocalTime.of(12, 0, 0),
                        LocalTime.of(13, 0, 0)));



        // 11:30 to 12:30 ends inside the existing 12:00 to 13:00 rule, so this case also expects
        // 400.
        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.of(11, 30, 0),
                LocalTime.of(12, 30, 0));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void testIfUserCannotAddIrrigationRuleIfGatewayDoesNotHaveAssignedUser(){
        initDatabase();
        // Clears the gateway owner after setup; the channel then has no user above it, and the
        // request is expected to be refused with 403.
        removeUserFromGateway();

        // Waits until the reloaded gateway shows no owner; findById(...).get() throws if the
        // gateway row is absent.
        await().atMost(5, SECONDS).
                until(() -> gatewayRepository.findById(VALID_MAC_ADDRESS).get().getUserAccountEntity() == null);

        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.of(11, 30, 0),
                LocalTime.of(12, 30, 0));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    void testIfUserCannotAddIrrigationRuleIfGatewayBelongsToAnotherUser(){
        initDatabase();
        // Reassigns the gateway to a newly saved account, so the channel no longer belongs to the
        // default user and the request is expected to get 403.
        setNewUserToGateway();

        // Compares the reloaded owner with the default account; the comparison relies on
        // UserAccountEntity.equals.
        await().atMost(5, SECONDS).
                until(() -> !gatewayRepository.findById(VALID_MAC_ADDRESS).get().getUserAccountEntity().equals(defaultUserAccountEntity));

        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.of(11, 30, 0),
                LocalTime.of(12, 30, 0));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }

    @Test
    void testIfUserCanAdd2CustomIrrigationRule() {
        initDatabase();

        await().atMost(5, SECONDS).until(() -> actuatorRepository.existsById(VALID_ACTUATOR_MAC_ADDRESS));

        // First rule from 10:00 to 11:00; times without seconds make the exact equality checks
        // valid.
        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "Name",
                LocalTime.of(10, 0, 0),
                LocalTime.of(11, 0, 0));

        ResponseEntity<ActuatorChannelDto> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).isNotNull();
        assertThat(response.getBody().automaticIrrigationRules().size()).isEqualTo(1);
        assertThat(response.getBody().automaticIrrigationRules().get(0).startingTime()).isEqualTo(automaticIrrigationRuleTemplate.startingTime());
        assertThat(response.getBody().automaticIrrigationRules().get(0).endingTime()).isEqualTo(automaticIrrigationRuleTemplate.endingTime());
        assertThat(automaticIrrigationRulesRepository.existsById(response.getBody().automaticIrrigationRules().get(0).id())).isTrue();

        // Second rule from 11:00 to 12:00 shares only the 11:00 boundary with the first; the test
        // expects this to be accepted, so touching intervals do not count as overlapping.
        response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                new AutomaticIrrigationRuleTemplate("name", LocalTime.of(11, 0, 0),
                LocalTime.of(12, 0, 0)),
                ActuatorChannelDto.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).isNotNull();
        // The returned channel now lists both rules, and each must exist in the repository.
        assertThat(response.getBody().automaticIrrigationRules().size()).isEqualTo(2);
        response.getBody().automaticIrrigationRules().forEach(item -> assertThat(automaticIrrigationRulesRepository.existsById(item.id())).isTrue());

    }

    @Test
    void testIfBadRequestIsReturnedWhenNameIsBlank(){
        initDatabase();

        await().atMost(5, SECONDS).until(() -> actuatorRepository.existsById(VALID_ACTUATOR_MAC_ADDRESS));

        // A name made only of spaces is expected to fail validation with 400; the response is read
        // as a String because the body is not a channel.
        AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate = new AutomaticIrrigationRuleTemplate(
                "             ",
                LocalTime.now(),
                LocalTime.now().plusMinutes(55));

        ResponseEntity<String> response = testRestTemplate.postForEntity(
                ADD_IRRIGATION_RULE_PATH,
                automaticIrrigationRuleTemplate,
                String.class,
                Map.of("actuatorChannelId", ACTUATOR_CHANNEL_ID));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Transactional
    protected void initDatabase(){
        GatewaysEntity gatewaysEntity = new GatewaysEntity(VALID_MAC_ADDRESS, "a", DeviceStatus.OK, LocalDateTime.now(), LocalDateTime.now());
        ActuatorsEntity actuatorsEntity = new ActuatorsEntity(VALID_ACTUATOR_MAC_ADDRESS,DeviceStatus.OK, "Name", LocalDateTime.now(), LocalDateTime.now(), gatewaysEntity);
        gatewaysEntity.setActuatorsEntity(actuatorsEntity);
        List<ActuatorChannelsEntity> entities = new ArrayList<>();
        for(int i = 0; i < CHANNELS; i ++){
            // Each channel gets its index as its number, an empty name and CONNECTED status, and
            // points back to the same actuator.
            entities.add(new ActuatorChannelsEntity(i, "", ChannelStatus.CONNECTED, actuatorsEntity));
        }
        // Fixing the first channel's id lets every test address it through ACTUATOR_CHANNEL_ID.
        entities.get(0).setId(ACTUATOR_CHANNEL_ID);
        actuatorsEntity.setActuatorChannelsEntities(entities);
        // Channels are saved first and the actuator afterwards, so the actuator save refers to
        // channels that already have their ids.
        actuatorChannelsRepository.saveAll(entities);
        actuatorRepository.save(actuatorsEntity);

        // The owner link is set on both the gateway and the default account, so the gateway and
        // the account record agree on ownership.
        gatewaysEntity.setUserAccountEntity(defaultUserAccountEntity);
        defaultUserAccountEntity.setGatewaysEntities(Set.of(gatewaysEntity));

        // The gateway is saved before the account that now lists it among its gateways.
        gatewayRepository.save(gatewaysEntity);
        userAccountRepository.save(defaultUserAccountEntity);
    }

    @Transactional
    void removeUserFromGateway(){
        GatewaysEntity gatewaysEntity = gatewayRepository.findById(VALID_MAC_ADDRESS).get();
        gatewaysEntity.setUserAccountEntity(null);
        gatewayRepository.save(gatewaysEntity);
    }

    @Transactional
    void setNewUserToGateway(){
        GatewaysEntity gatewaysEntity = gatewayRepository.findById(VALID_MAC_ADDRESS).get();

        UserAccountEntity userAccountEntity = userAccountRepository.save(
                new UserAccountEntity(
                        "pop@pop.pop",
                        "Vernon",
                        "Roche",
                        null,
                        false,
                        "adsasd",
                        "EN",
                        Role.USER,
                        null));
        gatewaysEntity.setUserAccountEntity(userAccountEntity);
        gatewayRepository.save(gatewaysEntity);
    }
}
