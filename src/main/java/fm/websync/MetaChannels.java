/*
 * Classifies channel name strings. A reserved channel starts with "/meta/" or "/service/", and the
 * prefix check is ordinal, so it is case-sensitive. getMessageType maps exact meta channel names
 * to message kinds, service-prefixed names to Service, and every other name outside "/meta/" to
 * Publish.
 */
package fm.websync;

import fm.Global;
import fm.StringComparison;
import fm.StringExtensions;

public abstract class MetaChannels
{
	public static String convertChannelFromServiced(String channel)
	{
		if (!isServiceChannel(channel))
		{
			return channel;
		}
		
		// Cutting one less than the prefix length keeps the prefix's trailing slash as the new
		// leading slash, so "/service/chat" becomes "/chat".
		return channel.substring(StringExtensions.getLength("/service/") - 1);
	}
	
	static MessageType getMessageType(String channel)
	{
		if (Global.equals(channel, "/meta/handshake"))
		{
			return MessageType.Connect;
		}
		else if (Global.equals(channel, "/meta/connect"))
		{
			// The connect meta channel maps to Stream, while the handshake channel maps to
			// Connect.
			return MessageType.Stream;
		}
		else if (Global.equals(channel, "/meta/disconnect"))
		{
			return MessageType.Disconnect;
		}
		else if (Global.equals(channel, "/meta/bind"))
		{
			return MessageType.Bind;
		}
		else if (Global.equals(channel, "/meta/unbind"))
		{
			return MessageType.Unbind;
		}
		else if (Global.equals(channel, "/meta/subscribe"))
		{
			return MessageType.Subscribe;
		}
		else if (Global.equals(channel, "/meta/unsubscribe"))
		{
			return MessageType.Unsubscribe;
		}
		else if (Global.equals(channel, "/meta/notify"))
		{
			return MessageType.Notify;
		}
		else if (isServiceChannel(channel))
		{
			return MessageType.Service;
		}
		else if (!isMetaChannel(channel))
		{
			return MessageType.Publish;
		}
		else
		{
			// Reached only by a "/meta/" name that matches none of the names listed above.
			return MessageType.Unknown;
		}
	}
	
	public static boolean isMetaChannel(String channel)
	{
		return ((channel != null) && StringExtensions.startsWith(channel, "/meta/", StringComparison.Ordinal));
	}
	
	public static boolean isReservedChannel(String channel)
	{
		return isMetaChannel(channel) || isServiceChannel(channel);
	}
	
	public static boolean isServiceChannel(String channel)
	{
		return ((channel != null) && StringExtensions.startsWith(channel, "/service/", StringComparison.Ordinal));
	}
}
