/*
 * JPA entity for one postal address row. It is tied to a user only by the plain user_id UUID
 * column, not by a mapped relation, so loading an address never loads the account, and no cascade
 * from UserAccountEntity reaches it. The constructor gives each address a random UUID id; the
 * protected no-arg constructor serves JPA. Equality and hashing cover all six fields.
 */
package plant.and.play.backend.plantandplay.model;

import java.util.Objects;
import java.util.UUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "user_addresses")
public class UserAddressesEntity {
    @Id
    @Column(name = "id")
    private UUID id;

    /**
     * Set by the caller, for example from UserAccountEntity.getId(). This mapping adds no foreign
     * key and does not check that the user exists.
     */
    @Basic
    @Column(name = "user_id")
    private UUID userId;

    @Basic
    @Column(name = "city")
    private String city;

    @Basic
    @Column(name = "street_apartment")
    private String streetApartment;

    @Basic
    @Column(name = "zipcode")
    private String zipcode;

    @Basic
    @Column(name = "country")
    private String country;

    protected UserAddressesEntity() {
    }

    /**
     * Each value is stored as given; none is checked for null or format here.
     */
    public UserAddressesEntity(UUID userId, String city, String streetApartment, String zipcode, String country) {
        this.id = UUID.randomUUID();
        this.userId = userId;
        this.city = city;
        this.streetApartment = streetApartment;
        this.zipcode = zipcode;
        this.country = country;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserAddressesEntity that = (UserAddressesEntity) o;

        // All six fields must be non-null on this instance, or equals throws NullPointerException;
        // an instance built with a null zipcode, for example, fails once it is compared.
        if (!id.equals(that.id)) return false;
        if (!userId.equals(that.userId)) return false;
        if (!city.equals(that.city)) return false;
        if (!streetApartment.equals(that.streetApartment)) return false;
        if (!zipcode.equals(that.zipcode)) return false;
        return country.equals(that.country);
    }

    @Override
    public int hashCode() {
        // Hashes every field that equals compares, so editing any of them, such as the city, on an
        // address inside a HashSet leaves it in the wrong bucket.
        return Objects.hash(id, userId, city, streetApartment, zipcode, country);
    }

    public UUID getId() {
        return id;
    }

    public UUID getUserId() {
        return userId;
    }

    public String getCity() {
        return city;
    }

    public String getStreetApartment() {
        return streetApartment;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCountry() {
        return country;
    }

    public void setId(final UUID id) {
        this.id = id;
    }

    public void setUserId(final UUID userId) {
        this.userId = userId;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setStreetApartment(final String streetApartment) {
        this.streetApartment = streetApartment;
    }

    public void setZipcode(final String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(final String country) {
        this.country = country;
    }
}
