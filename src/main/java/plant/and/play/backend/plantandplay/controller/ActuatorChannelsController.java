/*
 * Exposes one POST endpoint, for callers with role USER, that attaches a new automatic irrigation
 * rule to an actuator channel. The validated request body and the channel id go to
 * AutomaticIrrigationRulesService.addNewIrrigationRule. The resulting channel is returned as JSON,
 * with a log entry written before and after the service call.
 */
package plant.and.play.backend.plantandplay.controller;

import java.util.Map;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import plant.and.play.backend.plantandplay.dto.ActuatorChannelDto;
import plant.and.play.backend.plantandplay.dto.input.AutomaticIrrigationRuleTemplate;
import plant.and.play.backend.plantandplay.services.AutomaticIrrigationRulesService;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

@RestController
@ResponseBody
@Validated
@RequestMapping("/actuator-channels")
@PreAuthorize("hasRole('USER')")
public class ActuatorChannelsController {

    private static final LoggerWrapper logger = LoggerWrapper.getLogger(ActuatorChannelsController.class);

    private final AutomaticIrrigationRulesService automaticIrrigationRulesService;

    public ActuatorChannelsController(AutomaticIrrigationRulesService automaticIrrigationRulesService) {
        this.automaticIrrigationRulesService = automaticIrrigationRulesService;
    }


    @PostMapping("/{actuatorChannelId}/automatic-irrigation-rules")
    public ActuatorChannelDto addAutomaticIrrigationRuleToActuatorChannel(
            @PathVariable @NotNull final UUID actuatorChannelId,
            @RequestBody @NotNull @Valid final AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate
    ) {
        // Only the channel id is logged; the rule body is left out of the log entry.
        logger.restCallStarted(
                "/actuator-channels/{actuatorChannelId}/automatic-irrigation-rules",
                "addAutomaticIrrigationRuleToActuatorChannel",
                HttpMethod.POST,
                Map.of("actuatorChannelId", actuatorChannelId)
        );

        ActuatorChannelDto actuatorChannelDto = this.automaticIrrigationRulesService
                .addNewIrrigationRule(actuatorChannelId, automaticIrrigationRuleTemplate);

        // Reached only when the service returns normally; if it throws, just the start entry is
        // written and the exception propagates out of this method.
        logger.restCallFinished(
                "/actuator-channels/{actuatorChannelId}/automatic-irrigation-rules",
                "addAutomaticIrrigationRuleToActuatorChannel",
                HttpStatus.OK);

        return actuatorChannelDto;
    }

}
