/*
 * Carries a list of received signal ids in one public field.
 */
package com.solvolio.documents.contracts.proclaim;

import java.util.List;

public class ReceivedSignalsDto {
    public List<String> signalIds;
}
