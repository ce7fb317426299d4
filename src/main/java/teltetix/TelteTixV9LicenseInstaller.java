package teltetix;

import AllaRa.LicenseChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
*  Runnable class for TelteTix V9 license installation.
*/
public class TelteTixV9LicenseInstaller extends LicenseChecker {
  private BufferedReader responseReader = null;
  private Writer licenseWriter = null;

  public static void main(String[] args) {
    TelteTixV9LicenseInstaller i = new TelteTixV9LicenseInstaller();
    i.setResponseReader(new InputStreamReader(System.in));
    i.install();
  }

  /**
  *  Set generic ResponseReader source.
  *  @param r java.io.Reader source for user input.
  */
  public void setResponseReader(Reader r) {
    responseReader = new BufferedReader(r);
  }

  /**
  *  Set generic license output. If not specified, the teltetix.lic file is used.
  *  @param w java.io.Writer output for license.
  */
  public void setLicenseWriter(Writer w) {
    licenseWriter = w;
  }

  /**
  *  Obtain the location of teltetix.lic, next to teltetix.jar.
  *  @return java.lang.String with the path of teltetix.lic
  */
  public String getLicenseFile() {
    String tmp = "/" + TelteTixV9LicenseInstaller.class.getName().replace('.', '/') + ".class";
    String path = TelteTixV9LicenseInstaller.class.getResource(tmp).getFile();
    int start = 0;
    if (path.startsWith("file:")) start = 5;
    int ind = path.indexOf("!");
    if (ind > -1) {
      path = URLDecoder.decode(path.substring(start, ind).replaceAll("teltetix.jar", "teltetix.lic"));
    } else {
      path = URLDecoder.decode(path.substring(start).replaceAll(tmp, "/teltetix.lic"));
    }
    return path;
  }

  /**
  *  Routine that drives the installation process
  */
  public void install() {
    File licFile = null;
    try {
      try {
        String pathname = getLicenseFile();
        licFile = new File(pathname);
      } catch (Exception ex) {
        System.out.println("Could not find teltetix.jar.");
        return;
      }
      String productId = "IPG9V";
      String url = System.getProperty("teltetix.license.url", "https://www.vendor.example/download/lic.aspx") + "?prod=" + productId;
      String downloadURL;
      try {
        String nodeId = LicenseChecker.LIC_GETNODEID();
        downloadURL = url + trimChars("nodeid", nodeId);
        System.out.println("Please enter your name and email address:");
        String licName = readPrompt("Name");
        String licEmail = readPrompt("Email Address");
        System.out.println();
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        String prodKey = readPrompt("Product Key");
        downloadURL += trimChars("name", licName) + trimChars("email", licEmail);
        if (prodKey.equalsIgnoreCase("TRIAL")) {
          downloadURL += trimChars("a", "itrial");
        } else {
          downloadURL += trimChars("sno", prodKey);
          byte[] runKey = ("" + (char) 0).getBytes();
          byte[] devKey = ("Aj996v57f4dyxtou" + (char) 0).getBytes();
          scrambleKey(devKey, (byte) productId.charAt(2), (byte) productId.charAt(4));
          byte[] tempKeyData = (prodKey + (char) 0).getBytes();
          fillKeyTertiary(tempKeyData, 0);
          String tempKey = new String(tempKeyData);
          int keylen = tempKey.trim().length();
          if (keylen < 7) {
            throw new Exception("You must enter a valid Product Key in order to continue.");
          }
          int isServer = runKey[0] == 0 ? 1 : 0;
          isServer = isServer & (tempKeyData[0] == 'X' ? 1 : 0);
          byte[] keyData;
          if (isServer != 0) {
            runKey = new byte[7];
            System.arraycopy(tempKeyData, keylen - 6, runKey, 0, 6);
            keyData = new byte[keylen-6];
            keyData[keylen-6-1] = 0; 
            keylen = keylen-6;
            System.arraycopy(tempKeyData, 1, keyData, 0, keylen-1);
            tempKey = tempKey.length() >= 1 ? tempKey.substring(1) : "";
          } else {
            keyData = tempKeyData;
          }
          
          boolean isSubscription = false;
          if (tempKey.indexOf("1SUBR") > -1) {
            if (runKey[0] == 0) {
              System.out.println("Please enter the Subscription Access Code you received when you purchased the product:");
              prodKey = readPrompt("Access Code");
              downloadURL += trimChars("key", prodKey);
              runKey = (prodKey + ((char) 0)).getBytes();
              fillKeyTertiary(runKey, 0);
            }
            byte[] subKey = "Aredcarpetsub045\u0000".getBytes();
            scrambleKey(subKey, (byte) 85, (byte) 82);
            if (LIC_VERSIG(keyData, new byte[0], runKey, subKey) == 0) {
              isSubscription = true;
            }
          }
            
          if (!isSubscription) {
            int code = LIC_VERSIG(keyData, new byte[0], runKey, devKey);
            if (code != 0) {
              code += 65;
              throw new Exception("Invalid product key [code: " + ((char) code) + " nodeid: " + nodeId + "].");
            }
          }
          downloadURL += trimChars("a", "xset");
      
          downloadURL += trimChars("rtk", "true");
        }
      } catch (Exception ex) {
        System.out.println("Error validating user input: " + ex.getMessage());
        System.out.println("Contact support@vendor.example for further help.");
        return;
      }
    
      BufferedReader r = null;
      PrintWriter pw = null;
      try {
        System.out.println();
        System.out.println("Downloading license data...");
    
        url = downloadURL;
        url += trimChars("setup", "true");
  
        r = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
        if (licenseWriter != null) {
          pw = new PrintWriter(licenseWriter);
        } else {
          pw = new PrintWriter(new FileWriter(licFile));
        }
        String line = null;
        StringBuilder data = new StringBuilder();
        while ((line = r.readLine()) != null) {
          pw.println(line); 
          data.append("\r\n").append(line);
        }
        System.out.println("Verifying license data...");
        if (data.length() > 0 & data.indexOf("REGEDIT4") == -1) {
          // Not license data: the first non-blank line is the manual activation URL,
          // the remaining text is reported as the error message.
          int startIdx = 0;
          char c = data.charAt(0);
          while (c == '\r' || c == '\n' || c == '\t' || c == ' ') {
            startIdx++;
            c = data.charAt(startIdx);
          }
          int endIdx = startIdx;
          c = data.charAt(endIdx);
          while (c != '\n' && c != '\r') {
            endIdx++;
            c = data.charAt(endIdx);
          }
          downloadURL = data.substring(startIdx, endIdx);
          while (c == '\r' || c == '\n') {
            endIdx++;
            c = data.charAt(endIdx);
          }
          throw new Exception(data.substring(endIdx));
        }
  
      } catch (Exception ex) {
        System.out.println("Error downloading license: " + ex.getMessage());
        System.out.println("\r\nPlease try to activate manually by going to: ");
        System.out.println(downloadURL);
        System.out.println("Contact support@vendor.example for further help.");
        return;
      } finally {
        if (r != null) {
          try { r.close(); } catch (IOException ex) { }
        }
        if (pw != null) {
          pw.flush();
          pw.close();
        }
      }
      int[] status = new int[1];
      try {
        LicenseChecker.checkMachineKey(0, null, status, new String[1], false);
        System.out.println("License installation succeeded.");
      } catch (Exception ex) {
        char code = (char) (status[0] + 65);
        System.out.println("License verification failed [code: " + code + "]. Please try again.");
        System.out.println("Contact support@vendor.example for further help.");
        if (licFile.exists()) licFile.delete();
        return;
      }
    
    } finally {
      try {
        System.out.println();
        System.out.println("Press any key to exit...");
        responseReader.read();
      } catch (IOException ex) { }
    }
  }
  private String readPrompt(String prompt) throws IOException {
    System.out.print(prompt + ": ");
    return responseReader.readLine();
  }
  private String trimChars(String key, String value) throws IOException {
    return "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
  }
}
