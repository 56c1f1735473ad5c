/*
 * JPA entity for an actuators row, keyed by a String id that the caller supplies, with status,
 * name, time added and time of last ping. Its channels load eagerly in channelNumber order, and
 * every operation cascades to them. A required one-to-one link holds the gateway_id column and
 * also cascades every operation. toDto maps the actuator, each channel and, through the channels,
 * each rule to DTOs. Equality uses the id alone and the hash is constant per class, so both stay
 * stable while fields change.
 */
package plant.and.play.backend.plantandplay.model;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.Hibernate;

import plant.and.play.backend.plantandplay.dto.ActuatorChannelDto;
import plant.and.play.backend.plantandplay.dto.ActuatorDto;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;

@Entity
@Table(name = "actuators")
public class ActuatorsEntity {
    @Id
    @Column(name = "id")
    private String id;

    @Basic
    @Column(name = "status")
    private DeviceStatus status;

    @Basic
    @Column(name = "name")
    private String name;

    @Basic
    @Column(name = "added_to_system")
    private LocalDateTime addedToSystem;

    @Basic
    @Column(name = "last_ping")
    private LocalDateTime lastPing;

    /**
     * Sorted by the entity property channelNumber, so channels saved as 3, 1, 2 load as 1, 2, 3,
     * and toDto keeps that order.
     */
    @OneToMany(mappedBy = "actuatorsEntity",cascade = CascadeType.ALL,fetch = FetchType.EAGER)
    @OrderBy("channelNumber")
    List<ActuatorChannelsEntity> actuatorChannelsEntities;

    /**
     * CascadeType.ALL includes REMOVE, so deleting an actuator also deletes its gateway row.
     * optional=false together with nullable=false means an actuator cannot be flushed without a
     * gateway.
     */
    @OneToOne(cascade = CascadeType.ALL, optional = false)
    @JoinColumn(name = "gateway_id",nullable = false,referencedColumnName = "id")
    GatewaysEntity gatewaysEntity;

    protected ActuatorsEntity() {
    }

    /**
     * Channels are not set here; the list stays null until setActuatorChannelsEntities is called
     * or the entity is loaded.
     */
    public ActuatorsEntity(String id, DeviceStatus status, String name, LocalDateTime addedToSystem, LocalDateTime lastPing, GatewaysEntity gatewaysEntity) {
        this.id = id;
        this.status = status;
        this.name = name;
        this.addedToSystem = addedToSystem;
        this.lastPing = lastPing;
        this.gatewaysEntity = gatewaysEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass unwraps proxies, so a lazy proxy and a loaded instance of the same
        // actuator pass this class check.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        ActuatorsEntity that = (ActuatorsEntity) o;
        // An instance with a null id equals only itself, even when compared with another null-id
        // instance.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Every actuator shares one hash value, so the hash does not change when the id is set
        // after the object is put into a set.
        return getClass().hashCode();
    }

    public ActuatorDto toDto() {
        // Throws NullPointerException on an actuator whose channel list was never set or loaded.
        List<ActuatorChannelDto> mappedChannels = getActuatorChannelsEntities().stream()
                .map(ActuatorChannelsEntity::toDto)
                .toList();
        return new ActuatorDto(id,status,name,addedToSystem,lastPing,mappedChannels);
    }

    public String getId() {
        return id;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public LocalDateTime getAddedToSystem() {
        return addedToSystem;
    }

    public LocalDateTime getLastPing() {
        return lastPing;
    }

    public List<ActuatorChannelsEntity> getActuatorChannelsEntities() {
        return actuatorChannelsEntities;
    }

    public GatewaysEntity getGatewaysEntity() {
        return gatewaysEntity;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setStatus(final DeviceStatus status) {
        this.status = status;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setAddedToSystem(final LocalDateTime addedToSystem) {
        this.addedToSystem = addedToSystem;
    }

    public void setLastPing(final LocalDateTime lastPing) {
        this.lastPing = lastPing;
    }

    public void setActuatorChannelsEntities(final List<ActuatorChannelsEntity> actuatorChannelsEntities) {
        this.actuatorChannelsEntities = actuatorChannelsEntities;
    }

    public void setGatewaysEntity(final GatewaysEntity gatewaysEntity) {
        this.gatewaysEntity = gatewaysEntity;
    }
}
