package com.solvolio.commonlogos;

public enum ShareActionKind
{
	/**
	 * Share action kinds; only LANSAVIO is defined.
	 */
	LANSAVIO
}
