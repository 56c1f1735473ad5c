package plant.and.play.backend.plantandplay.services;

import de.mkammerer.argon2.Argon2;
import de.mkammerer.argon2.Argon2Factory;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BindingResult;

import plant.and.play.backend.plantandplay.dto.GatewayDto;
import plant.and.play.backend.plantandplay.dto.UserAccountDto;
import plant.and.play.backend.plantandplay.dto.input.DeviceRegistration;
import plant.and.play.backend.plantandplay.dto.input.UserCredentials;
import plant.and.play.backend.plantandplay.dto.input.UserNewDataTemplate;
import plant.and.play.backend.plantandplay.dto.input.UserRegistrationData;
import plant.and.play.backend.plantandplay.enums.Role;
import plant.and.play.backend.plantandplay.exceptions.requests.GatewayDoesNotBelongToUserException;
import plant.and.play.backend.plantandplay.exceptions.requests.GatewayIsAlreadyRegisteredForUser;
import plant.and.play.backend.plantandplay.exceptions.requests.InvalidInputDataException;
import plant.and.play.backend.plantandplay.exceptions.requests.NotFoundException;
import plant.and.play.backend.plantandplay.exceptions.requests.UserDoesNotHaveCorrectRights;
import plant.and.play.backend.plantandplay.exceptions.security.IncorrectCredentialsException;
import plant.and.play.backend.plantandplay.model.GatewaysEntity;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.repositories.UserAccountRepository;
import plant.and.play.backend.plantandplay.security.AuthenticationHolder;
import plant.and.play.backend.plantandplay.security.JwtUtil;
import plant.and.play.backend.plantandplay.utils.LoggerWrapper;

/**
 * The User account service - service which holds logic for CRUD operations on the user account entities.
 * Holds also util methods used in more than one place in the service.
 */
@Service
public class UserAccountService {

    private static final LoggerWrapper logger = new LoggerWrapper(UserAccountService.class);

    public static final String REGISTER_NEW_USER_NAME = "registerNewUser";
    public static final String LOGIN_METHOD_NAME = "login";
    public static final String GET_USER_ACCOUNT_ENTITY_IF_EXISTS_METHOD_NAME = "getUserAccountEntityIfExists";
    public static final String REGISTER_GATEWAY_FOR_USER_METHOD_NAME = "registerGatewayForUser";
    public static final String USER_ID_PARAM_NAME = "userId";
    public static final String DETACH_GATEWAY_FROM_USER_METHOD_NAME = "detachGatewayFromUser";

    private final UserAccountRepository userAccountRepository;
    private final Argon2 argon2;
    private final int hashIterations;
    private final int hashParallelism;
    private final int hashMemory;
    private final GatewayService gatewayService;
    private final AuthenticationHolder authenticationHolder;
    private final JwtUtil jwtUtil;

    /**
     * Instantiates a new Account service.
     *
     * @param userAccountRepository The User account repository
     * @param saltLength            The salt length
     * @param hashLength            The hash length
     * @param hashIterations        The hash iterations
     * @param hashParallelism       The hash parallelism setting
     * @param hashMemory            The hash memory setting
     * @param gatewayService        The Gateway service
     * @param authenticationHolder  The Authentication holder
     * @param jwtUtil               The JWT util issuing login tokens
     */
    public UserAccountService(
            UserAccountRepository userAccountRepository, @Value("${app.argon2.salt-length}") int saltLength,
            @Value("${app.argon2.hash-length}") int hashLength, @Value("${app.argon2.iterations}") int hashIterations,
            @Value("${app.argon2.hash-parallelism}") int hashParallelism, @Value("${app.argon2.hash-memory}") int hashMemory,
            GatewayService gatewayService, AuthenticationHolder authenticationHolder, JwtUtil jwtUtil
    ) {
        this.userAccountRepository = userAccountRepository;
        this.hashIterations = hashIterations;
        this.hashParallelism = hashParallelism;
        this.hashMemory = hashMemory;
        this.gatewayService = gatewayService;
        this.authenticationHolder = authenticationHolder;
        this.jwtUtil = jwtUtil;
        // Salt length and hash length are fixed here in the factory and not stored. Iterations,
        // memory and parallelism are passed on every hash call instead. Because the variant is
        // ARGON2i, stored hashes must be verified with an ARGON2i instance.
        this.argon2 = Argon2Factory.create(Argon2Factory.Argon2Types.ARGON2i, saltLength, hashLength);
    }

    /**
     * Register new user method. Will hash given password and save the user into database.
     *
     * @param userRegistrationData The user data
     * @param bindingResult        The bindingResult to check for any errors set
     * @return the user account DTO
     * @throws InvalidInputDataException if passwords are not equal or, email is already used or any binding results happen
     */
    public UserAccountDto registerNewUser(UserRegistrationData userRegistrationData, BindingResult bindingResult) {
        logger.actionStarted(
                REGISTER_NEW_USER_NAME,
                Map.of(
                        "email", String.valueOf(userRegistrationData.email()),
                        "firstName", String.valueOf(userRegistrationData.firstName()),
                        "surname", String.valueOf(userRegistrationData.surname())
                )
        );
        // Bean-validation errors are reported before the password and email checks, so malformed
        // input never reaches the repository.
        if (bindingResult.hasErrors()) {
            throw new InvalidInputDataException(bindingResult);
        }

        // The comparison is exact and case-sensitive. The repeated password is used only here and
        // is never stored.
        if (!userRegistrationData.password().equals(userRegistrationData.passwordRepeat())) {
            logger.actionFailedInfo(REGISTER_NEW_USER_NAME, "Passwords are not equal");
            throw new InvalidInputDataException("Passwords are not the same");
        }

        // check for email in the system
        Optional<UserAccountEntity> userAccountEntity =
                userAccountRepository.findUserAccountEntityByEmail(userRegistrationData.email());
        // if found, throw invalid input data because email is already in system
        if (userAccountEntity.isPresent()) {
            logger.actionFailedInfo(REGISTER_NEW_USER_NAME, "Email is already user");
            throw new InvalidInputDataException("Email is already used");
        }

        // The argon2 call takes iterations, memory (in KiB) and parallelism in that order, which
        // differs from the field order above. The password is encoded with the JVM default
        // charset, so verification must use the same charset to match. The returned encoded string
        // carries its own salt and parameters. New accounts get the literal "EN", Role.USER and
        // false for the boolean flag.
        UserAccountEntity savedEntity = userAccountRepository.save(
                new UserAccountEntity(
                        userRegistrationData.email(), userRegistrationData.firstName(), userRegistrationData.surname(), null, false,
                        argon2.hash(
                                hashIterations, hashMemory, hashParallelism, userRegistrationData.password().toCharArray(),
                                Charset.defaultCharset()
                        ),
                        "EN", Role.USER, null
                )
        );

        logger.actionFinished(REGISTER_NEW_USER_NAME);
        // return created object
        return savedEntity.toDto();
    }

    /**
     * Log in. Verifies the password against the stored hash and issues the token for user calls.
     *
     * @param userCredentials The email and password
     * @return the token, sent unchanged in the Authorization header of user calls
     * @throws IncorrectCredentialsException if no account has this email or the password is wrong
     */
    public String login(@NotNull final UserCredentials userCredentials) {
        logger.actionStarted(LOGIN_METHOD_NAME, Map.of("email", userCredentials.email()));

        UserAccountEntity userAccountEntity = userAccountRepository.findUserAccountEntityByEmail(userCredentials.email())
                .filter(account -> argon2.verify(account.getPassword(), userCredentials.password().toCharArray(), Charset.defaultCharset()))
                .orElseThrow(() -> {
                    logger.actionFailedInfo(LOGIN_METHOD_NAME, "Incorrect email or password");
                    return new IncorrectCredentialsException("Incorrect email or password");
                });

        logger.actionFinished(LOGIN_METHOD_NAME);
        return jwtUtil.generateToken(userAccountEntity.getId(), Map.of("firstName", userAccountEntity.getFirstName()));
    }

    /**
     * Gets gateways by user id.
     *
     * @param userId The given User id
     * @return The list of Gateway DTOs attached to user
     * @throws NotFoundException if user account is not found
     */
    @Transactional
    public List<GatewayDto> getGatewaysByUserId(@NotNull final UUID userId) {
        logger.actionStarted("getGatewaysByUserId", Map.of(USER_ID_PARAM_NAME, userId));

        // Throws NotFoundException or UserDoesNotHaveCorrectRights before any gateway data is
        // read.
        UserAccountEntity userAccountEntity = getUserAccountEntityIfExistsAndUserCanAccessIt(userId);
        List<GatewayDto> gatewayDtoList = userAccountEntity.getGatewaysEntities().stream().map(GatewaysEntity::toDto).toList();

        logger.actionFinished("getGatewaysByUserId");
        return gatewayDtoList;
    }

    /**
     * Registers gateway for user.
     *
     * @param userId             The user id
     * @param deviceRegistration The registration data holding the gateway macAddress
     * @return the relevant gateway data
     * @throws NotFoundException                     if given gateway is not registered in the system yet
     * @throws GatewayIsAlreadyRegisteredForUser     if given gateway is registered for user
     * @throws NotFoundException                     if user account is not found
     */
    @Transactional
    public GatewayDto registerGatewayForUser(@NotNull final UUID userId, @NotNull final DeviceRegistration deviceRegistration) {
        logger.actionStarted(
                REGISTER_GATEWAY_FOR_USER_METHOD_NAME, Map.of(USER_ID_PARAM_NAME, userId, GatewayService.GATEWAY_MAC_PARAM_NAME,
                deviceRegistration.macAddress()
        ));

        // The account ownership check runs first, so a caller acting on another user's id is
        // rejected before the gateway is looked up. An unknown gateway MAC then throws
        // DeviceNotFoundException.
        UserAccountEntity userAccountEntity = getUserAccountEntityIfExistsAndUserCanAccessIt(userId);
        GatewaysEntity gatewaysEntity = gatewayService.getGatewayEntityByIdIfExists(deviceRegistration.macAddress());
        // A gateway belongs to at most one user. Attaching it again throws, even for the same
        // user.
        if (gatewaysEntity.getUserAccountEntity() != null) {
            logger.actionFailedInfo(REGISTER_GATEWAY_FOR_USER_METHOD_NAME, "Gateway is already assigned to user");
            throw new GatewayIsAlreadyRegisteredForUser("Gateway is already assigned to user");
        }

        // finally register the gateway to the user
        userAccountEntity.getGatewaysEntities().add(gatewaysEntity);
        gatewaysEntity.setUserAccountEntity(userAccountEntity);
        logger.actionFinished(REGISTER_GATEWAY_FOR_USER_METHOD_NAME);
        return gatewaysEntity.toDto();
    }

    /**
     * Detach gateway from user.
     *
     * @param userId     The user id
     * @param gatewayMac The gateway mac address
     * @throws NotFoundException                    if gateway or user is not found
     * @throws GatewayDoesNotBelongToUserException  if gateway is not attached to given user
     * @throws UserDoesNotHaveCorrectRights         if logged in user tries to modify another user's data
     */
    @Transactional
    public void detachGatewayFromUser(@NotNull final UUID userId, @NotNull final String gatewayMac) {
        logger.actionStarted(DETACH_GATEWAY_FROM_USER_METHOD_NAME, Map.of(USER_ID_PARAM_NAME, userId, GatewayService.GATEWAY_MAC_PARAM_NAME,
                gatewayMac
        ));

        UserAccountEntity userAccountEntity = getUserAccountEntityIfExistsAndUserCanAccessIt(userId);
        GatewaysEntity gatewaysEntity = gatewayService.getGatewayEntityByIdIfExists(gatewayMac);

        // Short-circuit order matters: the owner comparison only runs after the gateway was
        // actually removed from this user's collection. Both conditions must hold to detach;
        // otherwise GatewayDoesNotBelongToUserException is thrown.
        if (userAccountEntity.getGatewaysEntities().remove(gatewaysEntity) &&
                gatewaysEntity.getUserAccountEntity().equals(userAccountEntity)) {
            gatewaysEntity.setUserAccountEntity(null);
            logger.actionFinished(DETACH_GATEWAY_FROM_USER_METHOD_NAME);
            return;
        }

        logger.actionFailedInfo(DETACH_GATEWAY_FROM_USER_METHOD_NAME, "Gateway is not attached to user");
        throw new GatewayDoesNotBelongToUserException("Gateway is not attached to user");
    }

    /**
     * Change user account data.
     * Currently allows changing first name and last name
     *
     * @param userId              The user id
     * @param userNewDataTemplate The new data
     * @return the new user account dto
     */
    @Transactional
    public UserAccountDto changeUserAccountData(@NotNull final UUID userId, @NotNull final UserNewDataTemplate userNewDataTemplate) {
        logger.actionStarted("changeUserAccountData", Map.of(USER_ID_PARAM_NAME, userId));

        // Only the first name and surname change; email, password and role stay untouched. The
        // managed entity is updated without an explicit save and is written when the transaction
        // commits.
        UserAccountEntity userAccountEntity = getUserAccountEntityIfExistsAndUserCanAccessIt(userId);
        userAccountEntity.setFirstName(userNewDataTemplate.firstName());
        userAccountEntity.setSurname(userNewDataTemplate.surname());

        logger.actionFinished("changeUserAccountData");
        return userAccountEntity.toDto();
    }

    /**
     * Loads the account and requires the authenticated caller to be its owner. Every public method
     * taking a userId goes through here. Existence is checked before ownership, so an unknown id
     * gives NotFoundException. Another existing user's id gives UserDoesNotHaveCorrectRights.
     */
    private UserAccountEntity getUserAccountEntityIfExistsAndUserCanAccessIt(@NotNull final UUID userId) {
        logger.actionStarted(GET_USER_ACCOUNT_ENTITY_IF_EXISTS_METHOD_NAME, Map.of(USER_ID_PARAM_NAME, userId));

        UserAccountEntity userAccountEntity = userAccountRepository.findById(userId).orElseThrow(
                () -> {
                    logger.actionFailedInfo(GET_USER_ACCOUNT_ENTITY_IF_EXISTS_METHOD_NAME, "User not found by userId");
                    return new NotFoundException("User not found by id");
                }
        );

        // check that the caller owns the requested account
        if (!authenticationHolder.getApiCaller().getId().equals(userId)) {
            logger.actionFailedInfo(GET_USER_ACCOUNT_ENTITY_IF_EXISTS_METHOD_NAME, "User is not owner of this user account");
            throw new UserDoesNotHaveCorrectRights("User is not owner of this user account");
        }

        logger.actionFinished(GET_USER_ACCOUNT_ENTITY_IF_EXISTS_METHOD_NAME);
        return userAccountEntity;
    }
}
