/*
 * Integration tests for the gateway HTTP endpoints: each test drives the application through the
 * autowired RestTemplate, then checks the HTTP status or reads state back through the gateway,
 * actuator and channel services. Setup either goes through the endpoints themselves or writes rows
 * directly with the private helpers at the end, and the gateway and actuator helpers use the fixed
 * valid MAC constants. Error statuses surface as RestTemplate client exceptions, so a 400 is
 * asserted as HttpClientErrorException.BadRequest and a 404 as NotFound. Each test assumes no
 * gateway or actuator with these addresses is stored when it starts.
 */
package plant.and.play.backend.plantandplay.controllers;

import static org.assertj.core.api.AssertionsForClassTypes.assertThat;
import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.OK;
import static plant.and.play.backend.plantandplay.enums.ChannelStatus.CONNECTED;
import static plant.and.play.backend.plantandplay.enums.ChannelStatus.DISCONNECTED;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.transaction.Transactional;
import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import plant.and.play.backend.plantandplay.BaseCT;
import plant.and.play.backend.plantandplay.dto.ActuatorDto;
import plant.and.play.backend.plantandplay.dto.GatewayActuatorChannelSettingsDto;
import plant.and.play.backend.plantandplay.dto.input.ActuatorChannels;
import plant.and.play.backend.plantandplay.dto.input.DeviceRegistration;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;
import plant.and.play.backend.plantandplay.exceptions.requests.DeviceNotFoundException;
import plant.and.play.backend.plantandplay.model.ActuatorChannelsEntity;
import plant.and.play.backend.plantandplay.model.AutomaticIrrigationRulesEntity;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.services.ActuatorChannelsService;
import plant.and.play.backend.plantandplay.services.ActuatorService;
import plant.and.play.backend.plantandplay.services.GatewayService;

class GatewayControllerTests extends BaseCT {

  /**
   * Sends real HTTP requests to the endpoints under test; a 4xx answer makes it throw instead of
   * returning a response.
   */
  @Autowired
  private RestTemplate restTemplate;

  /**
   * The services are used to inspect or prepare database state directly, bypassing HTTP, so
   * assertions do not depend on the endpoints being checked.
   */
  @Autowired
  private GatewayService gatewayService;
  @Autowired
  private ActuatorService actuatorService;
  @Autowired
  private ActuatorChannelsService actuatorChannelsService;

  /**
   * The two parameter names double as placeholder names inside the path templates below, so the
   * keys of every map passed to buildPath must match them.
   */
  private static final String GATEWAY_MAC_PARAM_NAME = "gatewayMac";
  private static final String ACTUATOR_MAC_PARAM_NAME = "actuatorMac";
  private static final String REGISTER_GATEWAY_PATH = "/gateways/register";
  private static final String VALID_GATEWAY_MAC = "AA:BB:CC:DD:EE:FF";
  /**
   * Expected to fail MAC validation; the tests reuse it as an invalid actuator MAC as well.
   */
  private static final String INVALID_GATEWAY_MAC = "RR:FF:AD:A:BB:C5";
  private static final String REGISTER_ACTUATOR_PATH = "/gateways/{" + GATEWAY_MAC_PARAM_NAME + "}/register-actuator";
  private static final String VALID_ACTUATOR_MAC_ADDRESS = "00:11:22:33:44:55";
  /**
   * Both the channel-status update (POST) and, with a suffix, the watering-settings lookup (GET)
   * share this actuator path.
   */
  private static final String UPDATE_CHANNELS_PATH = "/gateways/{" + GATEWAY_MAC_PARAM_NAME + "}/actuators/" +
      "{" + ACTUATOR_MAC_PARAM_NAME + "}";
  private static final String WATERING_SETTINGS_PATH = UPDATE_CHANNELS_PATH + "/watering-settings";

  @Test
  void testWhenGatewayMacAddressIsCorrectlyInsertedThatEverythingIsAllRight() {
    final var deviceRegistration = new DeviceRegistration(VALID_GATEWAY_MAC);
    // Registering an unknown gateway creates it, so the service lookup afterwards must succeed.
    final var response = restTemplate.postForEntity(REGISTER_GATEWAY_PATH, deviceRegistration, Void.class);
    assertThat(response.getStatusCode()).isEqualTo(OK);
    assertDoesNotThrow(() -> gatewayService.getGatewayEntityByIdIfExists(VALID_GATEWAY_MAC));
  }

  @Test
  void testWhenGatewayMacAddressIsIncorrectThatExceptionRaises() {
    final var deviceRegistration = new DeviceRegistration(INVALID_GATEWAY_MAC);
    assertThrows(HttpClientErrorException.BadRequest.class, () -> {
      var response = restTemplate.postForEntity(REGISTER_GATEWAY_PATH, deviceRegistration, String.class);
      assertThat(response.getStatusCode()).isEqualTo(BAD_REQUEST);
    });
    // A rejected registration must not leave a row behind, so looking the address up still fails.
    assertThrows(DeviceNotFoundException.class, () -> gatewayService
        .getGatewayEntityByIdIfExists(INVALID_GATEWAY_MAC));
  }

  @Test
  void testWhenGatewayMacAddressIsCorrectlyRegisteredThatNextCallWillUpdateLastPingCorrectly() {
    final var deviceRegistration = new DeviceRegistration(VALID_GATEWAY_MAC);
    // The same registration is sent twice; the second call acts as a ping for an existing gateway
    // rather than creating a new one.
    var response = restTemplate.postForEntity(REGISTER_GATEWAY_PATH, deviceRegistration, Void.class);
    assertThat(response.getStatusCode()).isEqualTo(OK);
    final var gatewaysEntity = gatewayService.getGatewayEntityByIdIfExists(VALID_GATEWAY_MAC);
    response = restTemplate.postForEntity(REGISTER_GATEWAY_PATH, deviceRegistration, Void.class);
    assertThat(response.getStatusCode()).isEqualTo(OK);
    final var gatewaysEntity1 = gatewayService.getGatewayEntityByIdIfExists(VALID_GATEWAY_MAC);
    // The strict isBefore requires the second registration to stamp a later last-connection time
    // than the first.
    assertThat(gatewaysEntity.getLastConnection()).isBefore(gatewaysEntity1.getLastConnection());
  }

  @Test
  void testIfNotFoundIsReturnedWhenTryingToRegisterActuatorButGatewayIsNotFound() {
    final var deviceRegistration = new DeviceRegistration(VALID_ACTUATOR_MAC_ADDRESS);
    // No gateway is stored here, so registering an actuator under it must answer 404.
    assertThrows(HttpClientErrorException.NotFound.class, () -> {
      final var response = restTemplate.postForEntity(
          buildPath(REGISTER_ACTUATOR_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC)),
          deviceRegistration, String.class);
      assertThat(response.getStatusCode()).isEqualTo(BAD_REQUEST);
    });
  }

  @Test
  void testIfActuatorCanBeRegisteredCorrectlyWhenGatewayIsRegistered() {
    // The gateway is written straight to the repository so only actuator registration goes through
    // HTTP.
    insertGatewayToDatabase();

    final var deviceRegistration = new DeviceRegistration(VALID_ACTUATOR_MAC_ADDRESS);
    final var response = restTemplate.postForEntity(
        buildPath(REGISTER_ACTUATOR_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC)),
        deviceRegistration, Void.class);
    assertThat(response.getStatusCode()).isEqualTo(OK);
    assertDoesNotThrow(() -> actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS));
  }

  @Test
  void testIfActuatorLastPingTimeUpdatesWhenIsActuatorAlreadyRegistered() {
    insertGatewayToDatabase();

    final var deviceRegistration = new DeviceRegistration(VALID_ACTUATOR_MAC_ADDRESS);
    var response = restTemplate.postForEntity(
        buildPath(REGISTER_ACTUATOR_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC)),
        deviceRegistration, Void.class);
    assertThat(response.getStatusCode()).isEqualTo(OK);
    // The first snapshot is taken before the second call so its last-ping value stays the earlier
    // one.
    final var entity1 = actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS);
    response = restTemplate.postForEntity(
        buildPath(REGISTER_ACTUATOR_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC)),
        deviceRegistration, Void.class);
    assertThat(response.getStatusCode()).isEqualTo(OK);
    assertThat(entity1.getLastPing()).isBefore(actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS)
        .getLastPing());
  }

  @Test
  void testIfDeletingAChannelKeepsItsActuatorAndGateway() {
    insertActuatorWithChannels(insertGatewayToDatabase());
    // Deletes only the first channel of the actuator through the repository, then checks that the
    // removal does not cascade up to the actuator or the gateway.
    actuatorChannelsRepository.delete(
        actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS).getActuatorChannelsEntities().get(0));
    assertDoesNotThrow(() -> actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS));
    assertDoesNotThrow(() -> gatewayService.getGatewayEntityByIdIfExists(VALID_GATEWAY_MAC));
  }

  @Test
  void testWhenActuatorMacIsInvalidThenBadRequestIsReturned() {
    insertGatewayToDatabase();

    // The gateway exists, so the 400 can only come from the actuator MAC failing validation.
    final var deviceRegistration = new DeviceRegistration(INVALID_GATEWAY_MAC);
    assertThrows(HttpClientErrorException.BadRequest.class, () -> {
      var response = restTemplate.postForEntity(
          buildPath(REGISTER_ACTUATOR_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC)),
          deviceRegistration, Void.class);
      assertThat(response.getStatusCode()).isEqualTo(BAD_REQUEST);
    });
  }

  @Test
  void testIfNotFoundIsReturnedWhenGatewayMacAddressIsNotInDatabaseWhenTryingToUpdateActiveChannels() {
    final var actuatorChannels = new ActuatorChannels(List.of(DISCONNECTED, CONNECTED, CONNECTED, CONNECTED,
        DISCONNECTED, CONNECTED));

    // Neither gateway nor actuator is stored, so the update must stop at the missing gateway with
    // 404.
    assertThrows(HttpClientErrorException.NotFound.class, () -> restTemplate.postForEntity(
        buildPath(UPDATE_CHANNELS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, VALID_ACTUATOR_MAC_ADDRESS)), actuatorChannels, Void.class));
  }

  @Test
  void testIfNotFoundIsReturnedWhenActuatorMacAddressIsNotInDatabaseWhenTryingToUpdateActiveChannels() {
    // With the gateway present but no actuator registered, the 404 must come from the actuator
    // lookup.
    insertGatewayToDatabase();

    final var actuatorChannels = new ActuatorChannels(List.of(DISCONNECTED, CONNECTED, CONNECTED, CONNECTED,
        DISCONNECTED, CONNECTED));

    assertThrows(HttpClientErrorException.NotFound.class, () -> restTemplate.postForEntity(
        buildPath(UPDATE_CHANNELS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, VALID_ACTUATOR_MAC_ADDRESS)), actuatorChannels, Void.class));
  }

  @Test
  void testIfChannelStatusesAreUpdatedCorrectlyWhenEverythingIsPassedCorrectly() {
    final var gatewaysEntity = insertGatewayToDatabase();

    insertActuatorWithChannels(gatewaysEntity);

    final var actuatorChannels = new ActuatorChannels(List.of(DISCONNECTED, CONNECTED, CONNECTED, CONNECTED,
        DISCONNECTED, CONNECTED));
    final var actuatorsEntity = actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS);
    // A freshly registered actuator is expected to have all its channels DISCONNECTED before any
    // update.
    actuatorsEntity.getActuatorChannelsEntities().forEach(item -> assertThat(item.getConnectionStatus())
        .isEqualTo(DISCONNECTED));
    restTemplate.postForEntity(
        buildPath(UPDATE_CHANNELS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, VALID_ACTUATOR_MAC_ADDRESS)), actuatorChannels, Void.class);
    final var actuatorChannelStatuses = actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS)
        .getActuatorChannelsEntities()
        .stream()
        .map(ActuatorChannelsEntity::getConnectionStatus)
        .toList();
    // The comparison is position by position: the channel entities must come back in the same
    // order as the statuses sent, so index 0 stays DISCONNECTED, indexes 1 to 3 CONNECTED, and so
    // on.
    assertThat(actuatorChannelStatuses).isEqualTo(actuatorChannels.channelStatuses());
  }

  @Test
  void testIfWaterSettingsChecksIfGatewayMacIsValid() {
    // Only the gateway MAC is invalid here, so the 400 must come from validating that path
    // segment.
    assertThrows(HttpClientErrorException.BadRequest.class, () -> restTemplate.exchange(
        buildPath(WATERING_SETTINGS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, INVALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, ACTUATOR_MAC_PARAM_NAME)), GET, null,
        new ParameterizedTypeReference<List<GatewayActuatorChannelSettingsDto>>() {
        }));

  }

  @Test
  void testIfWaterSettingsChecksIfActuatorMacIsValid() {
    // The gateway MAC is valid and the actuator MAC is the invalid constant, so the 400 must come
    // from the actuator segment.
    assertThrows(HttpClientErrorException.BadRequest.class, () -> restTemplate.exchange(
        buildPath(WATERING_SETTINGS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, INVALID_GATEWAY_MAC)), GET, null,
        new ParameterizedTypeReference<List<GatewayActuatorChannelSettingsDto>>() {
        }));

  }

  @Test
  void testIfWaterSettingsChecksThatGatewayExists() {
    // Both MACs are well formed but nothing is stored, so the lookup must fail on the gateway with
    // 404.
    assertThrows(HttpClientErrorException.NotFound.class, () -> restTemplate.exchange(
        buildPath(WATERING_SETTINGS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, VALID_ACTUATOR_MAC_ADDRESS)), GET, null,
        new ParameterizedTypeReference<List<GatewayActuatorChannelSettingsDto>>() {
        }));
  }

  @Test
  void testIfWaterSettingsChecksThatActuatorExists() {
    insertGatewayToDatabase();
    assertThrows(HttpClientErrorException.NotFound.class, () -> restTemplate.exchange(
        buildPath(WATERING_SETTINGS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, VALID_ACTUATOR_MAC_ADDRESS)), GET, null,
        new ParameterizedTypeReference<List<GatewayActuatorChannelSettingsDto>>() {
        }));
  }

  @Test
  void testThatWatterSettingsAreFetchedCorrectly() {
    final var gatewaysEntity = insertGatewayToDatabase();

    insertActuatorWithChannels(gatewaysEntity);

    final var actuatorChannels = new ActuatorChannels(List.of(DISCONNECTED, CONNECTED, CONNECTED, CONNECTED,
        CONNECTED, CONNECTED));

    // Polls the service for up to five seconds, treating DeviceNotFoundException as not ready yet,
    // until the actuator can be read.
    await().atMost(5, TimeUnit.SECONDS).until(() -> {
      try {
        actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS);
        return true;
      } catch (DeviceNotFoundException e) {
        return false;
      }
    });

    final var actuatorsEntity = actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS);
    // Statuses are set through the service rather than HTTP; with this list every channel except
    // index 0 is CONNECTED.
    actuatorChannelsService.updateChannelStatuses(actuatorsEntity, actuatorChannels);

    // Rules go on channels 1, 2 and 5, all CONNECTED, so every saved rule is expected back, in
    // this same order.
    final List<AutomaticIrrigationRulesEntity> rulesEntities = List.of(
        saveIrrigationRulesEntity(actuatorsEntity.getActuatorChannelsEntities().get(1)),
        saveIrrigationRulesEntity(actuatorsEntity.getActuatorChannelsEntities().get(2)),
        saveIrrigationRulesEntity(actuatorsEntity.getActuatorChannelsEntities().get(5)));


    final var response = restTemplate.exchange(
        buildPath(WATERING_SETTINGS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, VALID_ACTUATOR_MAC_ADDRESS)), GET, null,
        new ParameterizedTypeReference<List<GatewayActuatorChannelSettingsDto>>() {
        });
    // Each expected DTO is built from the saved rule's channel number and its stored start and end
    // times, so the test never hard-codes times.
    final List<GatewayActuatorChannelSettingsDto> expectedList = rulesEntities.stream()
        .map(item -> new GatewayActuatorChannelSettingsDto(item.getActuatorChannelsEntity().getChannelNumber(),
            item.getStartingTime(), item.getEndingTime())).toList();

    assertThat(response.getStatusCode()).isEqualTo(OK);
    assertThat(response.getBody()).isEqualTo(expectedList);
  }

  @Test
  void testThatWatterSettingsReturnOnlySettingsForOnlineChannels() {
    final var gatewaysEntity = insertGatewayToDatabase();

    insertActuatorWithChannels(gatewaysEntity);

    // Worked case: statuses are D, D, C, C, C, D, so of the channels given rules (1, 2, 4, 5) only
    // 2 and 4 are connected; channel 3 is connected but has no rule and so yields no entry.
    final var actuatorChannelStatuses = new ActuatorChannels(List.of(DISCONNECTED, DISCONNECTED, CONNECTED,
        CONNECTED, CONNECTED, DISCONNECTED));

    await().atMost(5, TimeUnit.SECONDS).until(() -> {
      try {
        actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS);
        return true;
      } catch (DeviceNotFoundException e) {
        return false;
      }
    });

    final var actuatorsEntity = actuatorService.getActuatorEntityIfExists(VALID_ACTUATOR_MAC_ADDRESS);
    actuatorChannelsService.updateChannelStatuses(actuatorsEntity, actuatorChannelStatuses);

    //channels that are disconnected will not return settings
    saveIrrigationRulesEntity(actuatorsEntity.getActuatorChannelsEntities().get(1));
    saveIrrigationRulesEntity(actuatorsEntity.getActuatorChannelsEntities().get(5));

    //only those settings should be returned
    final var rulesEntities = List.of(
        saveIrrigationRulesEntity(actuatorsEntity.getActuatorChannelsEntities().get(2)),
        saveIrrigationRulesEntity(actuatorsEntity.getActuatorChannelsEntities().get(4)));


    // The response list must match the connected-channel rules exactly, in the order channels 2
    // then 4.
    final var response = restTemplate.exchange(
        buildPath(WATERING_SETTINGS_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC,
            ACTUATOR_MAC_PARAM_NAME, VALID_ACTUATOR_MAC_ADDRESS)), GET, null,
        new ParameterizedTypeReference<List<GatewayActuatorChannelSettingsDto>>() {
        });
    final List<GatewayActuatorChannelSettingsDto> expectedList = rulesEntities.stream()
        .map(item -> new GatewayActuatorChannelSettingsDto(item.getActuatorChannelsEntity().getChannelNumber(),
            item.getStartingTime(), item.getEndingTime())).toList();

    assertThat(response.getStatusCode()).isEqualTo(OK);
    assertThat(response.getBody()).isEqualTo(expectedList);
  }

  @Test
  void testIfActuatorIsReturnedWithItsChannelsOnlyWhenGatewayHasOne() {
    insertGatewayToDatabase();
    // Gateway-level lookup of its actuator, built from the same parameter name as the other
    // templates.
    final var actuatorPath = buildPath("/gateways/{" + GATEWAY_MAC_PARAM_NAME + "}/actuator",
        Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC));
    // Before any actuator is registered the gateway has none, so this GET must answer 404.
    assertThrows(HttpClientErrorException.NotFound.class, () -> restTemplate.getForEntity(actuatorPath, ActuatorDto.class));

    restTemplate.postForEntity(buildPath(REGISTER_ACTUATOR_PATH, Map.of(GATEWAY_MAC_PARAM_NAME, VALID_GATEWAY_MAC)),
        new DeviceRegistration(VALID_ACTUATOR_MAC_ADDRESS), Void.class);
    final var response = restTemplate.getForEntity(actuatorPath, ActuatorDto.class);
    assertThat(response.getStatusCode()).isEqualTo(OK);
    assertThat(response.getBody().macAddress()).isEqualTo(VALID_ACTUATOR_MAC_ADDRESS);
    // Registration is expected to create six channels for the actuator.
    assertThat(response.getBody().channels().size()).isEqualTo(6);
  }

  /**
   * Writes the gateway row directly with DeviceStatus.OK, an empty second field and the current
   * time for both timestamps; saveAndFlush flushes it at once so the following calls see it.
   */
  private GatewaysEntity insertGatewayToDatabase() {
    return gatewayRepository.saveAndFlush(
        new GatewaysEntity(VALID_GATEWAY_MAC, "", DeviceStatus.OK, LocalDateTime.now(),
            LocalDateTime.now()));
  }

  /**
   * Registers the fixed actuator under the given gateway through the service, which also creates
   * its channels used by the channel and watering tests.
   */
  private void insertActuatorWithChannels(final GatewaysEntity gatewaysEntity) {
    actuatorService.registerNewActuator(gatewaysEntity, new DeviceRegistration(VALID_ACTUATOR_MAC_ADDRESS));
  }

  /**
   * Builds a rule that starts at the current minute and lasts ten minutes; for example 14:37:52
   * becomes a start of 14:37 and an end of 14:47, and near midnight 23:55 gives an end of 00:05
   * because LocalTime wraps around.
   */
  @Transactional
  protected AutomaticIrrigationRulesEntity saveIrrigationRulesEntity(@NotNull final ActuatorChannelsEntity actuatorChannelsEntity) {

    return automaticIrrigationRulesRepository.saveAndFlush(
        new AutomaticIrrigationRulesEntity(
            actuatorChannelsEntity, "",
            LocalTime.now().truncatedTo(ChronoUnit.MINUTES),
            LocalTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(10)));

  }

}
