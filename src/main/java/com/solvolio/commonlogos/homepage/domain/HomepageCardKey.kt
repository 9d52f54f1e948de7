package com.solvolio.commonlogos.homepage.domain

/**
 * Orders first by kind, which follows enum declaration order, then by id, so dashboard kinds sort
 * before explore kinds.
 */
data class HomepageCardKey(val kind: HomepageCardKind, val id: String) : Comparable<HomepageCardKey> {
	/**
	 * When the keys have different [kind] values, follow the [HomepageCardKind.compareTo] order.
	 * When the kinds are the same, sort the cards by their ids.
	 */
	override fun compareTo(other: HomepageCardKey) =
			if (kind != other.kind) kind.compareTo(other.kind)
			else id.compareTo(other.id)
}
