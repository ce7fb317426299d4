package AllaRa;

import java.util.Vector;

/**
 * Events a control's worker threads raise while the control fires from its main thread: they are
 * queued here and fired when the main thread dispatches. An event leaves the queue once fired, so
 * a poster waiting for an empty queue knows it was handled.
 */
class EventQueue
{
	private SocksControl control;
	private Vector<Object[]> events = new Vector<Object[]>();

	EventQueue(SocksControl control)
	{
		this.control = control;
	}

	boolean isEmpty()
	{
		return events.isEmpty();
	}

	void postConnected(NetException e)
	{
		post(new Object[] { "connected", e });
	}

	void postDisconnected(NetException e)
	{
		post(new Object[] { "disconnected", e });
	}

	void postStatus(String message, NetException e)
	{
		post(new Object[] { "status", e, message });
	}

	void postMessage(String message)
	{
		post(new Object[] { "message", null, message });
	}

	void postSslEvent(NetException e)
	{
		post(new Object[] { "ssl", e });
	}

	void postSslHandshake(NetException e, Object oldSocket, Object newSocket)
	{
		post(new Object[] { "handshake", e, oldSocket, newSocket });
	}

	void postCertificateData(byte[] certData, String host, String certEncoded, String certSubject, boolean[] trusted)
	{
		post(new Object[] { "certificate", null, certData, host, certEncoded, certSubject, trusted });
	}

	private void post(Object[] event)
	{
		events.addElement(event);
		control.eventsPending = true;
	}

	void dispatch()
	{
		while (!events.isEmpty())
		{
			Object[] event = events.firstElement();
			String kind = (String)event[0];
			NetException e = (NetException)event[1];
			try
			{
				if (kind.equals("connected"))
					control.finishConnect(e);
				else if (kind.equals("disconnected"))
					control.onDisconnectEvent(e);
				else if (kind.equals("status"))
					control.fireStatusEvent((String)event[2], e);
				else if (kind.equals("message"))
					control.notifyMessage((String)event[2]);
				else if (kind.equals("ssl"))
					control.onSslEvent(e);
				else if (kind.equals("handshake"))
					control.onSslHandshakeDone(e, event[2], event[3]);
				else
					control.notifyData((byte[])event[2], (String)event[3], (String)event[4], (String)event[5], (boolean[])event[6]);
			}
			finally
			{
				events.removeElement(event);
			}
		}
	}
}
