/*
 * Plain data holder for a customer's token, name, phone and address parts, all Strings that start
 * as null and are not validated. The token has a setter but no getter, so it cannot be read back
 * through this class.
 */
package id.pritevio.data;

public class CustomerInfo
{
    private String token;
    private String name;
    private String phone;
    private String address;
    private String city;
    /**
     * Held as a String, so leading zeros survive.
     */
    private String postalCode;

    public String getName() {
        return this.name;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return this.city;
    }

    public String getAddress() {
        return this.address;
    }
}
