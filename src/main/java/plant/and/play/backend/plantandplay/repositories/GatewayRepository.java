/*
 * Spring Data CRUD repository for gateways, keyed by their string MAC-address id.
 */
package plant.and.play.backend.plantandplay.repositories;

import org.springframework.data.jpa.repository.JpaRepository;

import plant.and.play.backend.plantandplay.model.GatewaysEntity;

public interface GatewayRepository extends JpaRepository<GatewaysEntity, String> {
}
