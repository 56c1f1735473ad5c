/*
 * Spring Data CRUD repository for automatic irrigation rules, keyed by UUID, with only the
 * inherited methods.
 */
package plant.and.play.backend.plantandplay.repositories;

import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

import plant.and.play.backend.plantandplay.model.AutomaticIrrigationRulesEntity;

public interface AutomaticIrrigationRulesRepository extends JpaRepository<AutomaticIrrigationRulesEntity, UUID> {
}
