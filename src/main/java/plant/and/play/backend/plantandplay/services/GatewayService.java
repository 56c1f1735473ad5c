package plant.and.play.backend.plantandplay.services;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Optional;

import javax.transaction.Transactional;
import javax.validation.constraints.NotNull;

import org.springframework.stereotype.Service;

import plant.and.play.backend.plantandplay.dto.ActuatorDto;
import plant.and.play.backend.plantandplay.dto.input.ActuatorChannels;
import plant.and.play.backend.plantandplay.dto.input.DeviceRegistration;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;
import plant.and.play.backend.plantandplay.exceptions.requests.DeviceNotFoundException;
import plant.and.play.backend.plantandplay.exceptions.requests.GatewayDoesNotHaveActuatorException;
import plant.and.play.backend.plantandplay.model.ActuatorsEntity;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.repositories.GatewayRepository;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

/**
 * The Gateway service.
 */
@Service
public class GatewayService {

    private static final LoggerWrapper logger = LoggerWrapper.getLogger(GatewayService.class);

    /**
     * The parameter-name constants are public because UserAccountService reuses
     * GATEWAY_MAC_PARAM_NAME for its own log entries. Renaming one changes the log keys of both
     * services.
     */
    public static final String REGISTER_ACTUATOR_METHOD_NAME = "registerActuator";
    public static final String UPDATE_CHANNEL_STATUSES_METHOD_NAME = "updateChannelStatuses";
    public static final String GATEWAY_NOT_FOUND_BY_MAC_ADDRESS_ERROR = "Gateway not found by mac address";
    public static final String GATEWAY_MAC_PARAM_NAME = "gatewayMac";
    public static final String DEVICE_MAC_PARAM_NAME = "deviceMac";

    private final GatewayRepository gatewayRepository;
    private final ActuatorService actuatorService;
    private final ActuatorChannelsService actuatorChannelsService;

    /**
     * Instantiates a new Gateway service.
     *
     * @param gatewayRepository       The Gateway repository
     * @param actuatorService         The Actuator service
     * @param actuatorChannelsService the Actuator channels service
     */
    public GatewayService(
            GatewayRepository gatewayRepository, ActuatorService actuatorService, ActuatorChannelsService actuatorChannelsService
    ) {
        this.gatewayRepository = gatewayRepository;
        this.actuatorService = actuatorService;
        this.actuatorChannelsService = actuatorChannelsService;
    }

    /**
     * Register gateway. Will register gateway if it does not exists yet based on the
     * mac address provided in the DTO.
     *
     * @param deviceRegistration the device registration data
     */
    @Transactional
    public void registerGateway(@NotNull final DeviceRegistration deviceRegistration) {
        logger.actionStarted("registerGateway", Map.of("macAddress", deviceRegistration.macAddress()));

        // The MAC address is the primary key, so registering the same gateway again never creates
        // a second row. A repeat registration only refreshes the last connection time.
        Optional<GatewaysEntity> gatewaysEntity = gatewayRepository.findById(deviceRegistration.macAddress());
        // if gateway is already in state, update last connection time stamp
        if (gatewaysEntity.isPresent()) {
            updateGatewayLastConnectionTimestamp(gatewaysEntity.get());
        } else {
            // if gateway does not exist, create new gateway with the given mac
            GatewaysEntity newGateway = new GatewaysEntity(
                    deviceRegistration.macAddress(), "", DeviceStatus.OK, LocalDateTime.now(), LocalDateTime.now()
            );
            // A new gateway starts with status OK, an empty name, and both
            // timestamps set to the registration moment. The two now() calls can differ by a few
            // nanoseconds.
            gatewayRepository.save(newGateway);
        }
        logger.actionFinished("registerGateway");
    }

    /**
     * Register actuator for given gateway and update the last connection timestamp of the gateway.
     *
     * @param gatewayMac         The given gateway mac
     * @param deviceRegistration The device (actuator) data
     */
    @Transactional
    public void registerActuator(@NotNull final String gatewayMac, @NotNull final DeviceRegistration deviceRegistration) {
        logger.actionStarted(
                REGISTER_ACTUATOR_METHOD_NAME, Map.of(GATEWAY_MAC_PARAM_NAME, gatewayMac, DEVICE_MAC_PARAM_NAME,
                deviceRegistration.macAddress()
        ));
        // get entity from database
        GatewaysEntity gatewaysEntity = getGatewayEntityByIdIfExists(gatewayMac);
        // register new actuator
        actuatorService.registerNewActuator(gatewaysEntity, deviceRegistration);
        // update last connection timestamp for gateway
        updateGatewayLastConnectionTimestamp(gatewaysEntity);
        logger.actionFinished(REGISTER_ACTUATOR_METHOD_NAME);
    }

    /**
     * Update channel statuses for given gateway and actuator. Will also update last
     * connection timestamp for actuator and gateway
     *
     * @param gatewayMac       The gateway mac address
     * @param actuatorMac      The actuator mac address
     * @param actuatorChannels The new data for given actuator channels
     */
    @Transactional
    public void updateChannelStatuses(
            @NotNull final String gatewayMac, @NotNull final String actuatorMac, @NotNull final ActuatorChannels actuatorChannels
    ) {
        logger.actionStarted(UPDATE_CHANNEL_STATUSES_METHOD_NAME, Map.of(GATEWAY_MAC_PARAM_NAME, gatewayMac,
                "actuatorMac", actuatorMac
        ));
        // get actuator entity from database
        ActuatorsEntity actuatorsEntity = actuatorService.getActuatorEntityIfExists(actuatorMac);
        // update last connection stamp for actuator
        actuatorService.updateActuatorLastConnectionTimestamp(actuatorsEntity);
        // update last connection stamp for gateway
        updateGatewayLastConnectionTimestamp(getGatewayEntityByIdIfExists(gatewayMac));
        // update channel statuses
        actuatorChannelsService.updateChannelStatuses(actuatorsEntity, actuatorChannels);
        logger.actionFinished(UPDATE_CHANNEL_STATUSES_METHOD_NAME);
    }

    /**
     * Gets the Gateway entity by gateway mac address if exists.
     *
     * @param gatewayMac The Gateway mac address
     * @return the Gateway entity
     * @throws DeviceNotFoundException if gateway is not found by given mac in DB
     */
    public GatewaysEntity getGatewayEntityByIdIfExists(@NotNull final String gatewayMac) {
        // This lookup is shared by both services. Its failure log entry always uses the
        // updateChannelStatuses action name, whichever caller triggered it.
        return gatewayRepository
                .findById(gatewayMac)
                .orElseThrow(
                        () -> {
                            logger.actionFailedInfo(UPDATE_CHANNEL_STATUSES_METHOD_NAME, GATEWAY_NOT_FOUND_BY_MAC_ADDRESS_ERROR);
                            return new DeviceNotFoundException(GATEWAY_NOT_FOUND_BY_MAC_ADDRESS_ERROR);
                        }
                );
    }

    /**
     * Gets the Actuator attached to gateway entity by given Gateway mac address.
     *
     * @param gatewayMac The given Gateway mac address
     * @return The actuator attached to given gateway.
     */
    @Transactional
    public ActuatorDto getActuatorByGatewayMacAddress(@NotNull final String gatewayMac) {
        logger.actionStarted("getActuatorByGatewayMacAddress", Map.of(GATEWAY_MAC_PARAM_NAME, gatewayMac));

        // There are two distinct failures. DeviceNotFoundException means no gateway has this MAC.
        // GatewayDoesNotHaveActuatorException means the gateway exists but has no actuator. The
        // transaction keeps the entity managed while the association is read and converted to a
        // DTO.
        ActuatorsEntity actuatorsEntity = Optional.ofNullable(
                getGatewayEntityByIdIfExists(gatewayMac).getActuatorsEntity())
                .orElseThrow(() -> new GatewayDoesNotHaveActuatorException("Gateway does not have actuator set yet"));

        logger.actionFinished("getActuatorByGatewayMacAddress");
        return actuatorsEntity.toDto();
    }

    /**
     * Update last connection timestamp in the gateway entity with current timestamp and save it to the database
     *
     * @param gatewaysEntity The Gateway entity to update
     */
    public void updateGatewayLastConnectionTimestamp(@NotNull final GatewaysEntity gatewaysEntity) {
        gatewaysEntity.setLastConnection(LocalDateTime.now());
        // The explicit save persists the new timestamp even when the caller has no active
        // transaction.
        gatewayRepository.save(gatewaysEntity);
    }
}
