// Stands in for fm.websync.BaseCompleteArgs of the WebSync client library: base of the complete args.
package fm.websync;

public abstract class BaseCompleteArgs extends BaseOutputArgs
{
}
