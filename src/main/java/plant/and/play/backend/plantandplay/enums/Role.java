package plant.and.play.backend.plantandplay.enums;

/**
 * System role of a user account, stored by ordinal in the system_role column.
 */
public enum Role {
    USER
}
