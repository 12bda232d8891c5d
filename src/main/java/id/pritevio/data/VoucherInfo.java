/*
 * Plain data holder for a voucher's code, name, type, amount and expiry, each with a getter and
 * setter. All are Strings that start as null, so amount and expiry are stored as text and never
 * parsed or checked here.
 */
package id.pritevio.data;

public class VoucherInfo
{
    private String amount;
    private String code;
    private String name;
    private String type;
    private String expiry;

    public String getCode() {
        return this.code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(final String amount) {
        this.amount = amount;
    }

    public void setExpiry(final String expiry) {
        this.expiry = expiry;
    }

    public String getExpiry() {
        return this.expiry;
    }
}
