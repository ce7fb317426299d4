/*
 * Wraps an XML reading engine as a component. The constructor creates the engine, handing it this
 * object twice, and then sets these defaults: DOM building, flush-on-EOL, validation and an empty
 * XPath. Property getters and setters delegate straight to the engine, and the setters turn
 * NetException into TelteTixException. Operations such as input, parseFile, loadDOM and saveDOM
 * first run a one-time license check, which can show a blocking dialog when a Context was given.
 * The fire methods pack their arguments into event objects for the single registered listener and
 * route any listener failure to the listener's error handler and to the engine.
 */
package teltetix;

import AllaRa.IcsReader;
import AllaRa.LicenseChecker;
import AllaRa.NetException;
import AllaRa.XmlListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.TooManyListenersException;

public class Xmlp implements
    XmlListener,
    Serializable{

  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * Discards its argument, so the about text can't be changed through this object.
   */
  public void setAbout(String aboutText) { }
  private transient String lastValue = null;
  
  /**
   * Holds all parsing state, and every property and operation here delegates to it. It is not
   * transient, so it is part of the serialized form, while the listener is not.
   */
  private IcsReader engine = null;
  
  /**
   * Single listener slot. It is transient, so a deserialized copy starts with no listener and
   * every fire method returns at once.
   */
  private transient XmlpEventListener eventListener = null;
  
  /**
   * Key passed to the runtime check. When it is null or empty, getRuntimeLicense tries to obtain a
   * machine key instead.
   */
  private String runtimeLicense = null;
  /**
   * Becomes true once checkLicense returns normally or shows its dialog. If the check throws, the
   * flag stays false and the next operation checks again.
   */
  private boolean licenseChecked = false;
  /**
   * Used only to build the evaluation dialog. The finally block in checkLicense clears it, so
   * after the first check this object holds no reference to it and any later failing check throws
   * instead of showing a dialog.
   */
  private Context context;

  /**
   * Either argument may be null. A null context makes license failures throw from the first
   * operation rather than show a dialog.
   */
  public Xmlp(Context context, String rtl) {
    runtimeLicense = rtl;
    this.context = context;
    try {
      engine = new IcsReader(this, this);
      // The flag stays true only while the defaults below are applied. It is cleared after the try
      // block, so it is lowered even when one of the setters throws NetException.
      engine.initializing = true;
      // Records whether the constructing thread has a Looper; a thread without one gives false.
      engine.setHasLooper(Looper.myLooper() == null ? false : true);
      engine.setBuildDOM(true);
      engine.setFlushOnEOL(true);
      engine.setValidate(true);
      engine.setXPath("");
    }
    catch(NetException ex) {
    }
    engine.initializing = false;
  }

  /**
   * The convenience constructors pass null for whichever of context and license key is left out.
   */
  public Xmlp() {
    this(null, null);
  }
  
  public Xmlp(String rtl) {
    this(null, rtl);
  }

  public Xmlp(Context context) {
    this(context, null);
  }

  public boolean isBuildDOM() {
    return engine.isBuildDOM();
  }

  /**
   * Each setter in this group rethrows the engine's NetException as TelteTixException, so callers
   * handle one checked type. None of these property accessors runs the license check that the
   * operations below perform.
   */
  public void setBuildDOM(boolean parametervalue) throws TelteTixException {
    try {
      engine.setBuildDOM(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getExtraNameChars() {
    return engine.getExtraNameChars();
  }

  public void setExtraNameChars(String parametervalue) throws TelteTixException {
    try {
      engine.setExtraNameChars(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getExtraSpaceChars() {
    return engine.getExtraSpaceChars();
  }

  public void setExtraSpaceChars(String parametervalue) throws TelteTixException {
    try {
      engine.setExtraSpaceChars(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public boolean isFlushOnEOL() {
    return engine.isFlushOnEOL();
  }

  public void setFlushOnEOL(boolean parametervalue) throws TelteTixException {
    try {
      engine.setFlushOnEOL(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Builds a new wrapper around the engine's namespace list on every call, so two calls never
   * return the same object.
   */
  public XMLNamespaceList getNamespaces() {
    return new XMLNamespaceList(engine.getNamespaceList(), true);
  }

  public int getOffset() {
    return engine.getOffset();
  }

  public boolean isValidate() {
    return engine.isValidate();
  }

  public void setValidate(boolean parametervalue) throws TelteTixException {
    try {
      engine.setValidate(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Same pattern as getNamespaces, applied to the engine's attribute list; getXChildren does the
   * same for its child list.
   */
  public XMLAttributeList getXAttributes() {
    return new XMLAttributeList(engine.getXAttributes(), true);
  }

  public XMLElementList getXChildren() {
    return new XMLElementList(engine.getXChildren(), true);
  }

  public String getXElement() {
    return engine.getXElement();
  }

  public String getXNamespace() {
    return engine.getXNamespace();
  }

  public String getXParent() {
    return engine.getXParent();
  }

  public String getXPath() {
    return engine.getXPath();
  }

  public void setXPath(String parametervalue) throws TelteTixException {
    try {
      engine.setXPath(parametervalue);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getXPrefix() {
    return engine.getXPrefix();
  }

  public String getXSubTree() {
    return engine.getXSubTree();
  }

  public String getXText() {
    return engine.getXText();
  }

  /**
   * A non-empty key set earlier is returned unchanged. Otherwise the machine key lookup runs with
   * the same product code 54 that checkLicense uses, and its result is cached in runtimeLicense.
   * Any Exception from the lookup is swallowed and null is turned into "", so this getter never
   * returns null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(54, Xmlp.class, new int[1]);
    }
    catch(Exception ex) {
    }
    if (runtimeLicense == null) return "";
    return runtimeLicense;
  }

  /**
   * Null or empty input leaves the current key unchanged. The string "-" is first stored and then
   * cleared to null, so the next getRuntimeLicense call falls back to the machine key lookup.
   */
  public void setRuntimeLicense(String parametervalue) {
    if (parametervalue != null && parametervalue.length() > 0) runtimeLicense = parametervalue;
    if ("-".equals(parametervalue)) runtimeLicense = null;
  }

  /**
   * On success it returns quietly. On a RuntimeException with a Context present, it logs the
   * message, shows the modal notice and marks the check done, and the calling operation carries
   * on. Without a Context the exception escapes the caller's NetException handler unchanged.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(54, Xmlp.class, runtimeLicense);
    }
    catch(RuntimeException ex) {
      Log.e("IP*Works! V9", ex.getMessage());
      if (context != null) {
        String arg = "IP*Works! V9 (Xmlp component).\r\n";
        arg += "This application uses an evaluation version of the component. ";
        arg += "You may test it for a period of 30 days as specified in the Licensing ";
        arg += "Agreement.  Further use requires a license.  For more information, ";
        arg += "please visit www.vendor.example.";
        showDialog(arg);
        licenseChecked = true;
      } else
        throw ex;
    } finally {
      // Runs on every path, so the context is dropped after the first attempt whether that attempt
      // passed, showed the dialog or threw.
      context = null;
    }

  }
  
  /**
   * On a thread that already has a Looper it just shows the dialog and returns at once. On a
   * thread without one it prepares a Looper, posts the show call to it and runs the loop, so the
   * call blocks until OK is pressed.
   */
  private void showDialog(String text) {
    // True when the calling thread has no Looper and this method must create and run one itself.
    boolean done = (Looper.myLooper() == null);
    if(done) Looper.prepare();
    final AlertDialog.Builder adb = new AlertDialog.Builder(context);
    
    // Created after any Looper.prepare so it binds to the calling thread's Looper; on a
    // Looper-less thread the no-argument constructor would throw. Both the show call and the quit
    // are posted through it.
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
                // Runs on the dialog's thread because it was posted through h. It ends the loop
                // started below and lets showDialog return.
                Looper.myLooper().quit();
              }
            });
          }
        }
    };
    // Not cancelable, so the OK button is the only way to close the dialog and therefore the only
    // path that quits the loop.
    adb.setMessage(text).setCancelable(false).setPositiveButton("OK", ocl);
    if(done) {
      // Posted rather than called directly, so that the dialog is shown from inside the running
      // loop.
      h.post(new Runnable() {
        
        @Override
        public void run() {
          adb.show();
        }
      });
      // Blocks here until the quit posted by the OK handler runs.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else 
      adb.show();
  }

  /**
   * Every public operation below runs the license check once per object before calling the engine
   * and wraps NetException in TelteTixException.
   */
  public String attr(String nsPrefix) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      // Runs only after the check has passed or shown its dialog. A RuntimeException from
      // checkLicense skips this call and leaves the flag false.
      return engine.attr(nsPrefix);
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

  public void flush() 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.flush();
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public boolean hasXPath(String xpath) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      return engine.hasXPath(xpath);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  /**
   * Hands XML text to the engine once the license check has run.
   */
  public void input(String xml) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.input(xml);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void loadDOM(String path) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.loadDOM(path);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  public void parseFile(String path) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.parseFile(path);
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

  public void saveDOM(String path) 
      throws TelteTixException {
    try {
      if(!licenseChecked) {
        checkLicense();
        licenseChecked = true;
      }
      engine.saveDOM(path);
    }
    catch(NetException ex) {
      throw new TelteTixException(ex);
    }
  }

  //---------------------------------------------------------------------
  // Events
  //---------------------------------------------------------------------
  public void fireCharacters(byte[] text) {
    // With no listener, no event is built and nothing is reported, including listener failures.
    if (eventListener == null) return;

    XmlpCharactersEvent event = new XmlpCharactersEvent(this);
    
    event.text = text;
    try {
      eventListener.characters(event);
    }
    catch(Throwable ex) {
      // Any Throwable from the listener, Error included, is wrapped with code -1 and a message
      // prefixed "External application error: ". It is passed first to the same listener's error
      // handler and then to the engine.
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireComment(String text) {
    if (eventListener == null) return;

    XmlpCommentEvent event = new XmlpCommentEvent(this);
    
    event.text = text;
    try {
      eventListener.comment(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireEndElement(String namespace, String element, String QName, boolean isEmpty) {
    if (eventListener == null) return;

    XmlpEndElementEvent event = new XmlpEndElementEvent(this);
    
    event.namespace = namespace;
    event.element = element;
    event.QName = QName;
    event.isEmpty = isEmpty;
    try {
      eventListener.endElement(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireEndPrefixMapping(String prefix) {
    if (eventListener == null) return;

    XmlpEndPrefixMappingEvent event = new XmlpEndPrefixMappingEvent(this);
    
    event.prefix = prefix;
    try {
      eventListener.endPrefixMapping(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireError(int errorCode, String description) {
    if (eventListener == null) return;

    XmlpErrorEvent event = new XmlpErrorEvent(this);
    
    event.errorCode = errorCode;
    event.description = description;
    try {
      eventListener.error(event);
    }
    catch(Throwable ex) {
      // Unlike the other fire methods, a failing error handler is not called again with its own
      // failure, which avoids recursing into error. The failure goes to the engine only.
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      engine.reportException(pex);
    }
  }
  
  /**
   * value works as an in/out array and must have at least one element. For example, if value[0] is
   * "x" and the listener sets event.value to "y", value[0] ends as "y". With no listener, value[0]
   * is left as it was.
   */
  public void fireEvalEntity(String entity, String[] value) {
    if (eventListener == null) return;

    XmlpEvalEntityEvent event = new XmlpEvalEntityEvent(this);
    
    event.entity = entity;
    event.value = value[0];
    try {
      eventListener.evalEntity(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
    // Copied back even after the listener threw, so a replacement set before the failure still
    // reaches the caller.
    value[0] = event.value;
  }
  
  public void fireIgnorableWhitespace(String text) {
    if (eventListener == null) return;

    XmlpIgnorableWhitespaceEvent event = new XmlpIgnorableWhitespaceEvent(this);
    
    event.text = text;
    try {
      eventListener.ignorableWhitespace(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireMeta(String text) {
    if (eventListener == null) return;

    XmlpMetaEvent event = new XmlpMetaEvent(this);
    
    event.text = text;
    try {
      eventListener.meta(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void firePI(String text) {
    if (eventListener == null) return;

    XmlpPIEvent event = new XmlpPIEvent(this);
    
    event.text = text;
    try {
      eventListener.PI(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireSpecialSection(String sectionId, String text) {
    if (eventListener == null) return;

    XmlpSpecialSectionEvent event = new XmlpSpecialSectionEvent(this);
    
    event.sectionId = sectionId;
    event.text = text;
    try {
      eventListener.specialSection(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireStartElement(String namespace, String element, String QName, boolean isEmpty) {
    if (eventListener == null) return;

    XmlpStartElementEvent event = new XmlpStartElementEvent(this);
    
    event.namespace = namespace;
    event.element = element;
    event.QName = QName;
    event.isEmpty = isEmpty;
    try {
      eventListener.startElement(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  public void fireStartPrefixMapping(String prefix, String URI) {
    if (eventListener == null) return;

    XmlpStartPrefixMappingEvent event = new XmlpStartPrefixMappingEvent(this);
    
    event.prefix = prefix;
    event.URI = URI;
    try {
      eventListener.startPrefixMapping(event);
    }
    catch(Throwable ex) {
      NetException pex = new NetException(ex, -1, "External application error: " +  ex.getMessage());
      XmlpErrorEvent ee = new XmlpErrorEvent(this);
      ee.errorCode = pex.getCode();
      ee.description = pex.getMessage();
      eventListener.error(ee);
      engine.reportException(pex);
    }
  }
  
  //---------------------------------------------------------------------
  // Listener registration
  //---------------------------------------------------------------------

  public synchronized void addXmlpEventListener(XmlpEventListener l) throws TooManyListenersException {
      // Replaces any previous listener instead of adding to it, and the declared
      // TooManyListenersException is never thrown here.
      eventListener = l;
  }

  public synchronized void removeXmlpEventListener(XmlpEventListener l) {
    // Clears the slot whatever listener is passed in.
    eventListener = null;
  }
  
}
