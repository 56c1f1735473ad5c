/*
 * JPA entity for a user account: email, first name and surname, a Google account value with a
 * connected flag, password, language, system role and the id of an impersonated user. The user's
 * gateways form an inverse, lazily loaded set, and every operation cascades to them. The full
 * constructor sets a random UUID id; the public no-arg constructor leaves every reference null and
 * the flag false. Equality compares a subset of the columns field by field. toDto exposes id,
 * email, names, role, language and the impersonated user id, and omits the password, the Google
 * fields and the gateways.
 */
package plant.and.play.backend.plantandplay.model;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import plant.and.play.backend.plantandplay.dto.UserAccountDto;
import plant.and.play.backend.plantandplay.enums.Role;

@Entity
@Table(name = "user_accounts")
public class UserAccountEntity {
    @Id
    @Column(name = "id")
    private UUID id;

    @Basic
    @Column(name = "email")
    private String email;

    @Basic
    @Column(name = "first_name")
    private String firstName;

    @Basic
    @Column(name = "surname")
    private String surname;

    @Basic
    @Column(name = "google_account")
    private String googleAccount;

    @Basic
    @Column(name = "connected_with_google_account")
    private boolean connectedWithGoogleAccount;

    @Basic
    @Column(name = "password")
    private String password;

    @Basic
    @Column(name = "lang")
    private String lang;

    @Column(name = "system_role")
    @Enumerated
    private Role role;

    /**
     * A plain UUID column, not a mapped relation, so nothing in this mapping loads the
     * impersonated account or checks that it exists.
     */
    @Basic
    @Column(name = "impersonated_user_id")
    private UUID impersonatedUserID;

    /**
     * Inverse side mapped by GatewaysEntity.userAccountEntity; the gateway's own reference writes
     * the key. CascadeType.ALL includes REMOVE, so deleting an account deletes its gateways. The
     * set is null on a new account until it is set or loaded.
     */
    @OneToMany(mappedBy = "userAccountEntity", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private Set<GatewaysEntity> gatewaysEntities;

    /**
     * Public, unlike the no-arg constructors of the other entities here, and it assigns no id.
     */
    public UserAccountEntity() {
    }

    public UserAccountEntity(String email, String firstName, String surname, String googleAccount, boolean connectedWithGoogleAccount, String password, String lang, Role role, UUID impersonatedUserID) {
        this.id = UUID.randomUUID();
        this.email = email;
        this.firstName = firstName;
        this.surname = surname;
        this.googleAccount = googleAccount;
        this.connectedWithGoogleAccount = connectedWithGoogleAccount;
        this.password = password;
        this.lang = lang;
        this.role = role;
        this.impersonatedUserID = impersonatedUserID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserAccountEntity that = (UserAccountEntity) o;

        // id, email, firstName, surname, password and lang must be non-null on this instance, or
        // equals throws NullPointerException. Two accounts that differ only in role, googleAccount
        // or impersonatedUserID compare equal.
        if (connectedWithGoogleAccount != that.connectedWithGoogleAccount) return false;
        if (!id.equals(that.id)) return false;
        if (!email.equals(that.email)) return false;
        if (!firstName.equals(that.firstName)) return false;
        if (!surname.equals(that.surname)) return false;
        if (!password.equals(that.password)) return false;
        return lang.equals(that.lang);
    }

    @Override
    public int hashCode() {
        // Role, googleAccount and impersonatedUserID take no part in the hash, as in equals. All
        // hashed fields are mutable, so change them only while the account is outside hash-based
        // collections.
        return Objects.hash(id, email, firstName, surname, connectedWithGoogleAccount, password, lang);
    }

    public UserAccountDto toDto() {
        // Reads through the getters. The password, googleAccount, connectedWithGoogleAccount and
        // gatewaysEntities values do not reach the DTO.
        return new UserAccountDto(getId(), getEmail(), getFirstName(), getSurname(), getRole(), getLang(), getImpersonatedUserID());
    }

    public UUID getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurname() {
        return surname;
    }

    public String getGoogleAccount() {
        return googleAccount;
    }

    public boolean isConnectedWithGoogleAccount() {
        return connectedWithGoogleAccount;
    }

    public String getPassword() {
        return password;
    }

    public String getLang() {
        return lang;
    }

    public Role getRole() {
        return role;
    }

    public UUID getImpersonatedUserID() {
        return impersonatedUserID;
    }

    public Set<GatewaysEntity> getGatewaysEntities() {
        return gatewaysEntities;
    }

    public void setId(final UUID id) {
        this.id = id;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setSurname(final String surname) {
        this.surname = surname;
    }

    public void setGoogleAccount(final String googleAccount) {
        this.googleAccount = googleAccount;
    }

    public void setConnectedWithGoogleAccount(final boolean connectedWithGoogleAccount) {
        this.connectedWithGoogleAccount = connectedWithGoogleAccount;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setLang(final String lang) {
        this.lang = lang;
    }

    public void setRole(final Role role) {
        this.role = role;
    }

    public void setImpersonatedUserID(final UUID impersonatedUserID) {
        this.impersonatedUserID = impersonatedUserID;
    }

    public void setGatewaysEntities(final Set<GatewaysEntity> gatewaysEntities) {
        this.gatewaysEntities = gatewaysEntities;
    }
}
