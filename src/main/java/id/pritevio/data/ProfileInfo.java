/*
 * Plain data holder for a user's profile. verified is a Boolean wrapper, so it starts as null
 * rather than false. verified, username and email have setters but no getters, so only gender,
 * full name, birth date and avatar can be read back, and birthDate is an unparsed String.
 */
package id.pritevio.data;

public class ProfileInfo
{
    private Boolean verified;
    private String username;
    private String gender;
    private String email;
    private String fullName;
    private String birthDate;
    private String avatar;

    public void setVerified(final Boolean verified) {
        this.verified = verified;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getGender() {
        return this.gender;
    }

    public void setFullName(final String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getBirthDate() {
        return this.birthDate;
    }

    public void setGender(final String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setBirthDate(final String birthDate) {
        this.birthDate = birthDate;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(final String email) {
        this.email = email;
    }
}
