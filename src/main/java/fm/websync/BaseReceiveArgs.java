package fm.websync;

import fm.Crypto;

/**
 * A base type for receive arguments.
 */
public abstract class BaseReceiveArgs extends BaseSuccessArgs
{
  // The data JSON string.
  String __dataJson;

  // The data JSON bytes.
  byte[] __dataBytes;

  // The connection type.
  ConnectionType __connectionType = ConnectionType.LongPolling;

  /**
   * Initializes a new instance of the BaseReceiveArgs class.
   * @param dataJson The data JSON string.
   * @param dataBytes The data JSON bytes.
   * @param connectionType The connection type.
   * @param reconnectAfter The reconnect delay in milliseconds.
   */
  public BaseReceiveArgs(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
  {
    __dataJson = dataJson;
    __dataBytes = dataBytes;
    __connectionType = connectionType;

    setReconnectAfter(reconnectAfter);
  }

  /**
   * Gets the data JSON.
   * @return The data JSON.
   */
  public String getDataJson()
  {
    // Reads into locals first so the null checks and the use see the same values.
    String dataJson = __dataJson;
    byte[] dataBytes = __dataBytes;

    if (dataJson != null)
    {
      return dataJson;
    }
    else if (dataBytes != null)
    {
      // Lazily builds JSON from the bytes as a quoted base64 string and caches it, so later calls
      // return the cached text.
      return __dataJson = fm.Serializer.serializeString(Crypto.base64Encode(dataBytes));
    }

    // Null only when neither JSON nor bytes were provided.
    return null;
  }

  private int _reconnectAfter;

  /**
   * Gets the delay, in milliseconds, that will elapse before the connection to the network will be reestablished.
   * @return The delay, in milliseconds, that will elapse before the connection to the network will be reestablished.
   */
  public int getReconnectAfter()
  {
    return _reconnectAfter;
  }

  /**
   * Sets the reconnect delay.
   * @param value The delay in milliseconds.
   */
  public void setReconnectAfter(int value)
  {
    _reconnectAfter = value;
  }
}
