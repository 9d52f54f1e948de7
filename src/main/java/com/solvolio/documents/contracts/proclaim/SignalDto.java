/*
 * Describes one signal: its id, kind, string parameters and a nullable validity flag.
 */
package com.solvolio.documents.contracts.proclaim;

import java.util.Map;

public class SignalDto {
    public String id;
    public String signalKind;
    public Map<String, String> parameters;
    public Boolean isValid;
}
