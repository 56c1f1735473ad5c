/*
 * Spring Data CRUD repository for actuators, keyed by a string id.
 */
package plant.and.play.backend.plantandplay.repositories;

import org.springframework.data.jpa.repository.JpaRepository;

import plant.and.play.backend.plantandplay.model.ActuatorsEntity;

public interface ActuatorRepository extends JpaRepository<ActuatorsEntity, String> {
}
