/*
 * Exposes the user-account HTTP endpoints: registration, login, and listing, attaching and
 * detaching a user's gateways, plus updating account data. Every handler follows the same
 * sequence. It logs the call start with the path, handler name, HTTP method and, where present,
 * the identifying parameters. It then hands all work to the injected UserAccountService, logs
 * completion with status 200 and returns the service result. Because the class carries @Validated,
 * constraint annotations on plain parameters are enforced, and their violations reach
 * ControllerExceptionHandler as ConstraintViolationException, which answers with 400.
 */
package plant.and.play.backend.plantandplay.controller;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import plant.and.play.backend.plantandplay.annotations.validation.MacAddressValidation;
import plant.and.play.backend.plantandplay.dto.GatewayDto;
import plant.and.play.backend.plantandplay.dto.UserAccountDto;
import plant.and.play.backend.plantandplay.dto.input.DeviceRegistration;
import plant.and.play.backend.plantandplay.dto.input.UserCredentials;
import plant.and.play.backend.plantandplay.dto.input.UserNewDataTemplate;
import plant.and.play.backend.plantandplay.dto.input.UserRegistrationData;
import plant.and.play.backend.plantandplay.services.UserAccountService;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

@RestController
@ResponseBody
@Validated
public class UserAccountController {
    /**
     * Used as the mapping for both listing and registering gateways, and as the logged path in the
     * detach handler.
     */
    private static final String USERS_USER_ID_GATEWAYS_PATH = "/users/{userId}/gateways";
    /**
     * The {gatewayMac} segment binds by name to the gatewayMac parameter of the detach handler.
     */
    private static final String DETACH_GATEWAY_FROM_USER = "/users/{userId}/gateways/{gatewayMac}";
    /**
     * Key under which the user id goes into the parameter maps passed to the logger.
     */
    private final static String USER_ID_PARAM_NAME = "userId";

    /**
     * Set once through the constructor; the controller keeps no other per-request state, so every
     * handler's result comes from this service.
     */
    private final UserAccountService userAccountService;

    public UserAccountController(UserAccountService userAccountService) {
        this.userAccountService = userAccountService;
    }

    /**
     * Static, so one logger instance serves every request handled by this controller.
     */
    private static final LoggerWrapper logger = new LoggerWrapper(UserAccountController.class);

    @PostMapping("/registration")
    public UserAccountDto registerNewUser(@Valid @RequestBody UserRegistrationData userRegistrationData, BindingResult bindingResult){
        logger.restCallStarted("/registration", "registerNewUser", HttpMethod.GET);
        UserAccountDto userAccountDto = userAccountService.registerNewUser(userRegistrationData, bindingResult);
        logger.restCallFinished("/registration", "registerNewUser", HttpStatus.OK);
        return userAccountDto;
    }

    @PostMapping("/login")
    public String login(@Valid @RequestBody UserCredentials userCredentials){
        logger.restCallStarted("/login", "login", HttpMethod.POST);
        String token = userAccountService.login(userCredentials);
        logger.restCallFinished("/login", "login", HttpStatus.OK);
        return token;
    }

    @GetMapping(USERS_USER_ID_GATEWAYS_PATH)
    @PreAuthorize("hasRole('USER')")
    public List<GatewayDto> getGatewaysForUser(@PathVariable @Valid @NotNull UUID userId) {
        logger.restCallStarted(USERS_USER_ID_GATEWAYS_PATH, "getGatewaysForUser", HttpMethod.GET, Map.of(USER_ID_PARAM_NAME, userId));
        List<GatewayDto> gatewayDtoList = userAccountService.getGatewaysByUserId(userId);
        logger.restCallFinished(USERS_USER_ID_GATEWAYS_PATH, "getGatewaysForUser", HttpStatus.OK);
        return gatewayDtoList;
    }

    /**
     * Takes the user from the path and the device data from the validated JSON body, and returns
     * whatever GatewayDto the service builds.
     */
    @PostMapping(USERS_USER_ID_GATEWAYS_PATH)
    @PreAuthorize("hasRole('USER')")
    public GatewayDto registerGatewayForUser(@PathVariable @NotNull @Valid UUID userId, @RequestBody @Valid DeviceRegistration deviceRegistration) {
        // Map.of throws NullPointerException on a null value, so a null macAddress would fail at
        // this logging step, before the service runs.
        logger.restCallStarted(USERS_USER_ID_GATEWAYS_PATH, "registerGatewayForUser", HttpMethod.POST, Map.of(
                USER_ID_PARAM_NAME, userId,
                "gatewayMac", deviceRegistration.macAddress()));
        GatewayDto gatewayDto = userAccountService.registerGatewayForUser(userId, deviceRegistration);
        logger.restCallFinished(USERS_USER_ID_GATEWAYS_PATH, "registerGatewayForUser", HttpStatus.OK);
        return gatewayDto;
    }

    @DeleteMapping(DETACH_GATEWAY_FROM_USER)
    @PreAuthorize("hasRole('USER')")
    public void detachGatewayFromUser(@PathVariable @NotNull @Valid UUID userId, @PathVariable @MacAddressValidation @Valid String gatewayMac){
        logger.restCallStarted(USERS_USER_ID_GATEWAYS_PATH, "detachGatewayFromUser", HttpMethod.POST, Map.of(
                USER_ID_PARAM_NAME, userId,
                "gatewayMac", gatewayMac
        ));
        // If the service throws, the completion log below is skipped and the exception goes on to
        // Spring's handlers.
        userAccountService.detachGatewayFromUser(userId, gatewayMac);
        logger.restCallFinished(USERS_USER_ID_GATEWAYS_PATH, "detachGatewayFromUser", HttpStatus.OK);
    }

    @PutMapping("/users/{userId}")
    public UserAccountDto changeUserAccountData(@PathVariable @NotNull @Valid UUID userId,
                                                @RequestBody @NotNull @Valid UserNewDataTemplate userNewDataTemplate) {
        logger.restCallStarted("/users/{userId}", "changeUserAccountData", HttpMethod.PUT, Map.of(USER_ID_PARAM_NAME, userId));
        UserAccountDto userAccountDto = userAccountService.changeUserAccountData(userId, userNewDataTemplate);
        logger.restCallFinished("/users/{userId}", "changeUserAccountData", HttpStatus.OK);
        return userAccountDto;
    }
}
