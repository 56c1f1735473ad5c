/*
 * Connection state of an actuator channel, written to JSON as its constant name and read back from
 * either that name or a digit code.
 */
package plant.and.play.backend.plantandplay.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import plant.and.play.backend.plantandplay.exceptions.requests.UnknownChannelStatusException;

public enum ChannelStatus {
    CONNECTED(1), DISCONNECTED(0);
    private final int status;
    ChannelStatus(int status){
        this.status = status;
    }
    @JsonValue
    public String getName() {
        return name();
    }

    @JsonCreator
    public static ChannelStatus decode(final String status) {
        switch (status) {
            case "0", "DISCONNECTED" -> {
                return DISCONNECTED;
            }
            case "1", "CONNECTED" -> {
                return CONNECTED;
            }
        }
        throw new UnknownChannelStatusException("Unknown enum value of channel status");
    }
}
