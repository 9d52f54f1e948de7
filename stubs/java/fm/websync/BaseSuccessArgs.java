// Stands in for fm.websync.BaseSuccessArgs of the WebSync client library: base of the success args.
package fm.websync;

public abstract class BaseSuccessArgs extends BaseOutputArgs
{
}
