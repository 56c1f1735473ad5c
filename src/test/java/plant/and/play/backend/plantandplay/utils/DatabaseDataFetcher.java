/*
 * Test helper bean that loads entities by id inside a transaction and forces one association of
 * each to load before returning. Callers can then read those associations after the transaction
 * has ended.
 */
package plant.and.play.backend.plantandplay.utils;

import java.util.UUID;

import javax.transaction.Transactional;
import javax.validation.constraints.NotNull;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.TestComponent;

import plant.and.play.backend.plantandplay.model.AutomaticIrrigationRulesEntity;
import plant.and.play.backend.plantandplay.model.UserAccountEntity;
import plant.and.play.backend.plantandplay.repositories.AutomaticIrrigationRulesRepository;
import plant.and.play.backend.plantandplay.repositories.UserAccountRepository;

@TestComponent
public class DatabaseDataFetcher {

  @Autowired private AutomaticIrrigationRulesRepository automaticIrrigationRulesRepository;

  @Autowired private UserAccountRepository userAccountRepository;

  /**
   * Optional.get() throws NoSuchElementException when no account has this id. Hibernate.initialize
   * loads the gateways while the transaction's session is still open.
   */
  @Transactional
  public UserAccountEntity getUserAccountEntityById(@NotNull final UUID userId) {
    final UserAccountEntity userAccountEntity = userAccountRepository.findById(userId).get();
    Hibernate.initialize(userAccountEntity.getGatewaysEntities());
    return userAccountEntity;
  }

  /**
   * Same pattern for irrigation rules: fails if the id is absent and forces the actuator channels
   * to load before the transaction closes.
   */
  @Transactional
  public AutomaticIrrigationRulesEntity getAutomaticIrrigationRuleById(
      @NotNull final UUID irrigationRuleId) {
    final AutomaticIrrigationRulesEntity automaticIrrigationRulesEntity =
        automaticIrrigationRulesRepository.findById(irrigationRuleId).get();
    Hibernate.initialize(automaticIrrigationRulesEntity.getActuatorChannelsEntity());
    return automaticIrrigationRulesEntity;
  }
}
