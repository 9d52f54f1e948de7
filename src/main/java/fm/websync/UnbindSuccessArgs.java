/*
 * Success arguments for unbind, carrying the records and a forced flag.
 */
package fm.websync;

public class UnbindSuccessArgs extends BaseSuccessArgs {
	boolean __forced;
	Record[] __records;
}
