// Stands in for fm.WebSocketStatusCode of the WebSync client library (only named as a type by the WebSocket args).
package fm;

public enum WebSocketStatusCode
{
}
