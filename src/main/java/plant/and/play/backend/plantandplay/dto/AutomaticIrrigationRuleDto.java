/*
 * Carries one named irrigation rule outward with the time-of-day window between its starting and
 * ending times.
 */
package plant.and.play.backend.plantandplay.dto;

import java.time.LocalTime;
import java.util.UUID;

public record AutomaticIrrigationRuleDto(UUID id,
                                         String name,
                                         LocalTime startingTime,
                                         LocalTime endingTime) {
}
