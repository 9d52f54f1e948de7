/*
 * The signal kinds that SignalsUtility can turn into Signal subclasses.
 */
package com.solvolio.commonlogos.signals;

public enum SignalKind
{
    BibleReference,
    CalendarEvent,
    ContactCard,
    DonationRequest2,
    LogosReference,
    WebAddress,
    Survey
}
