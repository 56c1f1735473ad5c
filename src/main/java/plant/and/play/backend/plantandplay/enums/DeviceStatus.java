/*
 * Health level reported for a device: OK, WARNING or ERROR.
 */
package plant.and.play.backend.plantandplay.enums;

public enum DeviceStatus {
    OK, WARNING, ERROR
}
