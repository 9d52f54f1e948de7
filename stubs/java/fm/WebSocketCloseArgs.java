// Stands in for fm.WebSocketCloseArgs of the WebSync client library (only named as a type by WebSocketCloseCompleteArgs).
package fm;

public class WebSocketCloseArgs extends Dynamic
{
}
