/*
 * Manages automatic irrigation rules, which are daily time windows attached to actuator channels.
 * Gateways download an actuator's rules through a path that also refreshes the last-contact times
 * of the gateway and the actuator. Users read, add, update and delete rules only through an
 * ownership check that follows the rule or channel up to its gateway's user account and compares
 * it with the authenticated API caller. Add and update cut times to whole minutes, reject empty or
 * reversed windows, change the entities and then check the whole channel's rule list for overlaps.
 * Entity changes are made on loaded entities inside transactions rather than through explicit save
 * calls.
 */
package plant.and.play.backend.plantandplay.services;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.transaction.Transactional;
import javax.validation.constraints.NotNull;

import org.springframework.stereotype.Service;

import plant.and.play.backend.plantandplay.dto.ActuatorChannelDto;
import plant.and.play.backend.plantandplay.dto.AutomaticIrrigationRuleDto;
import plant.and.play.backend.plantandplay.dto.GatewayActuatorChannelSettingsDto;
import plant.and.play.backend.plantandplay.dto.input.AutomaticIrrigationRuleTemplate;
import plant.and.play.backend.plantandplay.enums.ChannelStatus;
import plant.and.play.backend.plantandplay.exceptions.requests.InvalidInputDataException;
import plant.and.play.backend.plantandplay.exceptions.requests.NotFoundException;
import plant.and.play.backend.plantandplay.exceptions.requests.UserDoesNotHaveCorrectRights;
import plant.and.play.backend.plantandplay.model.ActuatorChannelsEntity;
import plant.and.play.backend.plantandplay.model.ActuatorsEntity;
import plant.and.play.backend.plantandplay.model.AutomaticIrrigationRulesEntity;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.repositories.ActuatorChannelsRepository;
import plant.and.play.backend.plantandplay.repositories.AutomaticIrrigationRulesRepository;
import plant.and.play.backend.plantandplay.security.AuthenticationHolder;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

@Service
public class AutomaticIrrigationRulesService {
    private static final LoggerWrapper logger = LoggerWrapper.getLogger(AutomaticIrrigationRulesService.class);
    /**
     * Method-name constants keep the started, failed and finished log entries of one method under
     * the same name.
     */
    public static final String GET_AUTOMATIC_IRRIGATION_RULE_FOR_USER_BY_ID_IF_EXISTS_METHOD_NAME = "getAutomaticIrrigationRuleForUserByIdIfExists";
    public static final String UPDATE_AUTOMATIC_IRRIGATION_RULE_ENTITY_METHOD_NAME = "updateAutomaticIrrigationRuleEntity";
    public static final String CHECK_IF_NO_TWO_SETTINGS_ARE_OVERLAPPING_METHOD_NAME = "checkIfNoTwoSettingsAreOverlapping";
    public static final String AUTOMATIC_IRRIGATION_RULE_ID_PARAM_NAME = "automaticIrrigationRuleId";
    public static final String ADD_NEW_IRRIGATION_RULE_METHOD_NAME = "addNewIrrigationRule";
    /**
     * Shared by add and update, which both reject windows whose end does not come after their
     * start.
     */
    public static final String WRONG_INPUT_TIME_INTERVAL_ERROR_MESSAGE = "Ending time is before or equal to starting time";

    /**
     * The gateway and actuator services serve only the gateway download path. The channel service
     * supplies the owner-checked channel lookup used when adding a rule.
     */
    private final GatewayService gatewayService;
    private final ActuatorService actuatorService;
    private final ActuatorChannelsRepository actuatorChannelsRepository;
    private final AutomaticIrrigationRulesRepository automaticIrrigationRulesRepository;
    private final ActuatorChannelsService actuatorChannelsService;
    private final AuthenticationHolder authenticationHolder;

    public AutomaticIrrigationRulesService(GatewayService gatewayService,
                                           ActuatorService actuatorService,
                                           ActuatorChannelsRepository actuatorChannelsRepository,
                                           AutomaticIrrigationRulesRepository automaticIrrigationRulesRepository,
                                           ActuatorChannelsService actuatorChannelsService, AuthenticationHolder authenticationHolder) {
        this.gatewayService = gatewayService;
        this.actuatorService = actuatorService;
        this.actuatorChannelsRepository = actuatorChannelsRepository;
        this.automaticIrrigationRulesRepository = automaticIrrigationRulesRepository;
        this.actuatorChannelsService = actuatorChannelsService;
        this.authenticationHolder = authenticationHolder;
    }

    /**
     * Collects and returns the irrigation rules of all connected channels of the actuator.
     *
     * @param gatewayMac  a MAC address of the gateway which requested a download of the rules
     * @param actuatorMac a MAC address of the actuator for which the rules will be downloaded
     * @return a List of filled dtos, not null
     */
    @Transactional
    public List<GatewayActuatorChannelSettingsDto> getActuatorChannelSettingsForActuator(@NotNull final String gatewayMac,
                                                                                         @NotNull final String actuatorMac) {
        // Serves gateway downloads only, so no ownership check against the API caller is made
        // here.
        logger.actionStarted("getActuatorChannelSettingsForActuator", Map.of(
                "gatewayMac", gatewayMac,
                "actuatorMac", actuatorMac));
        // Both lookups throw for an unknown MAC before any timestamp is touched, so a failed
        // download leaves last-ping values unchanged.
        final GatewaysEntity gatewaysEntity = gatewayService.getGatewayEntityByIdIfExists(gatewayMac);
        final ActuatorsEntity actuatorsEntity = actuatorService.getActuatorEntityIfExists(actuatorMac);
        // A successful download counts as contact from both devices, so both last-ping times are
        // refreshed.
        gatewayService.updateGatewayLastConnectionTimestamp(gatewaysEntity);
        actuatorService.updateActuatorLastConnectionTimestamp(actuatorsEntity);
        final List<GatewayActuatorChannelSettingsDto> gatewayActuatorChannelSettings = new ArrayList<>();
        // Channels come back sorted by channel number, so output is grouped by ascending channel,
        // with each channel's rules in their collection order. Example: channel 0 CONNECTED with
        // two rules and channel 1 DISCONNECTED with one rule gives two dtos, both for channel 0.
        // With no connected channels, or no rules, the list is empty.
        actuatorChannelsRepository.getActuatorChannelsEntitiesByActuatorsEntity_IdOrderByChannelNumberAsc(actuatorMac)
                .stream()
                .filter(item -> item.getConnectionStatus() == ChannelStatus.CONNECTED)
                .forEach(
                        item -> item.getAutomaticIrrigationRulesEntities().forEach(rule -> gatewayActuatorChannelSettings.add(
                                new GatewayActuatorChannelSettingsDto(item.getChannelNumber(),
                                        rule.getStartingTime(),
                                        rule.getEndingTime())
                        ))
                );
        return gatewayActuatorChannelSettings;
    }

    /**
     * Called to get a specific irrigation rule by id. User is notified if rule is not found.
     *
     * @param automaticIrrigationRuleId a UUID of an irrigation rule
     * @return a filled dto, not null
     */
    @Transactional
    public AutomaticIrrigationRuleDto getAutomaticIrrigationRuleById(@NotNull UUID automaticIrrigationRuleId) {
        logger.actionStarted("getAutomaticIrrigationRuleById", Map.of(AUTOMATIC_IRRIGATION_RULE_ID_PARAM_NAME, automaticIrrigationRuleId));
        // Throws if the rule is missing or belongs to another user, so no dto is built in those
        // cases.
        final AutomaticIrrigationRulesEntity automaticIrrigationRulesEntity = getAutomaticIrrigationRuleForUserByIdIfExists(automaticIrrigationRuleId);
        logger.actionFinished("getAutomaticIrrigationRuleById");
        return automaticIrrigationRulesEntity.toDto();
    }

    /**
     * Called to update an irrigation rule. User is notified if rule is not found and if input data is not coherent (incoming
     * irrigation rule would cause the channel's setting to overlap each other).
     *
     * @param automaticIrrigationRuleId a UUID of an irrigation rule which will be updated
     * @param automaticIrrigationRuleTemplate a dto which represents the rule's new state
     * @return a filled dto, not null
     */
    @Transactional
    public AutomaticIrrigationRuleDto updateAutomaticIrrigationRuleEntity(@NotNull UUID automaticIrrigationRuleId,
                                                                          @NotNull AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate) {
        logger.actionStarted(UPDATE_AUTOMATIC_IRRIGATION_RULE_ENTITY_METHOD_NAME,
                Map.of(AUTOMATIC_IRRIGATION_RULE_ID_PARAM_NAME, automaticIrrigationRuleId));
        // Seconds and nanos are dropped, so 06:30:45 becomes 06:30. A window of 06:30:10 to
        // 06:30:50 therefore becomes 06:30 to 06:30 and is rejected below.
        final LocalTime startingTime = automaticIrrigationRuleTemplate.startingTime().truncatedTo(ChronoUnit.MINUTES);
        final LocalTime endingTime = automaticIrrigationRuleTemplate.endingTime().truncatedTo(ChronoUnit.MINUTES);
        // Arguments are passed as (end, start), so this throws when the end is not strictly after
        // the start. Windows cannot cross midnight: 23:00 to 01:00 is rejected.
        if(isTimeBeforeOrEqual(endingTime, startingTime)) {
            logger.actionFailedInfo(UPDATE_AUTOMATIC_IRRIGATION_RULE_ENTITY_METHOD_NAME, WRONG_INPUT_TIME_INTERVAL_ERROR_MESSAGE);
            throw new InvalidInputDataException(WRONG_INPUT_TIME_INTERVAL_ERROR_MESSAGE);
        }
        // Times are validated before the lookup, so bad times are reported even for an unknown or
        // foreign rule id.
        final AutomaticIrrigationRulesEntity automaticIrrigationRulesEntity = getAutomaticIrrigationRuleForUserByIdIfExists(automaticIrrigationRuleId);
        // The loaded rule is changed in place and nothing is saved explicitly here. The overlap
        // check below sees the new times through the channel's rule list.
        automaticIrrigationRulesEntity.setName(automaticIrrigationRuleTemplate.name());
        automaticIrrigationRulesEntity.setStartingTime(startingTime);
        automaticIrrigationRulesEntity.setEndingTime(endingTime);
        // The whole channel is rechecked after the change, so the updated rule is compared against
        // every sibling rule.
        checkIfNoTwoSettingsAreOverlapping(automaticIrrigationRulesEntity.getActuatorChannelsEntity());
        logger.actionFinished(UPDATE_AUTOMATIC_IRRIGATION_RULE_ENTITY_METHOD_NAME);
        return automaticIrrigationRulesEntity.toDto();
    }

    /**
     * Called by user to add a new irrigation rule. User is notified if the channel is not found and if input data is not coherent (incoming
     * irrigation rule would cause the channel's setting to overlap each other).
     *
     * @param actuatorChannelId a UUID of an actuator's channel
     * @param automaticIrrigationRuleTemplate a dto which represents the irrigation rule's state
     * @return a filled dto, not null
     */
    @Transactional
    public ActuatorChannelDto addNewIrrigationRule(@NotNull final UUID actuatorChannelId,
                                                   @NotNull final AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate) {
        logger.actionStarted(ADD_NEW_IRRIGATION_RULE_METHOD_NAME, Map.of("actuatorChannelId", actuatorChannelId));
        // Unlike update, the channel lookup and ownership check run before time validation, so an
        // unknown channel is reported ahead of bad times.
        final ActuatorChannelsEntity actuatorChannelsEntity = actuatorChannelsService.getActuatorChannelEntityByIdForUserIfExists(actuatorChannelId);
        final LocalTime startingTime = automaticIrrigationRuleTemplate.startingTime().truncatedTo(ChronoUnit.MINUTES);
        final LocalTime endingTime = automaticIrrigationRuleTemplate.endingTime().truncatedTo(ChronoUnit.MINUTES);
        if(isTimeBeforeOrEqual(endingTime, startingTime)) {
            logger.actionFailedInfo(ADD_NEW_IRRIGATION_RULE_METHOD_NAME, WRONG_INPUT_TIME_INTERVAL_ERROR_MESSAGE);
            throw new InvalidInputDataException(WRONG_INPUT_TIME_INTERVAL_ERROR_MESSAGE);
        }
        // The new rule is appended first and then validated together with the existing rules in
        // the overlap check.
        actuatorChannelsEntity.getAutomaticIrrigationRulesEntities().add(new AutomaticIrrigationRulesEntity(actuatorChannelsEntity,
                automaticIrrigationRuleTemplate.name(),
                startingTime,
                endingTime));
        checkIfNoTwoSettingsAreOverlapping(actuatorChannelsEntity);
        logger.actionFinished(ADD_NEW_IRRIGATION_RULE_METHOD_NAME);
        // Returns the whole channel, including the newly added rule, rather than only the rule.
        return actuatorChannelsEntity.toDto();
    }

    /**
     * Called by user to delete an irrigation rule. User is notified if rule is not found.
     *
     * @param automaticIrrigationRuleId a UUID of an irrigation rule to be deleted
     */
    @Transactional
    public void deleteAutomaticIrrigationRule(@NotNull final UUID automaticIrrigationRuleId) {
        logger.actionStarted("deleteAutomaticIrrigationRule", Map.of(AUTOMATIC_IRRIGATION_RULE_ID_PARAM_NAME, automaticIrrigationRuleId));
        // Resolving the rule through the owner check first means a missing or foreign rule throws
        // and nothing is deleted. Removing a rule cannot create an overlap, so no recheck is done.
        automaticIrrigationRulesRepository.delete(getAutomaticIrrigationRuleForUserByIdIfExists(automaticIrrigationRuleId));
        logger.actionFinished("deleteAutomaticIrrigationRule");
    }

    /**
     * Compares every pair of rules on the channel, n·(n−1)/2 comparisons. Two windows overlap
     * unless one ends at or before the other starts, so touching windows are allowed. For example,
     * 08:00–09:00 and 09:00–10:00 pass, while 08:00–09:30 and 09:00–10:00 fail because 09:30 is
     * after 09:00 and 10:00 is after 08:00. An empty or single-rule list always passes.
     */
    private void checkIfNoTwoSettingsAreOverlapping(@NotNull final ActuatorChannelsEntity actuatorChannelsEntity) {
        logger.actionStarted(CHECK_IF_NO_TWO_SETTINGS_ARE_OVERLAPPING_METHOD_NAME, Map.of("actuatorChannelId", actuatorChannelsEntity.getId()));
        for (int actualRuleIndex = 0; actualRuleIndex < actuatorChannelsEntity.getAutomaticIrrigationRulesEntities().size(); actualRuleIndex++) {
            for (int nextRuleIndex = actualRuleIndex + 1; nextRuleIndex < actuatorChannelsEntity.getAutomaticIrrigationRulesEntities().size(); nextRuleIndex++) {
                final AutomaticIrrigationRulesEntity actualRule = actuatorChannelsEntity.getAutomaticIrrigationRulesEntities().get(actualRuleIndex);
                final AutomaticIrrigationRulesEntity nextRule = actuatorChannelsEntity.getAutomaticIrrigationRulesEntities().get(nextRuleIndex);
                // Both tests must fail for an overlap, so pair order does not matter and each pair
                // is checked once.
                if(!(isTimeBeforeOrEqual(actualRule.getEndingTime(), nextRule.getStartingTime())) &&
                        !(isTimeBeforeOrEqual(nextRule.getEndingTime(), actualRule.getStartingTime()))) {
                    logger.actionFailedInfo(CHECK_IF_NO_TWO_SETTINGS_ARE_OVERLAPPING_METHOD_NAME, "Two irrigation events cannot overlap each other");
                    throw new InvalidInputDataException("Two irrigation events cannot overlap each other");
                }
            }
        }
        logger.actionFinished(CHECK_IF_NO_TWO_SETTINGS_ARE_OVERLAPPING_METHOD_NAME);
    }

    /**
     * True when the first time is not after the second; equal times count as true, which is what
     * lets windows touch and makes zero-length windows invalid.
     */
    private boolean isTimeBeforeOrEqual(@NotNull final LocalTime beforeEvent, @NotNull final LocalTime afterEvent) {
        return beforeEvent.isBefore(afterEvent) || beforeEvent.equals(afterEvent);
    }

    /**
     * Loads a rule and confirms that the API caller owns it. This is the single gate for get,
     * update and delete.
     */
    private AutomaticIrrigationRulesEntity getAutomaticIrrigationRuleForUserByIdIfExists(@NotNull UUID automaticIrrigationRuleId) {
        logger.actionStarted(GET_AUTOMATIC_IRRIGATION_RULE_FOR_USER_BY_ID_IF_EXISTS_METHOD_NAME, Map.of(AUTOMATIC_IRRIGATION_RULE_ID_PARAM_NAME, automaticIrrigationRuleId));
        final AutomaticIrrigationRulesEntity automaticIrrigationRulesEntity = automaticIrrigationRulesRepository.findById(automaticIrrigationRuleId).orElseThrow(
                () -> {
                    logger.actionFailedInfo(GET_AUTOMATIC_IRRIGATION_RULE_FOR_USER_BY_ID_IF_EXISTS_METHOD_NAME, "AutomaticIrrigationRule not found by Id");
                    return new NotFoundException("AutomaticIrrigationRule not found by Id");
                }
        );
        // Follows rule, channel, actuator and gateway to the gateway's user account. A gateway
        // with no user means nobody owns the rule, and the request is refused instead of being
        // allowed.
        final UserAccountEntity owner = Optional.ofNullable(automaticIrrigationRulesEntity.getActuatorChannelsEntity().getActuatorsEntity().getGatewaysEntity().getUserAccountEntity())
                .orElseThrow(() -> {
                    logger.actionFailedInfo(GET_AUTOMATIC_IRRIGATION_RULE_FOR_USER_BY_ID_IF_EXISTS_METHOD_NAME, "AutomaticIrrigationRule does not belong to any user");
                    return new UserDoesNotHaveCorrectRights("AutomaticIrrigationRule does not belong to any user");
                });
        // Ownership is decided by the equality of the user account entities, not by comparing ids
        // directly.
        if (!owner.equals(authenticationHolder.getApiCaller())) {
            logger.actionFailedInfo(GET_AUTOMATIC_IRRIGATION_RULE_FOR_USER_BY_ID_IF_EXISTS_METHOD_NAME, "Api caller is not owner of irrigation rule");
            throw new UserDoesNotHaveCorrectRights("Api caller is not owner of irrigation rule");
        }
        logger.actionFinished(GET_AUTOMATIC_IRRIGATION_RULE_FOR_USER_BY_ID_IF_EXISTS_METHOD_NAME);
        return automaticIrrigationRulesEntity;
    }
}
