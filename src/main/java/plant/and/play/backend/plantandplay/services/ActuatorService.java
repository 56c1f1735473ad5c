package plant.and.play.backend.plantandplay.services;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Optional;

import javax.transaction.Transactional;
import javax.validation.constraints.NotNull;

import org.springframework.stereotype.Service;

import plant.and.play.backend.plantandplay.dto.input.DeviceRegistration;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;
import plant.and.play.backend.plantandplay.exceptions.requests.DeviceNotFoundException;
import plant.and.play.backend.plantandplay.model.ActuatorsEntity;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.repositories.ActuatorRepository;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

/**
 * Registers actuators by MAC address, which is the ActuatorsEntity id, and keeps their last ping
 * time.
 */
@Service
public class ActuatorService {
    private static final LoggerWrapper loggerWrapper = LoggerWrapper.getLogger(ActuatorService.class);
    public static final String REGISTER_NEW_ACTUATOR_METHOD_NAME = "registerNewActuator";
    private final ActuatorRepository actuatorRepository;
    private final ActuatorChannelsService actuatorChannelsService;

    public ActuatorService(ActuatorRepository actuatorRepository,
                           ActuatorChannelsService actuatorChannelsService
    ) {
        this.actuatorRepository = actuatorRepository;
        this.actuatorChannelsService = actuatorChannelsService;
    }

    /**
     * Checks if the actuator exists in the database.
     *
     * @param actuatorMac a string which represents the actuator's mac address (id in the ActuatorsEntity table)
     * @return an entity from ActuatorsEntity table, not null
     */
    @Transactional
    public ActuatorsEntity getActuatorEntityIfExists(@NotNull final String actuatorMac) {
        // Throws DeviceNotFoundException instead of returning null. Callers can use the result
        // without checking it.
        return actuatorRepository.findById(actuatorMac).orElseThrow(() -> {
            loggerWrapper.actionFailedInfo("getActuatorEntityIfExists", "Actuator not found by mac address");
            return new DeviceNotFoundException("Actuator not found by mac address");
        });
    }

    /**
     * Registers a new actuator or updates its last ping time. If the actuator is not
     * found in the database, this method registers the actuator and initiates its channels. Otherwise, it just
     * updates the information about the last ping.
     *
     * @param gatewaysEntity is an entity representing the gateway to which the actuator belongs (already persisted in the GatewayEntity table)
     * @param deviceRegistration is a dto filled with the correct actuator's mac address
     */
    @Transactional
    public void registerNewActuator(@NotNull final GatewaysEntity gatewaysEntity,
                                    @NotNull final DeviceRegistration deviceRegistration) {
        loggerWrapper.actionStarted(REGISTER_NEW_ACTUATOR_METHOD_NAME, Map.of("gatewayMac", gatewaysEntity.getId(),
                "actuatorMac", deviceRegistration.macAddress()));
        final Optional<ActuatorsEntity> actuatorsEntityOptional = actuatorRepository.findById(deviceRegistration.macAddress());
        if(actuatorsEntityOptional.isEmpty()) {
            // Flushed before the channels are created, so the channel rows reference an actuator
            // row that is already written.
            final ActuatorsEntity savedEntity = actuatorRepository.saveAndFlush(
                    new ActuatorsEntity(deviceRegistration.macAddress(), DeviceStatus.OK, "", LocalDateTime.now(),
                            LocalDateTime.now(), gatewaysEntity));
            actuatorChannelsService.initChannelsForActuator(savedEntity);
            loggerWrapper.actionFinished(REGISTER_NEW_ACTUATOR_METHOD_NAME, Map.of("Status", "New actuator registered"));
        } else {
            updateActuatorLastConnectionTimestamp(actuatorsEntityOptional.get());
            loggerWrapper.actionFinished(REGISTER_NEW_ACTUATOR_METHOD_NAME, Map.of("Status", "Actuator last ping updated"));
        }
    }

    /**
     * Updates actuator's last connection timestamp in the ActuatorsEntity table.
     *
     * @param actuatorsEntity an entity from ActuatorsEntity table, not null
     */
    @Transactional
    public void updateActuatorLastConnectionTimestamp(@NotNull final ActuatorsEntity actuatorsEntity) {
        // The time comes from the server clock, not from the device.
        actuatorsEntity.setLastPing(LocalDateTime.now());
        actuatorRepository.save(actuatorsEntity);
    }
}
