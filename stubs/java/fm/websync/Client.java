// Stands in for fm.websync.Client of the WebSync client library: handshake, long-poll stream, subscribe, unsubscribe and disconnect as Bayeux-style JSON POSTs to the given URL.
package fm.websync;

import fm.NullableBoolean;
import fm.NullableDate;
import fm.SingleAction;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Client
{
	private static final int DEFAULT_REQUEST_TIMEOUT = 15000;

	private final String _requestUrl;
	private boolean _disableWebSockets;
	private NullableBoolean _synchronous = new NullableBoolean();
	private final AtomicInteger _lastMessageId = new AtomicInteger();
	private final Map<String, SubscribeArgs> _subscriptions = new ConcurrentHashMap<String, SubscribeArgs>();
	private volatile String _clientId;
	private volatile HttpURLConnection _streamConnection;
	// The server's advice: how long it holds a /meta/connect open, and how long to wait between them.
	private volatile int _streamTimeout = 30000;
	private volatile int _streamInterval;

	public Client(String requestUrl)
	{
		_requestUrl = requestUrl;
	}

	// This client always long-polls, so the flag is only kept.
	public void setDisableWebSockets(boolean value)
	{
		_disableWebSockets = value;
	}

	public void setSynchronous(NullableBoolean value)
	{
		_synchronous = value;
	}

	public void connect(final ConnectArgs args)
	{
		start(args, new Runnable()
		{
			@Override
			public void run()
			{
				doConnect(args);
			}
		});
	}

	public void subscribe(final SubscribeArgs args)
	{
		start(args, new Runnable()
		{
			@Override
			public void run()
			{
				doSubscribe(args);
			}
		});
	}

	public void unsubscribe(final UnsubscribeArgs args)
	{
		final String[] channels = args.getChannels();
		for (String channel : channels)
		{
			_subscriptions.remove(channel);
		}
		start(args, new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Message request = new Message("/meta/unsubscribe");
					request.set("clientId", fm.Serializer.serializeString(clientId()));
					request.set("subscription", channelsJson(channels));
					send(args, request, false);
				}
				catch (Exception e)
				{
					// UnsubscribeArgs carries no failure callback; the channel is already dropped here.
				}
			}
		});
	}

	public void disconnect()
	{
		final String clientId = _clientId;
		_clientId = null;
		_subscriptions.clear();
		HttpURLConnection stream = _streamConnection;
		if (stream != null)
		{
			stream.disconnect();
		}
		if (clientId == null)
		{
			return;
		}
		final DisconnectArgs args = new DisconnectArgs();
		start(args, new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Message request = new Message("/meta/disconnect");
					request.set("clientId", fm.Serializer.serializeString(clientId));
					send(args, request, false);
				}
				catch (Exception e)
				{
					// Nothing waits for the disconnect; the client is already closed on this side.
				}
			}
		});
	}

	private void doConnect(final ConnectArgs args)
	{
		Exception exception = null;
		try
		{
			Message request = new Message("/meta/handshake");
			request.set("version", "\"1.0\"");
			request.set("supportedConnectionTypes", "[\"long-polling\"]");
			Message response = send(args, request, false);
			String clientId = response.getString("clientId");
			if (clientId == null) throw new Exception("The handshake reply has no clientId.");
			_clientId = clientId;
		}
		catch (Exception e)
		{
			exception = e;
		}
		if (exception == null)
		{
			ConnectSuccessArgs success = output(new ConnectSuccessArgs());
			success.setConnectionType(ConnectionType.LongPolling);
			invoke(args.getOnSuccess(), success);
		}
		else
		{
			ConnectFailureArgs failure = output(new ConnectFailureArgs());
			failure.setException(exception);
			invoke(args.getOnFailure(), failure);
		}
		invoke(args.getOnComplete(), output(new ConnectCompleteArgs()));
		final String clientId = _clientId;
		if (exception == null && clientId != null)
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					stream(args, clientId);
				}
			}, "WebSync stream");
			thread.setDaemon(true);
			thread.start();
		}
	}

	// Keeps one /meta/connect open at a time until the client disconnects or the stream fails.
	private void stream(ConnectArgs args, String clientId)
	{
		while (clientId.equals(_clientId))
		{
			try
			{
				Message request = new Message("/meta/connect");
				request.set("clientId", fm.Serializer.serializeString(clientId));
				request.set("connectionType", "\"long-polling\"");
				send(args, request, true);
				if (_streamInterval > 0)
				{
					Thread.sleep(_streamInterval);
				}
			}
			catch (Exception e)
			{
				if (clientId.equals(_clientId))
				{
					_clientId = null;
					StreamFailureArgs failure = output(new StreamFailureArgs());
					failure.setException(e);
					invoke(args.getOnStreamFailure(), failure);
				}
				return;
			}
		}
	}

	private void doSubscribe(SubscribeArgs args)
	{
		String[] channels = args.getChannels();
		Exception exception = null;
		// Registered before the request, so data that the stream brings right after the reply is not lost.
		for (String channel : channels)
		{
			_subscriptions.put(channel, args);
		}
		try
		{
			Message request = new Message("/meta/subscribe");
			request.set("clientId", fm.Serializer.serializeString(clientId()));
			request.set("subscription", channelsJson(channels));
			send(args, request, false);
		}
		catch (Exception e)
		{
			exception = e;
			for (String channel : channels)
			{
				_subscriptions.remove(channel, args);
			}
		}
		if (exception == null)
		{
			SubscribeSuccessArgs success = output(new SubscribeSuccessArgs());
			success.__channels = channels;
			invoke(args.getOnSuccess(), success);
		}
		else
		{
			SubscribeFailureArgs failure = output(new SubscribeFailureArgs());
			failure.__channels = channels;
			failure.setException(exception);
			invoke(args.getOnFailure(), failure);
		}
		invoke(args.getOnComplete(), output(new SubscribeCompleteArgs()));
	}

	// Posts the request as a JSON array and returns the reply on its channel; other messages in the answer are data for subscriptions.
	private Message send(BaseInputArgs args, Message request, boolean stream) throws Exception
	{
		String channel = request.getChannel();
		request.set("id", fm.Serializer.serializeString(Integer.toString(_lastMessageId.incrementAndGet())));
		String url = args.getRequestUrl() != null ? args.getRequestUrl() : _requestUrl;
		int timeout = args.getRequestTimeout().getHasValue() ? args.getRequestTimeout().getValue() : DEFAULT_REQUEST_TIMEOUT;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (stream)
		{
			_streamConnection = connection;
			timeout += _streamTimeout;
		}
		String text;
		try
		{
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(("[" + request.toJson() + "]").getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + status + " from " + url + ".");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				bytes.write(buffer, 0, n);
			}
			in.close();
			text = bytes.toString("UTF-8");
		}
		finally
		{
			if (stream)
			{
				_streamConnection = null;
			}
		}
		Message reply = null;
		for (Message message : Message.fromJsonMultiple(text))
		{
			if (channel.equals(message.getChannel()))
			{
				reply = message;
			}
			else
			{
				receive(message);
			}
		}
		if (reply == null) throw new Exception("No reply on " + channel + ".");
		readAdvice(reply);
		if (!reply.getSuccessful())
		{
			String error = reply.getString("error");
			throw new Exception(error != null ? error : channel + " was not successful.");
		}
		return reply;
	}

	private void receive(Message message)
	{
		String channel = message.getChannel();
		String dataJson = message.getJson("data");
		SubscribeArgs args = channel == null ? null : _subscriptions.get(channel);
		if (args != null && dataJson != null)
		{
			invoke(args.getOnReceive(), output(new SubscribeReceiveArgs(channel, dataJson, null, ConnectionType.LongPolling, 0)));
		}
	}

	private void readAdvice(Message reply)
	{
		Map<String, String> advice = fm.Serializer.deserializeRawObject(reply.getJson("advice"));
		if (advice == null)
		{
			return;
		}
		if (advice.get("timeout") != null)
		{
			_streamTimeout = (int) Double.parseDouble(advice.get("timeout"));
		}
		if (advice.get("interval") != null)
		{
			_streamInterval = (int) Double.parseDouble(advice.get("interval"));
		}
	}

	private String clientId() throws Exception
	{
		String clientId = _clientId;
		if (clientId == null) throw new Exception("The client is not connected.");
		return clientId;
	}

	private static String channelsJson(String[] channels)
	{
		if (channels.length == 1)
		{
			return fm.Serializer.serializeString(channels[0]);
		}
		StringBuilder sb = new StringBuilder("[");
		for (String channel : channels)
		{
			sb.append(sb.length() > 1 ? "," : "").append(fm.Serializer.serializeString(channel));
		}
		return sb.append(']').toString();
	}

	private void start(BaseInputArgs args, Runnable work)
	{
		NullableBoolean synchronous = args.getSynchronous().getHasValue() ? args.getSynchronous() : _synchronous;
		if (synchronous.getHasValue() && synchronous.getValue())
		{
			work.run();
			return;
		}
		Thread thread = new Thread(work, "WebSync");
		thread.setDaemon(true);
		thread.start();
	}

	private <T extends BaseOutputArgs> T output(T args)
	{
		args.setClient(this);
		args.setTimestamp(new NullableDate(new Date()));
		return args;
	}

	private static <T> void invoke(SingleAction<T> action, T args)
	{
		if (action != null)
		{
			action.invoke(args);
		}
	}
}
