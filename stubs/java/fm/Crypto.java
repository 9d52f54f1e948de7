// Stands in for fm.Crypto of the WebSync client library: base64Encode.
package fm;

public class Crypto
{
	public static String base64Encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
