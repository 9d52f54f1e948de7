// Stands in for fm.TcpSocket of the WebSync client library (only named as a type by TcpOutputArgs).
package fm;

public class TcpSocket
{
}
