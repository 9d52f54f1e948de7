/*
 * Groups signal definitions with the ids of the currently active and the last active signals.
 */
package com.solvolio.documents.contracts.proclaim;

import java.util.List;

public class SignalsDto {
    public List<SignalDto> signals;
    public List<String> activeSignalIds;
    public List<String> lastActiveSignalIds;
}
