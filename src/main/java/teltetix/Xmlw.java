/*
 * Wraps an XML writing engine as a component built the same way as Xmlp. The constructor sets
 * these defaults: CRLF line endings, a tab per indent level and an empty output file name. Each
 * writing operation runs a one-time license check with product code 80 and then delegates,
 * reordering some arguments for the engine. The only event is error, passed to a single listener.
 */
package teltetix;

import AllaRa.LicenseChecker;
import AllaRa.NetException;
import AllaRa.XmlEventListener;
import AllaRa.XmlWriter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Xmlw implements
    XmlEventListener,
    Serializable{

  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String aboutText) { }
  private transient String lastValue = null;
  
  /**
   * Holds the output state, and every property and operation delegates to it; it is not transient,
   * unlike the listener.
   */
  private XmlWriter engine = null;
  
  private transient XmlwEventListener eventListener = null;
  
  private String runtimeLicense = null;
  /**
   * Set once the check passes or its dialog is shown; it stays false while the check keeps
   * throwing.
   */
  private boolean licenseChecked = false;
  /**
   * Used only to build the evaluation dialog, and cleared after the first check attempt.
   */
  private Context context;

  public Xmlw(Context context, String rtl) {
    runtimeLicense = rtl;
    this.context = context;
    try {
      engine = new XmlWriter(this, this);
      // Raised only while the defaults are applied, and lowered after the try block even if a
      // setter threw.
      engine.initializing = true;
      engine.setHasLooper(Looper.myLooper() == null ? false : true);
      // getEOL and setEOL read and replace this line ending, and getIndent and setIndent do the
      // same for the tab indent.
      engine.setNewLine("\r\n");
      engine.setIndent("\t");
      engine.setFile("");
    }
    catch(NetException ex) {
    }
    engine.initializing = false;
  }

  public Xmlw() {
    this(null, null);
  }
  
  public Xmlw(String rtl) {
    this(null, rtl);
  }

  public Xmlw(Context context) {
    this(context, null);
  }

  public String getEOL() {
    return engine.getNewLine();
  }

  public void setEOL(String parametervalue) throws TelteTixException {
    try {
      engine.setNewLine(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getIndent() {
    return engine.getIndent();
  }

  public void setIndent(String parametervalue) throws TelteTixException {
    try {
      engine.setIndent(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Reads the engine's byte output without running the license check.
   */
  public byte[] getOutputData() {
    return engine.getBytes();
  }

  public String getOutputFile() {
    return engine.getFile();
  }

  public void setOutputFile(String parametervalue) throws TelteTixException {
    try {
      engine.setFile(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Same lookup and caching as in Xmlp, using product code 80. It never returns null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(80, Xmlw.class, new int[1]);
    }
    catch(Exception ex) {
    }
    if (runtimeLicense == null) return "";
    return runtimeLicense;
  }

  /**
   * Null or empty input leaves the key unchanged, while "-" clears it to null.
   */
  public void setRuntimeLicense(String parametervalue) {
    if (parametervalue != null && parametervalue.length() > 0) runtimeLicense = parametervalue;
    if ("-".equals(parametervalue)) runtimeLicense = null;
  }

  /**
   * With a Context, a failed check logs, shows the blocking notice and lets the operation
   * continue. Without one, the RuntimeException escapes the calling operation.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(80, Xmlw.class, runtimeLicense);
    }
    catch(RuntimeException ex) {
      Log.e("IP*Works! V9", ex.getMessage());
      if (context != null) {
        String arg = "IP*Works! V9 (Xmlw component).\r\n";
        arg += "This application uses an evaluation version of the component. ";
        arg += "You may test it for a period of 30 days as specified in the Licensing ";
        arg += "Agreement.  Further use requires a license.  For more information, ";
        arg += "please visit www.vendor.example.";
        showDialog(arg);
        licenseChecked = true;
      } else
        throw ex;
    } finally {
      // Drops the context on every path, so later failing checks throw instead of showing a
      // dialog.
      context = null;
    }

  }
  
  /**
   * Blocks until OK only when the calling thread had no Looper and one is created and run here;
   * otherwise it shows the dialog and returns at once.
   */
  private void showDialog(String text) {
    boolean done = (Looper.myLooper() == null);
    if(done) Looper.prepare();
    final AlertDialog.Builder adb = new AlertDialog.Builder(context);
    
    final Handler h = new Handler();
    final boolean b = done;
    
    
    DialogInterface.OnClickListener ocl = 
      new DialogInterface.OnClickListener() {
     
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          
          // call out from looper
          if(b) {
            h.post(new Runnable(){
              @Override
              public void run() {
                Looper.myLooper().quit();
              }
            });
          }
        }
    };
    adb.setMessage(text).setCancelable(false).setPositiveButton("OK", ocl);
    if(done) {
      h.post(new Runnable() {
        
        @Override
        public void run() {
          adb.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else 
      adb.show();
  }

  /**
   * Each operation checks the license once per object, then delegates; NetException is
   * wrapped in TelteTixException.
   */
  public void close() 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      // close maps to the engine's endDocument call.
      engine.endDocument();
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String config(String configurationString) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      return engine.config(configurationString);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void endElement() 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.writeEndElement();
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void reset() 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.reset();
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void setOutputStream(OutputStream handle) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.setOutputStream(handle);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void startElement(String namespace, String name) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      // The public order is namespace then name, but the engine takes name then namespace.
      // writeAttribute and writeElement swap the same pair and keep the value last.
      engine.writeStartElement(name, namespace);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeAttribute(String namespace, String name, String value) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.writeAttribute(name, namespace, value);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeCData(String text) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.writeCData(text);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeComment(String text) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.writeComment(text);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeElement(String namespace, String name, String value) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.writeElementString(name, namespace, value);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeRaw(String rawText) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.writeRaw(rawText);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeString(String text) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.writeText(text);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void writeXMLDeclaration(String version, boolean standalone, boolean addEncoding) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      // standalone and addEncoding swap places here: the engine receives version, addEncoding,
      // standalone.
      engine.writeStartDocument(version, addEncoding, standalone);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  //---------------------------------------------------------------------
  // Events
  //---------------------------------------------------------------------
  public void fireError(int errorCode, String description) {
    // With no listener, errors are dropped here.
    if (eventListener == null) return;

    XmlwErrorEvent event = new XmlwErrorEvent(this);
    
    event.errorCode = errorCode;
    event.description = description;
    try {
      eventListener.error(event);
    }
    catch(Throwable ex) {
      // A throwing listener is reported to the engine only, never back to error, which avoids
      // recursion.
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      engine.reportException(pex);
    }
  }
  
  //---------------------------------------------------------------------
  // Listener registration
  //---------------------------------------------------------------------

  public synchronized void addXmlwEventListener(XmlwEventListener l) throws TooManyListenersException {
      // Replaces any previous listener, and the declared TooManyListenersException is never
      // thrown.
      eventListener = l;
  }

  public synchronized void removeXmlwEventListener(XmlwEventListener l) {
    // Clears the slot whatever listener is passed in.
    eventListener = null;
  }
  
}
