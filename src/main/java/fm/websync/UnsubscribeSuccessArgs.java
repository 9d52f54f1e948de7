/*
 * Success arguments for unsubscribe, carrying the channels and a forced flag.
 */
package fm.websync;

public class UnsubscribeSuccessArgs extends BaseSuccessArgs {
	boolean __forced;
	String[] __channels;
}
