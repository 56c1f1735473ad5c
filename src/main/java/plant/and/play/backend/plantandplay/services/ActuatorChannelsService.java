package plant.and.play.backend.plantandplay.services;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.transaction.Transactional;
import javax.validation.constraints.NotNull;

import org.springframework.stereotype.Service;

import plant.and.play.backend.plantandplay.dto.input.ActuatorChannels;
import plant.and.play.backend.plantandplay.enums.ChannelStatus;
import plant.and.play.backend.plantandplay.exceptions.requests.NotFoundException;
import plant.and.play.backend.plantandplay.exceptions.requests.UserDoesNotHaveCorrectRights;
import plant.and.play.backend.plantandplay.model.ActuatorChannelsEntity;
import plant.and.play.backend.plantandplay.model.ActuatorsEntity;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.repositories.ActuatorChannelsRepository;
import plant.and.play.backend.plantandplay.security.AuthenticationHolder;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

/**
 * Service that owns the fixed set of channels of each actuator and the per-user access check for a
 * single channel.
 */
@Service
public class ActuatorChannelsService {
    private static final LoggerWrapper logger = LoggerWrapper.getLogger(ActuatorChannelsService.class);
    /**
     * Every actuator has exactly this many channels, numbered 0 to 5. Both init and status update
     * rely on it.
     */
    private static final int NUMBER_OF_CHANNELS = 6;
    public static final String GET_ACTUATOR_CHANNEL_ENTITY_BY_ID_FOR_USER_IF_EXISTS_METHOD_NAME = "getActuatorChannelEntityByIdForUserIfExists";

    private final ActuatorChannelsRepository actuatorChannelsRepository;
    private final AuthenticationHolder authenticationHolder;

    public ActuatorChannelsService(ActuatorChannelsRepository actuatorChannelsRepository,
                                   AuthenticationHolder authenticationHolder) {
        this.actuatorChannelsRepository = actuatorChannelsRepository;
        this.authenticationHolder = authenticationHolder;
    }

    /**
     * Called by ActuatorService after the actuator's registration. Creates new entities in the ActuatorChannelsEntity table
     * that represent channels of the actuator.
     *
     * @param actuatorsEntity an entity representing the actuator for which channels will be initiated (already persisted in the ActuatorEntity table)
     */
    @Transactional
    public void initChannelsForActuator(@NotNull final ActuatorsEntity actuatorsEntity) {
        logger.actionStarted("initChannelsForActuator", Map.of("actuatorMac", actuatorsEntity.getId()));
        // Runs only once per actuator, from registration. Calling it again would add a second set
        // of six rows.
        for (int channelIndex = 0; channelIndex < NUMBER_OF_CHANNELS; channelIndex++) {
            // Each channel starts DISCONNECTED with an empty name, so it contributes no rules to
            // gateway downloads until a status update marks it CONNECTED.
            actuatorChannelsRepository.saveAndFlush(new ActuatorChannelsEntity(channelIndex, "", ChannelStatus.DISCONNECTED, actuatorsEntity));
        }
        logger.actionFinished("initChannelsForActuator");
    }

    /**
     * Updates channel statuses.
     *
     * @param actuatorsEntity an entity representing the actuator for which channel's statuses will be updated (already persisted in the ActuatorEntity table)
     * @param actuatorChannels a dto holding the new statuses of the actuator's channels, ordered by channel number
     */
    @Transactional
    public void updateChannelStatuses(@NotNull final ActuatorsEntity actuatorsEntity,
                                      @NotNull final ActuatorChannels actuatorChannels) {
        logger.actionStarted("updateChannelStatuses", Map.of("actuatorMac", actuatorsEntity.getId()));
        final List<ActuatorChannelsEntity> channels = actuatorChannelsRepository
                .getActuatorChannelsEntitiesByActuatorsEntity_IdOrderByChannelNumberAsc(actuatorsEntity.getId());
        // Index i of the fetched list and of channelStatuses() must both mean channel i. This
        // holds because the query sorts by channel number. Both lists need at least six entries,
        // or get() throws IndexOutOfBoundsException.
        for (int channelIndex = 0; channelIndex < NUMBER_OF_CHANNELS; channelIndex++) {
            channels.get(channelIndex).setConnectionStatus(actuatorChannels.channelStatuses().get(channelIndex));
            actuatorChannelsRepository.save(channels.get(channelIndex));
        }
        logger.actionFinished("updateChannelStatuses");
    }

    /**
     * Package-private for use by the rule service. Failures come in order: unknown id gives
     * NotFoundException, a gateway with no owner gives UserDoesNotHaveCorrectRights, and a
     * different owner gives the same exception.
     */
    ActuatorChannelsEntity getActuatorChannelEntityByIdForUserIfExists(@NotNull final UUID actuatorChannelId) {
        logger.actionStarted(GET_ACTUATOR_CHANNEL_ENTITY_BY_ID_FOR_USER_IF_EXISTS_METHOD_NAME, Map.of("actuatorChannelId", actuatorChannelId));
        final ActuatorChannelsEntity actuatorChannelsEntity = actuatorChannelsRepository.findById(actuatorChannelId).orElseThrow(() -> {
            logger.actionFailedInfo(GET_ACTUATOR_CHANNEL_ENTITY_BY_ID_FOR_USER_IF_EXISTS_METHOD_NAME, "ActuatorChannelEntity not found by id");
            return new NotFoundException("ActuatorChannelEntity not found by id");
        });
        final UserAccountEntity userAccountEntity = actuatorChannelsEntity.getActuatorsEntity().getGatewaysEntity().getUserAccountEntity();
        // An unowned gateway is refused explicitly instead of reaching equals() on null.
        if (userAccountEntity == null) {
            logger.actionFailedInfo(GET_ACTUATOR_CHANNEL_ENTITY_BY_ID_FOR_USER_IF_EXISTS_METHOD_NAME, "User is not owner of this ActuatorChannelEntity");
            throw new UserDoesNotHaveCorrectRights("User is not owner of this ActuatorChannelEntity");
        }
        if (!userAccountEntity.equals(authenticationHolder.getApiCaller())) {
            logger.actionFailedInfo(GET_ACTUATOR_CHANNEL_ENTITY_BY_ID_FOR_USER_IF_EXISTS_METHOD_NAME, "ActuatorChannelEntity does not belong to this user");
            throw new UserDoesNotHaveCorrectRights("ActuatorChannelEntity does not belong to this user");
        }
        logger.actionFinished(GET_ACTUATOR_CHANNEL_ENTITY_BY_ID_FOR_USER_IF_EXISTS_METHOD_NAME);
        return actuatorChannelsEntity;
    }
}
