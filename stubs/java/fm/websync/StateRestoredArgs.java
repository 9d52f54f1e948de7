// Stands in for fm.websync.StateRestoredArgs of the WebSync client library (only named as a type by ConnectArgs).
package fm.websync;

public class StateRestoredArgs extends BaseOutputArgs
{
}
