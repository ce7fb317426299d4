package com.Dalritor.smartphone.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Dalritor.smartphone.ApiConstant;
import com.Dalritor.smartphone.Constants;
import com.Dalritor.smartphone.SmartphoneApplication;
import com.Dalritor.smartphone.exception.ResponseException;
import com.Dalritor.smartphone.pojo.Camera;
import com.Dalritor.smartphone.pojo.CameraStatus;
import com.Dalritor.smartphone.pojo.CameraTime;
import com.Dalritor.smartphone.pojo.LoginResponse;
import com.Dalritor.smartphone.pojo.RemoteControlResponse;
import com.Dalritor.smartphone.pojo.Site;
import com.Dalritor.smartphone.pojo.Video;
import com.Dalritor.smartphone.pojo.VideoInfo;
import com.Dalritor.smartphone.service.CameraService;
import com.Dalritor.smartphone.util.ImageUtil;
import com.gt.common.http.ConnectionException;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.CameraStandIn;

/**
 * The camera service as the app creates it, against the camera stand-in on a loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceImplTest {

    private static final String PASSWORD = "1234";

    private CameraStandIn standIn;
    private SmartphoneApplication application;
    private CameraService service;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        standIn = new CameraStandIn(InetAddress.getByName("127.0.0.100"), "R40TEST", PASSWORD);
        standIn.start(0);
        application = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        application.setCurrentMode("DIRECT");
        service = application.getCameraService();
        camera = new Camera();
        camera.setIp("127.0.0.100");
        camera.setPort(String.valueOf(standIn.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
    }

    private void login() throws Exception {
        LoginResponse response = service.loginCamera(camera, PASSWORD, true);
        application.setSessionKey(response.getSession());
    }

    @Test
    public void loginChecksPasswordAndOpensSession() throws Exception {
        try {
            service.loginCamera(camera, "wrong", true);
            fail("wrong password accepted");
        } catch (ResponseException e) {
            assertEquals("-1", e.getErrorResponse().getErrorCode());
        }

        LoginResponse response = service.loginCamera(camera, PASSWORD, true);
        assertEquals("R40", response.getModel());
        assertEquals("http://127.0.0.100:" + standIn.getPort(), ApiConstant.SP_DOMAIN);
        assertFalse(response.getSession().isEmpty());

        application.setSessionKey(response.getSession());
        assertEquals("0", service.getCameraStatus(Constants.PAGE.VIEW).getRecording());
        service.remoteControl(Constants.RemoteControlAction.LOGOUT);
        try {
            service.getCameraStatus(Constants.PAGE.VIEW);
            fail("status answered without a session");
        } catch (ConnectionException e) {
            assertEquals(401, e.getStatusCode());
        }
    }

    @Test
    public void remoteControlChangesStatus() throws Exception {
        login();
        service.remoteControl(Constants.RemoteControlAction.VIDEO_START);
        service.remoteControl(Constants.RemoteControlAction.ZOOM_IN);

        CameraStatus status = service.getCameraStatus(Constants.PAGE.VIEW);
        assertEquals("1", status.getRecording());
        assertEquals("0", status.getLoop());
        assertEquals(2.0f, Float.parseFloat(status.getDigitalZoom()), 0f);
    }

    @Test
    public void settingsWrittenComeBack() throws Exception {
        login();
        service.setCameraGeneralSetup("<CameraSetup><Sound>OFF</Sound><G_SENSOR>H</G_SENSOR></CameraSetup>");
        service.setCameraGeneralSetup("<Time><Year>2023</Year><Month>7</Month><Day>9</Day><Hour>8</Hour><Minute>5</Minute></Time>");

        assertEquals("OFF", service.getCameraGeneralSetting().getCameraGeneralSetting().getSound());
        assertEquals("H", service.getCarCamcorderGeneralSetting().getCarCamGeneralSetting().getGsensor());
        CameraTime time = service.getCameraTimeSetting().getCameraTimeSetting();
        assertEquals("2023", time.getYear());
        assertEquals("7", time.getMonth());
        assertEquals("5", time.getMinute());

        service.setAPModeSetting2("<CloudSetting><Bronci><NEW>0</NEW><TIME_ZONE>8</TIME_ZONE>"
                + "<LOGINPASSWORD>cloud1</LOGINPASSWORD><ACTIVE>0</ACTIVE></Bronci></CloudSetting>");
        Site site = service.getAPModeSetting2().getSiteList().get(0);
        assertEquals("8", site.getTime_Zone());
        assertEquals("cloud1", site.getLoginPassword());
    }

    @Test
    public void videoListPagesAndDeletes() throws Exception {
        login();
        VideoInfo first = service.getVideoList(1, 3);
        assertEquals(7, first.getTotalVideo());
        assertEquals(2, first.getVideoList().size());
        VideoInfo rest = service.getVideoList(3, 8);
        assertEquals(5, rest.getVideoList().size());
        Video video = rest.getVideoList().get(0);
        assertTrue(video.getUri().startsWith("/DCIM/"));
        assertEquals("160x120", video.getResolution());

        service.remoteControl(Constants.RemoteControlAction.DELETE, "<File>" + video.getUri() + "</File>");
        VideoInfo after = service.getVideoList(1, 8);
        assertEquals(6, after.getTotalVideo());
        for (Video v : after.getVideoList()) {
            assertFalse(v.getUri().equals(video.getUri()));
        }
    }

    @Test
    public void photoToMobileAnswersUriItServes() throws Exception {
        login();
        RemoteControlResponse response = service.remoteControl(Constants.RemoteControlAction.PHOTO_TO_MOBILE);
        assertNotNull(response.getURI());

        byte[] jpeg = ImageUtil.getByteByUrl(ApiConstant.SP_DOMAIN + response.getURI(), application);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
