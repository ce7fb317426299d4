/*
 * Static helpers that wrap JDK calls for monitors, maps, sockets, readers and host-name
 * resolution, turning lookup failures into NetException.
 */
package AllaRa;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class NetUtil {

	public static void copyBytes(byte[] source, int sourceOffset, byte[] dest,
			int destOffset, int length) {

		System.arraycopy(source, sourceOffset, dest, destOffset, length);
	}

	public static Thread currentThread() {
		return Thread.currentThread();
	}

	/**
	 * The caller must hold the monitor's lock, or notifyAll throws IllegalMonitorStateException.
	 */
	public static void notifyWaiters(Object monitor) {
		monitor.notifyAll();
	}

	public static void signal(Object monitor) {
		notifyWaiters(monitor);
	}

	/**
	 * The caller must hold the lock. An interrupt is swallowed, so the call can return before the
	 * timeout without signalling it.
	 */
	public static void waitFor(Object monitor, int millis) {
		try {
			monitor.wait(millis);
		} catch (InterruptedException e) {
		}
	}

	public static String localHostName() throws NetException {

		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new NetException(e);
		}
	}

	public static boolean isIpv6(InetAddress address) {
		return address instanceof Inet6Address;
	}

	/**
	 * Returns the first resolved address in the requested family (IPv6 or IPv4). A lookup failure
	 * is wrapped in NetException. A name that resolves only to the other family throws with
	 * code 0.
	 */
	public static InetAddress resolveAddress(String hostname, boolean isIpv6) {
		InetAddress[] addresses;
		try {
			addresses = InetAddress.getAllByName(hostname);
		} catch (Exception e) {
			throw new NetException(e);
		}
		// Returns the first address of the requested family in resolver order; e.g. with isIpv6
		// false and results [IPv6, IPv4], the IPv4 entry is returned.
		for (int i = 0; i < addresses.length; i++) {
			if (isIpv6 && isIpv6(addresses[i])) {
				return addresses[i];
			} else if (!isIpv6 && !isIpv6(addresses[i])) {
				return addresses[i];
			}
		}
		throw new NetException(0,
				"Could not detect an IPv" + (isIpv6 ? "6" : "4")
						+ " address for hostname \"" + hostname + "\".");
	}

	public static String resolveHostAddress(String hostname, boolean isIpv6)
			throws NetException {

		return resolveAddress(hostname, isIpv6).getHostAddress();
	}

	public static String localHostAddress(boolean isIpv6)
			throws NetException {

		return resolveHostAddress(localHostName(), isIpv6);
	}

	/**
	 * Always asks for an IPv4 address of the local host name.
	 */
	public static String localAddressString() {
		return localHostAddress(false);
	}

	public static Object mapGet(Map map, Object key) {
		return map.get(key);
	}

	public static void mapPut(Map map, Object key, Object value) {
		map.put(key, value);
	}

	/**
	 * A Hashtable is cloned first, so later changes to the map do not reach this enumeration;
	 * other map types are enumerated live.
	 */
	public static XmlCursor keysEnumerator(Map map) {

		if (map instanceof Hashtable) {
			map = (Map) ((Hashtable) map).clone();
		}

		return enumerationOf(map.keySet());
	}

	public static XmlCursor enumerationOf(Collection collection) {
		return new IteratorEnumerator(collection.iterator());
	}

	public static int mapSize(Map map) {
		return map.size();
	}

	/**
	 * The null checks on the socket helpers give port 0 and address "" instead of throwing.
	 */
	public static int serverSocketPort(ServerSocket s) {
		return ((s == null) ? 0 : s.getLocalPort());
	}

	public static String serverSocketAddress(ServerSocket s) {
		return ((s == null) ? "" : s.getInetAddress().getHostAddress());
	}

	public static String socketAddress(Socket s) {

		return ((s == null) ? "" : s.getInetAddress().getHostAddress());
	}

	public static int socketPort(Socket s) {
		return ((s == null) ? 0 : s.getPort());
	}

	/**
	 * If the encoding name is not supported, the reader falls back to the platform default charset
	 * rather than failing.
	 */
	public static BufferedReader openReader(InputStream is, String encoding) {

		InputStreamReader reader;
		try {
			reader = new InputStreamReader(is, encoding);
		} catch (UnsupportedEncodingException e) {
			reader = new InputStreamReader(is);
		}

		return new BufferedReader(reader);
	}
}
