// Stands in for fm.WebSocketOpenArgs of the WebSync client library (only named as a type by the WebSocket args).
package fm;

public class WebSocketOpenArgs extends Dynamic
{
}
