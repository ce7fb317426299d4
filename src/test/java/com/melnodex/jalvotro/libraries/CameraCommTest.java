package com.melnodex.jalvotro.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.cloud.CloudServer;

/** The cloud list's login and camera status, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraCommTest {
	private static final String SERVER = "relay1.cloudcam.example";
	private static final String ONLINE = "TESTCAM001";
	private static final String OFFLINE = "TESTCAM002";

	private final String server = System.getProperty("smartphone.cloud.server", "127.0.0.1");
	private CloudServer cloud;
	private CameraComm comm;
	private final LinkedBlockingQueue<CameraComm.EventType> events = new LinkedBlockingQueue<CameraComm.EventType>();

	@Before
	public void setUp() throws Exception {
		cloud = new CloudServer("xmpp-server1");
		cloud.addCamera(ONLINE, true, "127.0.0.1:1", "127.0.0.1:1");
		cloud.addCamera(OFFLINE, false, null, null);
		System.setProperty("smartphone.cloud.server", "127.0.0.1:" + cloud.start(0));
	}

	@After
	public void tearDown() throws Exception {
		if (comm != null)
			comm.ForceRelease();
		cloud.stop();
		System.setProperty("smartphone.cloud.server", server);
	}

	/** As the launcher logs in: viewer "V" + id, password the reversed user name. */
	private CameraComm login(String id) {
		String u = "V" + id;
		events.clear();
		return new CameraComm(u + "@xmpp-server1", new StringBuilder(u).reverse().toString(), SERVER, false,
				new CameraComm.CameraCommEventListener() {
					@Override
					public void OnCameraCommEvent(CameraComm.EventType eventType, CameraComm sender) {
						events.add(eventType);
					}
				}, null);
	}

	@Test
	public void listsSavedCamerasWithTheirOnlineState() throws Exception {
		comm = login(ONLINE);
		assertEquals(CameraComm.EventType.et_OnInitiated, events.poll(20, TimeUnit.SECONDS));

		String[] ids = {"C" + ONLINE, "C" + OFFLINE, "", "", "", "", "", "", "", ""};
		String[] status = new String[10];
		assertTrue(comm.GetCamerasStatus(status, ids));
		assertEquals("online", status[0]);
		assertEquals("offline", status[1]);
	}

	@Test
	public void loginErrorsNameTheServerOnlyWhenItCannotBeReached() throws Exception {
		// wrong cloud password: an error without the server name, so the list tries the next camera
		cloud.setPassword("V" + ONLINE, "wrong");
		comm = login(ONLINE);
		assertEquals(CameraComm.EventType.et_OnError, events.poll(20, TimeUnit.SECONDS));
		assertTrue(comm.GetErrorMessage().length() > 0);
		assertFalse(comm.GetErrorMessage().contains(SERVER));
		assertFalse(comm.GetCamerasStatus(new String[10], new String[] {"C" + ONLINE}));
		comm.ForceRelease();

		// server unreachable: the error names the server, so the list stops
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("smartphone.cloud.server", "127.0.0.1:" + closed.getLocalPort());
		comm = login(ONLINE);
		assertEquals(CameraComm.EventType.et_OnError, events.poll(20, TimeUnit.SECONDS));
		assertTrue(comm.GetErrorMessage().contains(SERVER));
	}
}
