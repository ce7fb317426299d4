/*
 * Sends a message to a pager ID through a server by wrapping an SnppEngine. Getters pass straight
 * through to the engine, while setters and action methods turn its NetException into
 * TelteTixException. The first action call (config, connect, disconnect, doEvents, interrupt,
 * reset or send) runs a license check once, guarded by evaluationShown. A failed check shows a
 * dialog when a Context was supplied and rethrows when none was. The engine calls back into the
 * fire methods, which pack details into event objects for the one registered listener and send
 * listener failures back to the engine as errors.
 */
package teltetix;

import AllaRa.LicenseChecker;
import AllaRa.ComponentEventSink;
import AllaRa.SnppEngine;
import AllaRa.FirewallSettings;
import AllaRa.NetException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Snpp implements ComponentEventSink, Serializable {

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String about) {}

  private transient String pendingValue = null;
  /**
   * Receives this component as both constructor arguments; the ComponentEventSink methods below
   * are how the engine reports events back.
   */
  private SnppEngine engine = null;

  // Member Variables - Events
  private transient SnppEventListener eventListener = null;

  // Member Variables - Others
  private String runtimeLicense = null;
  private Context context = null;
  /**
   * Set once a license check has passed or ended in the dialog, so later action calls skip
   * checkLicense. It stays false when the check rethrows, so the next action checks again.
   */
  private boolean evaluationShown = false;


  // General methods
  public Snpp(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;

    try {
      engine = new SnppEngine(this, this);
      // relaxedMode is on only while the defaults below are applied and is switched off once the
      // constructor is done with them.
      engine.relaxedMode = true;
      // Blocking mode is chosen only when the constructing thread has no Looper, such as a plain
      // worker thread; a thread that has a Looper, like the main thread, gets non-blocking mode.
      engine.setBlockingMode(Looper.myLooper() == null);

      // Each default is set to an empty string, with a 60 second timeout. A NetException
      // stops the remaining defaults and is ignored.
      try {
        engine.setCallerId("");
        engine.setMessage("");
        engine.setPagerId("");
        engine.setServerName("");
        engine.setTimeout(60);
      } catch (NetException ignored) {
      }
    } catch (NetException e) {}

    engine.relaxedMode = false;
  }

  public Snpp() {
    // With a null context, a failed license check later rethrows instead of showing a dialog.
    this(null, null);
  }

  public Snpp(Context context) {
    this(context, null);
  }

  public Snpp(String runtimeLicense) {
    this(null, runtimeLicense);
  }


  public String getCallerId() {
    return engine.getCallerId();
  }
  /**
   * Every setter follows this shape: the engine's NetException is wrapped in TelteTixException,
   * while getters call the engine with no wrapping.
   */
  public void setCallerId(String newCallerId) throws TelteTixException {
    try {
      engine.setCallerId(newCallerId);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public void setCommand(String newCommand) throws TelteTixException {
    try {
      engine.setCommand(newCommand);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean newConnected) throws TelteTixException {
    try {
      engine.setConnected(newConnected);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public Firewall getFirewall() {
    FirewallSettings firewallData = engine.getFirewall();
    // A null setting from the engine yields null rather than an empty Firewall.
    return (firewallData != null) ? new Firewall(firewallData) : null;
  }
  public void setFirewall(Firewall newFirewall) throws TelteTixException {
    try {
      // Passing null clears the engine's firewall without calling toFirewallData.
      engine.setFirewall((newFirewall != null) ? newFirewall.toFirewallData() : null);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  public String getLastReply() {
    return engine.getLastReply();
  }

  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String newLocalHost) throws TelteTixException {
    try {
      engine.setLocalHost(newLocalHost);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public String getMessage() {
    return engine.getMessage();
  }
  public void setMessage(String newMessage) throws TelteTixException {
    try {
      engine.setMessage(newMessage);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public String getPagerId() {
    return engine.getPagerId();
  }
  public void setPagerId(String newPagerId) throws TelteTixException {
    try {
      engine.setPagerId(newPagerId);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public String getServerName() {
    return engine.getServerName();
  }
  public void setServerName(String newServerName) throws TelteTixException {
    try {
      engine.setServerName(newServerName);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public int getServerPort() {
    return engine.getServerPort();
  }
  public void setServerPort(int newServerPort) throws TelteTixException {
    try {
      engine.setServerPort(newServerPort);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public int getTimeout() {
    return engine.getTimeout();
  }
  public void setTimeout(int newTimeout) throws TelteTixException {
    try {
      engine.setTimeout(newTimeout);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public String getRuntimeLicense() {
    // A null or empty key falls back to a machine key from LicenseChecker, which is stored in
    // runtimeLicense for later calls. If that lookup throws, the field stays as it was, so a null
    // field comes back as "" rather than null.
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
        runtimeLicense = LicenseChecker.checkMachineKey(32, Snpp.class, new int[1]);
      } catch (Exception ignored) {
      }
      return (runtimeLicense == null) ? "" : runtimeLicense;
    }
    return runtimeLicense;
  }
  public void setRuntimeLicense(String newRuntimeLicense) {
    // Null and empty values are ignored, so they cannot clear a key already set.
    if (newRuntimeLicense != null && newRuntimeLicense.length() > 0) {
      runtimeLicense = newRuntimeLicense;
    }
    // "-" is first stored by the branch above and then cleared here, which resets the key to null;
    // for example, setRuntimeLicense("-") makes the next getRuntimeLicense fetch a machine key.
    if ("-".equals(newRuntimeLicense)) {
      runtimeLicense = null;
    }
  }

  /*
   * Checks the runtime key that has been set. Without a valid key an
   * evaluation notice is shown when a context is available; otherwise
   * the license error is rethrown.
   */
  private void checkLicense() {
    try {
      // Uses the field as set through the constructor or setRuntimeLicense, not getRuntimeLicense,
      // so no machine key is fetched here.
      LicenseChecker.checkRuntimeKey(32, Snpp.class, runtimeLicense);
    } catch (RuntimeException ex) {
      Log.e("IP*Works! V9", ex.getMessage());
      if (context != null) {
        String message = "IP*Works! V9 (Snpp component).\r\n" +
                         "This application uses an evaluation version of the component. " +
                         "You may test it for a period of 30 days as specified in the Licensing " +
                         "Agreement.  Further use requires a license.  For more information, " +
                         "please visit www.component-vendor.example.";

        showEvaluationDialog(message);
        evaluationShown = true;
      } else {
        // The RuntimeException is not wrapped, so it passes the NetException handler in the
        // calling action method and reaches the caller.
        throw ex;
      }
    } finally {
      // The context is cleared in every outcome, so the component no longer holds the Context
      // after its first check and the dialog cannot appear twice.
      context = null;
    }
  }

  private void showEvaluationDialog(final String message) {
    final boolean looperCreated = (Looper.myLooper() == null);
    // A thread without a Looper gets one here so that it can create the Handler and run a modal
    // message loop until the user answers.
    if (looperCreated) Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only a looper made by this method is quit; the quit is posted rather than done inline,
        // so it runs on that looper after the click handling returns.
        if (looperCreated) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              Looper.myLooper().quit();
            }
          });
        }
      }
    };

    builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", listener);
    if (looperCreated) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // Blocks this thread until OK is clicked, so the action call that started the check waits
      // for the user.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      // On a thread that already has a Looper, the dialog is shown and the method returns at once,
      // without waiting for OK.
      builder.show();
    }
  }


  public String config(String configurationString) throws TelteTixException {
    try {
      // Each action method opens with this once-only guard, which is where checkLicense is called.
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
      }
      return engine.config(configurationString);
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public void connect() throws TelteTixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
      }
      engine.connect();
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public void disconnect() throws TelteTixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
      }
      engine.disconnect();
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public void doEvents() throws TelteTixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
      }
      engine.doEvents();
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public void interrupt() throws TelteTixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
      }
      engine.interrupt();
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public void reset() throws TelteTixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
      }
      engine.reset();
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }

  public void send() throws TelteTixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
      }
      engine.send();
    } catch (NetException pe) {
      throw new TelteTixException(pe);
    }
  }


  // Component events
  @Override
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    // With no listener set, the event is dropped.
    if (eventListener != null) {
      SnppConnectionStatusEvent event = new SnppConnectionStatusEvent(this);
      event.connectionEvent = connectionEvent;
      event.statusCode = statusCode;
      event.description = description;

      try {
        eventListener.connectionStatus(event);
      } catch (Throwable error) {
        // A listener failure becomes a NetException with code -1. It is handed to the listener's
        // error handler and then passed to the engine through reportError.
        NetException pe = new NetException(error, -1, "External application error: " + error.getMessage());

        SnppErrorEvent errorEvent = new SnppErrorEvent(this);
        errorEvent.errorCode = pe.getCode();
        errorEvent.description = pe.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(pe);
      }
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SnppErrorEvent event = new SnppErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;

      try {
        eventListener.error(event);
      } catch (Throwable error) {
        // Here a failure is not sent back to error, which would call the failing handler again; it
        // goes only to the engine.
        NetException pe = new NetException(error, -1, "External application error: " + error.getMessage());
        engine.reportError(pe);
      }
    }
  }

  @Override
  public void firePITrail(int direction, String message) {
    if (eventListener != null) {
      SnppPITrailEvent event = new SnppPITrailEvent(this);
      event.direction = direction;
      event.message = message;

      try {
        // Same recovery path as connectionStatus: the failure goes to the error handler, then to
        // the engine.
        eventListener.PITrail(event);
      } catch (Throwable error) {
        NetException pe = new NetException(error, -1, "External application error: " + error.getMessage());

        SnppErrorEvent errorEvent = new SnppErrorEvent(this);
        errorEvent.errorCode = pe.getCode();
        errorEvent.description = pe.getMessage();
        eventListener.error(errorEvent);

        engine.reportError(pe);
      }
    }
  }


  // addEventListener implementations
  public synchronized void addSnppEventListener(SnppEventListener listener) throws TooManyListenersException {
    // Only one listener is held, so adding a listener replaces any earlier one.
    eventListener = listener;
  }

  public synchronized void removeSnppEventListener(SnppEventListener listener) {
    eventListener = null;
  }

}
