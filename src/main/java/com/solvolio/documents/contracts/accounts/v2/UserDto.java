/*
 * Jackson data holder for a user's profile fields, with avatar URLs nested in AccountAvatarsDto.
 * It is a separate class from accounts.UserDto, which has the same simple name, so imports decide
 * which one a caller gets.
 */
package com.solvolio.documents.contracts.accounts.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.documents.contracts.accounts.AccountAvatarsDto;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class UserDto
{
    @JsonProperty("alias")
    public String alias;

    @JsonProperty("avatarUrls")
    public AccountAvatarsDto avatarUrls;

    /**
     * The birth date is split into three boxed Integers, so any part can be null on its own.
     * Nothing here checks that the parts form a valid date.
     */
    @JsonProperty("birthDay")
    public Integer birthDay;

    @JsonProperty("birthMonth")
    public Integer birthMonth;

    @JsonProperty("birthYear")
    public Integer birthYear;

    @JsonProperty("dayPhone")
    public String dayPhone;

    @JsonProperty("denomination")
    public String denomination;

    @JsonProperty("description")
    public String description;

    @JsonProperty("email")
    public String email;

    @JsonProperty("eveningPhone")
    public String eveningPhone;

    @JsonProperty("gender")
    public String gender;

    @JsonProperty("homePageUrl")
    public String homePageUrl;

    /**
     * The id here is a String, while accounts.UserDto uses an int.
     */
    @JsonProperty("id")
    public String id;

    @JsonProperty("isMarried")
    public Boolean isMarried;

    @JsonProperty("isSolicitable")
    public Boolean isSolicitable;

    @JsonProperty("location")
    public String location;

    @JsonProperty("name")
    public String name;

    @JsonProperty("organization")
    public String organization;

    @JsonProperty("organizationUrl")
    public String organizationUrl;

    @JsonProperty("password")
    public String password;

    @JsonProperty("shortDescription")
    public String shortDescription;

    @JsonProperty("title")
    public String title;

    @JsonProperty("token")
    public String token;
}
