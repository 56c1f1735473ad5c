/*
 * Writes structured log lines for HTTP requests, REST calls and named actions through an slf4j
 * logger. Each method puts its fixed fields (path, action name, HTTP method or status, reason,
 * error) into a String map. It then copies in any caller-supplied parameters as strings and
 * renders the map into one text with log4j's StringMapMessage. That text fills the single {}
 * placeholder of a fixed message at info, warn or error level. Overloads without a parameter map
 * either delegate with an empty map or build the map directly.
 */
package plant.and.play.backend.plantandplay.utils;

import com.sun.istack.NotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.message.StringMapMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.lang.NonNull;

public class LoggerWrapper {

  /**
   * Map keys shared by several methods, so log lines of different kinds use the same field names
   * for path, action, reason and error.
   */
  private static final String PATH_HEADER = "path";
  private static final String ACTION_NAME_HEADER = "actionName";
  private static final String REASON_HEADER = "reason";
  private static final String ERROR_HEADER = "error";
  /**
   * The single placeholder receives the whole rendered map, so every failure line starts with the
   * same text whatever the level.
   */
  private static final String ACTION_FAILED = "Action failed {}";

  /** Regular slf4j logger that is used underneath */
  private final Logger logger;

  /**
   * The slf4j logger is named after the given class, so output is attributed to that class.
   */
  public LoggerWrapper(final Class<?> clazz) {
    this.logger = LoggerFactory.getLogger(clazz);
  }

  /**
   * Builds a new wrapper on every call; nothing is cached here.
   */
  public static LoggerWrapper getLogger(final Class<?> clazz) {
    return new LoggerWrapper(clazz);
  }

  /**
   * Delegates with an empty map, so the line carries only path, action name and HTTP method.
   */
  public void logRequestStarted(
      @NonNull final String path,
      @NonNull final String actionName,
      @NonNull final HttpMethod httpMethod) {
    logRequestStarted(path, actionName, httpMethod, Collections.emptyMap());
  }

  public void logRequestStarted(
      @NonNull final String path,
      @NonNull final String actionName,
      @NonNull final HttpMethod httpMethod,
      @NonNull final Map<String, Object> additionalParams) {
    // Map.of returns an immutable map, so it is copied into a HashMap before the extra parameters
    // are added. Map.of also throws a NullPointerException if path or actionName is null.
    final Map<String, String> messageParams =
        new HashMap<>(
            Map.of(
                PATH_HEADER,
                path,
                ACTION_NAME_HEADER,
                actionName,
                "httpMethod",
                httpMethod.name()));
    // Extra entries are added after the fixed ones, so a caller key such as "path" replaces the
    // fixed value. For example {count=3, path=/x} adds count="3" and turns path into "/x". A null
    // value throws a NullPointerException on toString.
    additionalParams.forEach((key, value) -> messageParams.put(key, value.toString()));
    logger.info("Http request started {}", new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void logRequestFinished(
      @NonNull final String path,
      @NonNull final String actionName,
      @NonNull final HttpStatus httpStatus) {
    logRequestFinished(path, actionName, httpStatus, Collections.emptyMap());
  }

  /**
   * Mirrors logRequestStarted but records the status constant name, such as OK or NOT_FOUND,
   * instead of the method. The wildcard value type accepts maps of any value type.
   */
  public void logRequestFinished(
      @NonNull final String path,
      @NonNull final String actionName,
      @NonNull final HttpStatus httpStatus,
      @NonNull final Map<String, ?> additionalParams) {
    final Map<String, String> messageParams =
        new HashMap<>(
            Map.of(
                PATH_HEADER,
                path,
                ACTION_NAME_HEADER,
                actionName,
                "httpStatus",
                httpStatus.name()));
    additionalParams.forEach((key, value) -> messageParams.put(key, value.toString()));
    logger.info("Http request finished {}", new StringMapMessage(messageParams).getFormattedMessage());
  }

  /**
   * Only the action name is fixed here; every input parameter is converted with toString and may
   * overwrite actionName if it uses that key.
   */
  public void actionStarted(String actionName, Map<String, Object> inputParams) {
    Map<String, String> messageParams = new HashMap<>(Map.of(ACTION_NAME_HEADER, actionName));
    inputParams.forEach((key, value) -> messageParams.put(key, value.toString()));
    logger.info("Action started {}", new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void actionStarted(String actionName) {
    actionStarted(actionName, Collections.emptyMap());
  }

  /**
   * Same construction as actionStarted, with a different message text.
   */
  public void actionFinished(String actionName, Map<String, Object> additionalParams) {
    Map<String, String> messageParams = new HashMap<>(Map.of(ACTION_NAME_HEADER, actionName));
    additionalParams.forEach((key, value) -> messageParams.put(key, value.toString()));
    logger.info("Action finished {}", new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void actionFinished(String actionName) {
    actionFinished(actionName, Collections.emptyMap());
  }

  /**
   * Warn-level failure record; the error is stored as its toString form, which gives the exception
   * class and message but no stack trace.
   */
  public void actionFailedWarn(
      String actionName, String reason, Throwable error, Map<String, Object> additionalParams) {
    Map<String, String> messageParams =
        new HashMap<>(
            Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason, ERROR_HEADER, error.toString()));
    additionalParams.forEach((key, val) -> messageParams.put(key, val.toString()));
    logger.warn(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  /**
   * This map is never modified, so it is used without copying. A null reason or error still fails,
   * on Map.of or on toString.
   */
  public void actionFailedWarn(String actionName, String reason, Throwable error) {
    Map<String, String> messageParams =
        Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason, ERROR_HEADER, error.toString());
    logger.warn(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  /**
   * Same as above without an error field.
   */
  public void actionFailedWarn(String actionName, String reason) {
    Map<String, String> messageParams = Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason);
    logger.warn(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  /**
   * Same fields as actionFailedWarn, logged at info level instead.
   */
  public void actionFailedInfo(
      String actionName, String reason, Throwable error, Map<String, Object> additionalParams) {
    Map<String, String> messageParams =
        new HashMap<>(
            Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason, ERROR_HEADER, error.toString()));
    additionalParams.forEach((key, val) -> messageParams.put(key, val.toString()));
    logger.info(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void actionFailedInfo(String actionName, String reason, Throwable error) {
    Map<String, String> messageParams =
        Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason, ERROR_HEADER, error.toString());
    logger.info(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void actionFailedInfo(String actionName, String reason) {
    Map<String, String> messageParams = Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason);
    logger.info(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  /**
   * Unlike its siblings, hands the StringMapMessage object itself as the placeholder argument
   * rather than its formatted text.
   */
  public void actionFailedInfo(String actionName, String reason, Map<String, Object> additionalParams) {
    Map<String, String> messageParams = new HashMap<>(Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason));
    additionalParams.forEach((key, val) -> messageParams.put(key, val.toString()));
    logger.info(ACTION_FAILED, new StringMapMessage(messageParams));
  }

  /**
   * Error-level variants build the same fields as the warn and info ones; only the logger method
   * differs.
   */
  public void actionFailedError(
      String actionName, String reason, Throwable error, Map<String, Object> additionalParams) {
    Map<String, String> messageParams =
        new HashMap<>(
            Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason, ERROR_HEADER, error.toString()));
    additionalParams.forEach((key, val) -> messageParams.put(key, val.toString()));
    logger.error(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void actionFailedError(String actionName, String reason, Throwable error) {
    Map<String, String> messageParams =
        Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason, ERROR_HEADER, error.toString());
    logger.error(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void actionFailedError(String actionName, String reason) {
    Map<String, String> messageParams = Map.of(ACTION_NAME_HEADER, actionName, REASON_HEADER, reason);
    logger.error(ACTION_FAILED, new StringMapMessage(messageParams).getFormattedMessage());
  }

  /**
   * Delegates with an empty map. Apart from the message text, the output matches
   * logRequestStarted.
   */
  public void restCallStarted(
      @NotNull final String path,
      @NotNull final String actionName,
      @NotNull final HttpMethod httpMethod) {
    restCallStarted(path, actionName, httpMethod, Collections.emptyMap());
  }

  /**
   * Same construction as logRequestStarted, so the same key-override and null rules apply; only
   * the "Http REST call started" prefix tells the two apart.
   */
  public void restCallStarted(
      @NotNull final String path,
      @NotNull final String actionName,
      @NotNull final HttpMethod httpMethod,
      @NotNull final Map<String, Object> additionalParams) {
    final Map<String, String> messageParams =
        new HashMap<>(
            Map.of(
                PATH_HEADER,
                path,
                ACTION_NAME_HEADER,
                actionName,
                "httpMethod",
                httpMethod.name()));
    additionalParams.forEach((key, value) -> messageParams.put(key, value.toString()));
    logger.info("Http REST call started {}", new StringMapMessage(messageParams).getFormattedMessage());
  }

  public void restCallFinished(
      @NotNull final String path,
      @NotNull final String actionName,
      @NotNull final HttpStatus httpStatus) {
    restCallFinished(path, actionName, httpStatus, Collections.emptyMap());
  }

  /**
   * Mirrors logRequestFinished with a REST call prefix; any value type is accepted and rendered
   * with toString.
   */
  public void restCallFinished(
      @NotNull final String path,
      @NotNull final String actionName,
      @NotNull final HttpStatus httpStatus,
      @NotNull final Map<String, ?> additionalParams) {
    final Map<String, String> messageParams =
        new HashMap<>(
            Map.of(
                PATH_HEADER,
                path,
                ACTION_NAME_HEADER,
                actionName,
                "httpStatus",
                httpStatus.name()));
    additionalParams.forEach((key, value) -> messageParams.put(key, value.toString()));
    logger.info(
        "Http REST call finished {}",
        new StringMapMessage(messageParams).getFormattedMessage());
  }
}
