/*
 * Reads a contact card signal's parameters into a SignalContactCard, turning empty values into
 * null, and returns no card when every field ends up null.
 */
package com.solvolio.commonlogos.signals;

import com.google.common.base.Strings;

import java.util.Map;

public final class ContactCardSignal extends Signal
{
    ContactCardSignal(String signalId, Map<String, String> parameters)
    {
        super(signalId, SignalKind.ContactCard, parameters);
    }

    /**
     * Returns null when the signal carries none of the contact fields; empty values count as unset.
     */
    public SignalContactCard getContactCard()
    {
        SignalContactCard card = new SignalContactCard();
        card.firstName = getField("FirstName");
        card.lastName = getField("LastName");
        card.firstAddress = getField("FirstAddress");
        card.secondAddress = getField("SecondAddress");
        card.city = getField("City");
        card.state = getField("State");
        card.zipCode = getField("ZipCode");
        card.primaryPhone = getField("PrimaryPhone");
        card.secondaryPhone = getField("SecondaryPhone");
        card.email = getField("Email");
        card.website = getField("Website");

        // One set field is enough; for example, a signal with only Email gives a card whose other
        // ten fields are null.
        boolean hasField = false;
        for (String value : new String[] { card.firstName, card.lastName, card.firstAddress, card.secondAddress, card.city,
                card.state, card.zipCode, card.primaryPhone, card.secondaryPhone, card.email, card.website })
            hasField |= value != null;
        return hasField ? card : null;
    }

    private String getField(String name)
    {
        // emptyToNull makes an empty value and a missing parameter look the same to callers; a
        // value of only whitespace stays set.
        return Strings.emptyToNull(getParameter(name));
    }
}
