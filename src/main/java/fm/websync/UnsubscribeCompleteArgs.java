/*
 * Completion arguments for unsubscribe, with a package-visible forced flag.
 */
package fm.websync;

public class UnsubscribeCompleteArgs extends BaseCompleteArgs {
	boolean __forced;
}
