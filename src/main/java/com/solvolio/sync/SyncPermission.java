/*
 * Holds one permission record (an item id, an optional revision number and an access flag) and
 * writes it as JSON, leaving out a null id or rev. Two static factories return Guava predicate and
 * function objects, so collections of permissions can be filtered by access and mapped to their
 * ids.
 */
package com.solvolio.sync;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.OurPredicate;

public final class SyncPermission
{
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String id;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Long rev;

	public boolean access;
	 
	public Long getRevisionNumber() {
		return rev;
	}
	
	public boolean getHasAccess() {
		return access;
	}
	
	@Override
	public String toString()
	{
		return JsonUtility.toJson(this);
	}
	
	public static Predicate<SyncPermission> hasPermissionFilter(final boolean hasPermission)
	{
		return new OurPredicate<SyncPermission>() { 
			@Override
			public boolean apply(SyncPermission permission) { 
				// Compares against the flag captured from the factory argument; a null element
				// throws a NullPointerException.
				return permission.access == hasPermission; 								
			}
		};
	}
	
	public static Function<SyncPermission, String> toIdTransform()
	{
		return new OurFunction<SyncPermission, String>() {
			@Override
			public String apply(SyncPermission permission) { 
				return permission.id; 								
			}
		};
	}

}
