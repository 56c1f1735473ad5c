/*
 * Spring Data repository for actuator channels keyed by UUID.
 */
package plant.and.play.backend.plantandplay.repositories;

import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

import plant.and.play.backend.plantandplay.model.ActuatorChannelsEntity;

public interface ActuatorChannelsRepository extends JpaRepository<ActuatorChannelsEntity, UUID> {
    /**
     * Derived query that returns the channels of the actuator with the given id, sorted by channel
     * number ascending. An unknown id yields an empty list.
     */
    List<ActuatorChannelsEntity> getActuatorChannelsEntitiesByActuatorsEntity_IdOrderByChannelNumberAsc(String actuatorId);
}
