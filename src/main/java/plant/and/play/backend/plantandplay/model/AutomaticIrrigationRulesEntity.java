/*
 * JPA entity for a named time-of-day range, from startingTime to endingTime, that belongs to one
 * actuator channel through the non-null actuator_channel_id column. This side owns the foreign key
 * behind ActuatorChannelsEntity's rule list. The full constructor gives each rule a random UUID.
 * Equality and hashing are id-based and proxy-aware, as in ActuatorsEntity.
 */
package plant.and.play.backend.plantandplay.model;

import java.time.LocalTime;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.Hibernate;

import plant.and.play.backend.plantandplay.dto.AutomaticIrrigationRuleDto;

@Entity
@Table(name = "automatic_irrigation_rules")
public class AutomaticIrrigationRulesEntity {
    @Id
    @Column(name = "id")
    private UUID id;

    @Basic
    @Column(name = "name")
    private String name;

    @Basic
    @Column(name = "starting_time")
    LocalTime startingTime;

    @Basic
    @Column(name = "end_time")
    LocalTime endingTime;

    /**
     * No cascade is declared, so saving a rule does not persist its channel; the channel must
     * already exist in the database. The JPA default fetch for many-to-one is eager.
     */
    @ManyToOne
    @JoinColumn(name = "actuator_channel_id", nullable = false, referencedColumnName = "id")
    private ActuatorChannelsEntity actuatorChannelsEntity;

    protected AutomaticIrrigationRulesEntity() {
    }

    /**
     * The times are stored as given; nothing here orders or compares startingTime and endingTime.
     */
    public AutomaticIrrigationRulesEntity(ActuatorChannelsEntity actuatorChannelsEntity, String name, LocalTime startingTime, LocalTime endingTime) {
        this.id = UUID.randomUUID();
        this.name = name;
        this.endingTime = endingTime;
        this.startingTime = startingTime;
        this.actuatorChannelsEntity = actuatorChannelsEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

        AutomaticIrrigationRulesEntity that = (AutomaticIrrigationRulesEntity) o;
        // A null id, possible only through the no-arg constructor or setId(null), makes the rule
        // equal to nothing but itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The hash is constant per class, so it does not move when the id changes.
        return getClass().hashCode();
    }

    public AutomaticIrrigationRuleDto toDto() {
        // The channel is left out, so mapping a rule never calls back into
        // ActuatorChannelsEntity.toDto.
        return new AutomaticIrrigationRuleDto(id,name,startingTime,endingTime);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LocalTime getStartingTime() {
        return startingTime;
    }

    public LocalTime getEndingTime() {
        return endingTime;
    }

    public ActuatorChannelsEntity getActuatorChannelsEntity() {
        return actuatorChannelsEntity;
    }

    public void setId(final UUID id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setStartingTime(final LocalTime startingTime) {
        this.startingTime = startingTime;
    }

    public void setEndingTime(final LocalTime endingTime) {
        this.endingTime = endingTime;
    }

    public void setActuatorChannelsEntity(final ActuatorChannelsEntity actuatorChannelsEntity) {
        this.actuatorChannelsEntity = actuatorChannelsEntity;
    }
}
