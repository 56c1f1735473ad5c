/*
 * Serves read, update and delete for a single automatic irrigation rule addressed by its UUID,
 * restricted to callers with role USER. Each handler logs the call start, delegates to
 * AutomaticIrrigationRulesService and logs completion with status 200. Handlers that return data
 * pass on the service's DTO. Rules are created through the actuator-channels endpoint, not here.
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
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import plant.and.play.backend.plantandplay.dto.AutomaticIrrigationRuleDto;
import plant.and.play.backend.plantandplay.dto.input.AutomaticIrrigationRuleTemplate;
import plant.and.play.backend.plantandplay.services.AutomaticIrrigationRulesService;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

@RestController
@ResponseBody
@Validated
@RequestMapping("/automatic-irrigation-rules")
@PreAuthorize("hasRole('USER')")
public class AutomaticIrrigationRulesController {

    private static final LoggerWrapper logger = new LoggerWrapper(AutomaticIrrigationRulesController.class);

    /**
     * Shared route template used only as a label in start and finish log entries. It does not
     * drive the request mapping, which comes from the class and method annotations, so the two
     * must be changed together.
     */
    private static final String AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME = "/automatic-irrigation-rules/{automaticIrrigationRuleId}";

    private final AutomaticIrrigationRulesService automaticIrrigationRulesService;

    public AutomaticIrrigationRulesController(
            AutomaticIrrigationRulesService automaticIrrigationRulesService
    ) {
        this.automaticIrrigationRulesService = automaticIrrigationRulesService;
    }

    /**
     * Returns the rule as found by the service. How a missing id is reported is left to that
     * service, since this method adds no check of its own.
     */
    @GetMapping("/{automaticIrrigationRuleId}")
    public AutomaticIrrigationRuleDto getAutomaticIrrigationRuleById(
            @PathVariable @NotNull UUID automaticIrrigationRuleId
    ) {

        logger.restCallStarted(
                AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
                "getAutomaticIrrigationRuleById",
                HttpMethod.GET,
                Map.of("automaticIrrigationRuleId", automaticIrrigationRuleId)
        );

        AutomaticIrrigationRuleDto automaticIrrigationRuleDto =
                this.automaticIrrigationRulesService.getAutomaticIrrigationRuleById(automaticIrrigationRuleId);

        logger.restCallFinished(
                AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
                "getAutomaticIrrigationRuleById",
                HttpStatus.OK
        );

        return automaticIrrigationRuleDto;
    }

    @PutMapping("/{automaticIrrigationRuleId}")
    public AutomaticIrrigationRuleDto updateAutomaticIrrigationRule(
            @PathVariable @NotNull UUID automaticIrrigationRuleId,
            @RequestBody @Valid AutomaticIrrigationRuleTemplate automaticIrrigationRuleTemplate
    ) {

        // Unlike the other two handlers, this start entry carries no path-variable map, so the
        // rule id does not appear in it.
        logger.restCallStarted(
                AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
                "updateAutomaticIrrigationRule",
                HttpMethod.PUT
        );

        AutomaticIrrigationRuleDto automaticIrrigationRuleDto =
                this.automaticIrrigationRulesService
                        .updateAutomaticIrrigationRuleEntity(automaticIrrigationRuleId, automaticIrrigationRuleTemplate);

        logger.restCallFinished(
                AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
                "updateAutomaticIrrigationRule",
                HttpStatus.OK
        );

        return automaticIrrigationRuleDto;
    }

    /**
     * Returns nothing, so a successful delete answers with status 200 and an empty body.
     */
    @DeleteMapping("/{automaticIrrigationRuleId}")
    public void deleteAutomaticIrrigationRule(
            @PathVariable @NotNull UUID automaticIrrigationRuleId
    ) {

        logger.restCallStarted(
                AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
                "deleteAutomaticIrrigationRule",
                HttpMethod.DELETE,
                Map.of("automaticIrrigationRuleId", automaticIrrigationRuleId)
        );

        this.automaticIrrigationRulesService.deleteAutomaticIrrigationRule(automaticIrrigationRuleId);

        // Logged only after the service call completes without throwing.
        logger.restCallFinished(
                AUTOMATIC_IRRIGATION_RULES_AUTOMATIC_IRRIGATION_RULE_ID_PATH_NAME,
                "deleteAutomaticIrrigationRule",
                HttpStatus.OK
        );

    }
}
