/*
 * A mutable data holder for contact details: name, two address lines, city, state, zip code, two
 * phones, email and website.
 */
package com.solvolio.commonlogos.signals;

public final class SignalContactCard
{
    public String firstName;
    public String lastName;
    public String firstAddress;
    public String secondAddress;
    public String city;
    public String state;
    public String zipCode;
    public String primaryPhone;
    public String secondaryPhone;
    public String email;
    public String website;
}
