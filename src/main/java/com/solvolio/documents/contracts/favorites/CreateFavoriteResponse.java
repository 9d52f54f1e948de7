/*
 * Returns the new favorite's ID, which is a random UUID until setId replaces it.
 */
package com.solvolio.documents.contracts.favorites;

import java.util.UUID;

public class CreateFavoriteResponse
{
    // ID of the new item.
    private UUID id = UUID.randomUUID();

    public final UUID getId() { return id; }
    public final void setId(UUID value) { id = value; }
}
