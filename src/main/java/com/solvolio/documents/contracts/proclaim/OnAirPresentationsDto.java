/*
 * Wraps the list of on-air presentations in the field onAir.
 */
package com.solvolio.documents.contracts.proclaim;

import java.util.List;

public class OnAirPresentationsDto {
    public List<OnAirPresentationDto> onAir;
}
