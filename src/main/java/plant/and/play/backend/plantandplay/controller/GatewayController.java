/*
 * Provides the device-facing endpoints under /gateways: registering a gateway, registering an
 * actuator under a gateway's MAC address, and posting an actuator's channel statuses. It also
 * reads back watering settings or the actuator linked to a gateway. Each handler logs the call,
 * delegates to GatewayService or AutomaticIrrigationRulesService, and logs completion with status
 * 200. Unlike the rule controllers, this class carries no @PreAuthorize role requirement. MAC
 * addresses travel as path variables and are checked by MacAddressValidation, which Spring applies
 * because the class is @Validated.
 */
package plant.and.play.backend.plantandplay.controller;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import plant.and.play.backend.plantandplay.annotations.validation.MacAddressValidation;
import plant.and.play.backend.plantandplay.dto.ActuatorDto;
import plant.and.play.backend.plantandplay.dto.GatewayActuatorChannelSettingsDto;
import plant.and.play.backend.plantandplay.dto.input.ActuatorChannels;
import plant.and.play.backend.plantandplay.dto.input.DeviceRegistration;
import plant.and.play.backend.plantandplay.services.AutomaticIrrigationRulesService;
import plant.and.play.backend.plantandplay.services.GatewayService;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

/**
 * Suppresses an IDE inspection about the near-identical log calls repeated across handlers; it has
 * no effect at runtime.
 */
@SuppressWarnings("LoggingSimilarMessage")
@RestController
@Validated
@ResponseBody
@RequestMapping("gateways")
public class GatewayController {

    private static final LoggerWrapper loggerWrapper = LoggerWrapper.getLogger(GatewayController.class);

    private final GatewayService gatewayService;

    private final AutomaticIrrigationRulesService automaticIrrigationRulesService;

    public GatewayController(
            GatewayService gatewayService,
            AutomaticIrrigationRulesService automaticIrrigationRulesService
    ) {
        this.gatewayService = gatewayService;
        this.automaticIrrigationRulesService = automaticIrrigationRulesService;
    }

    @PostMapping("/register")
    public void registerGateway(@Valid @RequestBody DeviceRegistration deviceRegistration) {
        loggerWrapper.restCallStarted("/gateway/register", "registerGateway", HttpMethod.POST);

        this.gatewayService.registerGateway(deviceRegistration);

        loggerWrapper.restCallFinished("/gateway/register", "registerGateway", HttpStatus.OK);
    }

    /**
     * Both the gateway MAC and the registration body must pass validation before the actuator is
     * registered under that gateway.
     */
    @PostMapping("/{gatewayMac}/register-actuator")
    public void registerActuator(
            @PathVariable @MacAddressValidation String gatewayMac,
            @RequestBody @Valid DeviceRegistration deviceRegistration
    ) {
        loggerWrapper.restCallStarted("/gateway/{gatewayMac}/register-actuator",
                "registerActuator",
                HttpMethod.POST,
                Map.of("gatewayMac", gatewayMac));

        this.gatewayService.registerActuator(gatewayMac, deviceRegistration);

        loggerWrapper.restCallFinished("/gateway/{gatewayMac}/register-actuator",
                "registerActuator",
                HttpStatus.OK);
    }

    /**
     * Both MAC addresses and the validated channel list are passed unchanged to
     * GatewayService.updateChannelStatuses.
     */
    @PostMapping(value = "/{gatewayMac}/actuators/{actuatorMac}")
    public void updateConnectedChannelsStatus(
            @PathVariable @MacAddressValidation final String gatewayMac,
            @PathVariable @MacAddressValidation final String actuatorMac,
            @RequestBody @Valid final ActuatorChannels actuatorChannels
    ) {
        loggerWrapper.restCallStarted(
                "/{gatewayMac}/actuators/{actuatorMac}",
                "updateConnectedChannelsStatus",
                HttpMethod.POST,
                Map.of("gatewayMac", gatewayMac, "actuatorMac", actuatorMac)
        );

        this.gatewayService.updateChannelStatuses(gatewayMac, actuatorMac, actuatorChannels);

        loggerWrapper.restCallFinished(
                "/gateway/{gatewayMac}/actuators/{actuatorMac}",
                "updateConnectedChannelsStatus",
                HttpStatus.OK
        );
    }

    /**
     * Returns whatever list the service builds for this actuator; an empty list yields an empty
     * JSON array.
     */
    @GetMapping("/{gatewayMac}/actuators/{actuatorMac}/watering-settings")
    public List<GatewayActuatorChannelSettingsDto> getWateringSettings(
            @PathVariable @MacAddressValidation final String gatewayMac,
            @PathVariable @MacAddressValidation final String actuatorMac
    ) {
        loggerWrapper.restCallStarted(
                "/gateways/{gatewayMac}/actuators/{actuatorMac}/watering-settings",
                "getWateringSettings",
                HttpMethod.GET,
                Map.of("gatewayMac", gatewayMac, "actuatorMac", actuatorMac)
        );

        // This is the only handler in this controller that uses AutomaticIrrigationRulesService.
        List<GatewayActuatorChannelSettingsDto> channelSettings =
                this.automaticIrrigationRulesService.getActuatorChannelSettingsForActuator(gatewayMac, actuatorMac);

        loggerWrapper.restCallFinished(
                "/gateways/{gatewayMac}/actuators/{actuatorMac}/watering-settings",
                "getWateringSettings",
                HttpStatus.OK
        );

        return channelSettings;
    }

    @GetMapping("/{gatewayMac}/actuator")
    public ActuatorDto getActuatorByGatewayMac(
            @PathVariable @NotNull @Valid final String gatewayMac
    ) {
        loggerWrapper.restCallStarted(
                "/gateways/{gatewayMac}/actuator",
                "getActuatorByGatewayMac",
                HttpMethod.GET,
                Map.of("gatewayMac", gatewayMac)
        );

        ActuatorDto actuatorDto = gatewayService.getActuatorByGatewayMacAddress(gatewayMac);

        loggerWrapper.restCallFinished(
                "/gateways/{gatewayMac}/actuator",
                "getActuatorByGatewayMac",
                HttpStatus.OK
        );

        return actuatorDto;

    }
}
