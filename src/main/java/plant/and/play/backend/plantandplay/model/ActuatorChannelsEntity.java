/*
 * JPA entity for one row of actuator_channels: a numbered, named channel of an actuator with a
 * connection status. It owns the actuator_id foreign key through its many-to-one link. Its
 * irrigation rules sit on the inverse side as a lazily loaded list, and every operation cascades
 * to them. toDto turns the channel and each of its rules into DTOs, so it reads that list, and a
 * still-unloaded lazy list needs an open persistence context. Equality compares id, number, name,
 * status and actuator field by field; it leaves out the rules.
 */
package plant.and.play.backend.plantandplay.model;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import plant.and.play.backend.plantandplay.dto.ActuatorChannelDto;
import plant.and.play.backend.plantandplay.dto.AutomaticIrrigationRuleDto;
import plant.and.play.backend.plantandplay.enums.ChannelStatus;

@Entity
@Table(name = "actuator_channels")
public class ActuatorChannelsEntity {
    @Id
    @Column(name = "id")
    private UUID id;

    @Basic
    @Column(name = "channel_number")
    private int channelNumber;

    @Basic
    @Column(name = "name")
    private String name;

    /**
     * Stored as the constant's name in the column "connected", so renaming a ChannelStatus
     * constant makes rows already written unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "connected")
    private ChannelStatus connectionStatus;

    /**
     * Inverse side, mapped by the rule's actuatorChannelsEntity field. Adding a rule only to this
     * list writes no foreign key; the rule's own channel reference must be set. No constructor
     * fills it, so it is null on a new channel until it is set or loaded.
     */
    @OneToMany(mappedBy = "actuatorChannelsEntity",cascade = CascadeType.ALL,fetch = FetchType.LAZY)
    List<AutomaticIrrigationRulesEntity> automaticIrrigationRulesEntities;

    /**
     * Owning side: actuator_id is written from this field. Persist and merge on a channel also
     * cascade to its actuator; removing a channel leaves the actuator.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, optional = false)
    @JoinColumn(name = "actuator_id", nullable = false)
    ActuatorsEntity actuatorsEntity;

    public ActuatorChannelsEntity(int channelNumber, String name, ChannelStatus connectionStatus, ActuatorsEntity actuatorsEntity) {
        // The id is made in Java at construction, so the channel has its key before it is
        // persisted and can go into hash-based collections at once.
        this.id = UUID.randomUUID();
        this.channelNumber = channelNumber;
        this.name = name;
        this.connectionStatus = connectionStatus;
        this.actuatorsEntity = actuatorsEntity;
    }

    /**
     * No-arg constructor for JPA; every reference field stays null until the provider fills it.
     */
    protected ActuatorChannelsEntity() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActuatorChannelsEntity that = (ActuatorChannelsEntity) o;

        // id, actuatorsEntity and name must be non-null on this instance, or equals throws
        // NullPointerException; an instance from the no-arg constructor that has not been loaded
        // fails here.
        if (channelNumber != that.channelNumber) return false;
        if (connectionStatus != that.connectionStatus) return false;
        if (!id.equals(that.id)) return false;
        // Delegates to ActuatorsEntity.equals, which compares actuators by id alone.
        if (!actuatorsEntity.equals(that.actuatorsEntity)) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so changing the name, number or status
        // of a channel held in a HashSet leaves it in the wrong bucket.
        return Objects.hash(id, actuatorsEntity, channelNumber, name, connectionStatus);
    }

    public ActuatorChannelDto toDto() {
        // Throws NullPointerException when the rule list was never set or loaded. On a detached
        // channel with an unloaded lazy list, Hibernate raises LazyInitializationException here.
        List<AutomaticIrrigationRuleDto> mappedRules = getAutomaticIrrigationRulesEntities().stream()
                .map(AutomaticIrrigationRulesEntity::toDto)
                .toList();
        return new ActuatorChannelDto(id,channelNumber,name,connectionStatus,mappedRules);
    }

    public UUID getId() {
        return id;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getName() {
        return name;
    }

    public ChannelStatus getConnectionStatus() {
        return connectionStatus;
    }

    public List<AutomaticIrrigationRulesEntity> getAutomaticIrrigationRulesEntities() {
        return automaticIrrigationRulesEntities;
    }

    public ActuatorsEntity getActuatorsEntity() {
        return actuatorsEntity;
    }

    public void setId(final UUID id) {
        this.id = id;
    }

    public void setChannelNumber(final int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setConnectionStatus(final ChannelStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public void setAutomaticIrrigationRulesEntities(final List<AutomaticIrrigationRulesEntity> automaticIrrigationRulesEntities) {
        this.automaticIrrigationRulesEntities = automaticIrrigationRulesEntities;
    }

    public void setActuatorsEntity(final ActuatorsEntity actuatorsEntity) {
        this.actuatorsEntity = actuatorsEntity;
    }
}
