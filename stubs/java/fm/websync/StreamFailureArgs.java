// Stands in for fm.websync.StreamFailureArgs of the WebSync client library: a failed long-poll stream.
package fm.websync;

public class StreamFailureArgs extends BaseFailureArgs
{
}
