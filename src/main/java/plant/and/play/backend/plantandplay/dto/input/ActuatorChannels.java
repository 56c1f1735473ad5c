/*
 * Request body of channel statuses; validation rejects a null list, any null entry, or a list
 * whose size is not exactly six.
 */
package plant.and.play.backend.plantandplay.dto.input;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import plant.and.play.backend.plantandplay.enums.ChannelStatus;

public record ActuatorChannels(@Size(min = 6, max = 6) @NotNull List<@NotNull ChannelStatus> channelStatuses) {
}
