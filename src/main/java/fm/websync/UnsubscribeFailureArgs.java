/*
 * Failure arguments for unsubscribe, carrying a package-visible channel array.
 */
package fm.websync;

public class UnsubscribeFailureArgs extends BaseFailureArgs {
	String[] __channels;
}
