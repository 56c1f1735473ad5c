package plant.and.play.backend.plantandplay.model;

import java.time.LocalDateTime;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.Hibernate;

import plant.and.play.backend.plantandplay.dto.GatewayDto;
import plant.and.play.backend.plantandplay.enums.DeviceStatus;

/**
 * A gateway keyed by its MAC address, which the caller supplies. It may belong to one user and has
 * at most one actuator behind it.
 */
@Entity
@Table(name = "gateways")
public class GatewaysEntity {
    @Id
    @Column(name = "id")
    private String id;

    @Basic
    @Column(name = "name")
    private String name;

    @Basic
    @Column(name = "status")
    private DeviceStatus status;

    @Basic
    @Column(name = "last_connection")
    private LocalDateTime lastConnection;

    @Basic
    @Column(name = "added_to_system")
    private LocalDateTime addedToSystem;

    /**
     * Owning side of the user link, loaded eagerly so that callers get the account itself, not a
     * lazy proxy. Null while the gateway belongs to no user.
     */
    @ManyToOne
    @JoinColumn(name = "user_account_id", referencedColumnName = "id")
    private UserAccountEntity userAccountEntity;

    /**
     * Removing a gateway removes its actuator, which holds the foreign key.
     */
    @OneToOne(mappedBy = "gatewaysEntity", cascade = CascadeType.REMOVE)
    private ActuatorsEntity actuatorsEntity;

    protected GatewaysEntity() {
    }

    public GatewaysEntity(String id, String name, DeviceStatus status, LocalDateTime lastConnection, LocalDateTime addedToSystem) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.lastConnection = lastConnection;
        this.addedToSystem = addedToSystem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        GatewaysEntity that = (GatewaysEntity) o;
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    public GatewayDto toDto() {
        return new GatewayDto(id, name, status, lastConnection, addedToSystem);
    }

    public String getId() {
        return id;
    }

    public LocalDateTime getLastConnection() {
        return lastConnection;
    }

    public UserAccountEntity getUserAccountEntity() {
        return userAccountEntity;
    }

    public ActuatorsEntity getActuatorsEntity() {
        return actuatorsEntity;
    }

    public void setLastConnection(final LocalDateTime lastConnection) {
        this.lastConnection = lastConnection;
    }

    public void setUserAccountEntity(final UserAccountEntity userAccountEntity) {
        this.userAccountEntity = userAccountEntity;
    }

    public void setActuatorsEntity(final ActuatorsEntity actuatorsEntity) {
        this.actuatorsEntity = actuatorsEntity;
    }
}
