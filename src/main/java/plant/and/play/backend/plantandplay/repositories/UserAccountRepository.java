/*
 * Spring Data repository for user accounts keyed by UUID.
 */
package plant.and.play.backend.plantandplay.repositories;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

import plant.and.play.backend.plantandplay.model.UserAccountEntity;

public interface UserAccountRepository extends JpaRepository<UserAccountEntity, UUID> {
    /**
     * Derived lookup by exact email that gives an empty Optional when no account has it.
     */
    Optional<UserAccountEntity> findUserAccountEntityByEmail(String email);
}
