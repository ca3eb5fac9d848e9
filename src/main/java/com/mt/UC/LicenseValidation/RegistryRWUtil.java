package com.mt.UC.LicenseValidation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A window-displayed tool for obtaining information from the Registry on a
 * windows computer.
 */

public class RegistryRWUtil extends JDialog
{
	
  /**
   * Read a value from the registry.
   * @param aKey - Registry key that contains value
   * @param aValue - Name of value
   * @return  - Value of key
   */
  public String readRegistryValue(String aKey, String aValue) 
  {
    String regValue = null;
    boolean done = false;

    try {

      Runtime rt = Runtime.getRuntime();

      StringBuffer fullName = new StringBuffer();

      String userDir = System.getProperty("user.dir");

      String fileSeparator = System.getProperty("file.separator");

      userDir += fileSeparator;

      fullName.append(userDir);

      fullName.append("getReg.js");

      // create the jscript file in case it is not there or differs
      String script = fullName.toString();
      createGetRS(script);

      StringBuffer exec = new StringBuffer("cscript /E:jscript ");

      exec.append("\"");
      exec.append(fullName);
      exec.append("\" ");
      exec.append("\"" + aKey + "\\" + aValue + "\"");
      
      Process p = rt.exec(exec.toString());
      InputStream scriptOut = p.getInputStream();

      InputStreamReader isr = new InputStreamReader(scriptOut);
      BufferedReader bufread = new BufferedReader(isr);

      String line;
      while ((!done) && ((line = bufread.readLine()) != null)) {

        /**
         * Check to see what was returned
         */
        String check = "RegValue=";
        if (line.regionMatches(true, 0, check, 0, check.length())) {

          regValue = line.substring(check.length());

          done = true;
        } else {

          check = "Input Error";
          if (line.regionMatches(true, 0, check, 0, check.length())) {
            String errorMsg = check + line.substring(check.length());

            licenseError(errorMsg);

            /** Check to see if there is no script file Program cannot continue */
            check = "Input Error: Can not find script";
            if (errorMsg.regionMatches(true, 0, check, 0, check.length())) {
              licenseError("Installation Corrupt System Must Exit");
              System.exit(3);
            }
          }
        }

      } // while

      bufread.close();

      return (regValue);

    }
    /**
     * catch any errors and then use the generic error logger
     */
    catch (Exception io) {

      licenseError(io.toString());
    }
    return (regValue);
  }

  /**
   * Write a string value to registry
   * @param aKey - Registry key
   * @param aValue - Name of value
   * @param aData - String data to write as value
   * @return - true if successful
   */
  public boolean writeRegistryValue(String aKey, String aValue, String aData) {
    boolean success = false;
    String regValue = null;

    try {

      Runtime rt = Runtime.getRuntime();

      StringBuffer fullName = new StringBuffer();

      String userDir = System.getProperty("user.dir");

      String fileSeparator = System.getProperty("file.separator");

      userDir += fileSeparator;

      fullName.append(userDir);

      fullName.append("PutReg.js");

      // create the jscript file in case it is not there or differs
      String putScript = fullName.toString();
      createPutRS(putScript);

      StringBuffer exec1 = new StringBuffer("cscript /E:jscript ");

      exec1.append("\"");
      exec1.append(fullName);
      exec1.append("\" ");
      exec1.append("\"" + aKey + "\\" + aValue + "\\\" \"" + "default" + "\"");

      Process p = rt.exec(exec1.toString());
      p.waitFor();
      exec1 = new StringBuffer("cscript /E:jscript ");

      exec1.append("\"");
      exec1.append(System.getProperty("user.dir") + System.getProperty("file.separator"));
      exec1.append("PutReg.js" + "\" ");
      exec1.append("\"" + aKey + "\\" + aValue + "\\" + "\\" + aValue + "\""
          + " \"" + aData + "\"");

      p = rt.exec(exec1.toString());
      p.waitFor();

      success = true;

    } catch (Exception io) {
      licenseError(io.toString());
    }
    return success;
  }

  /**
   * Check to see if a key value exists
   * @param aKey - Registry key
   * @param aValue - Name of value
   * @return - true if the value exists
   */
  public boolean keyValueExists(String aKey, String aValue) {
    boolean exists = false;
    if (null != readRegistryValue(aKey, aValue))
      exists = true;
    return (exists);

  }

  ///
  /// Display an error message.
  ///
  private void licenseError(String aMsg) {
    System.out.println(aMsg);
    JOptionPane.showMessageDialog(this, aMsg);
  }

  ///
  /// Check whether a file holds exactly the given content.
  ///
  private boolean hasContent(File aFile, byte[] aContent) {
    try {
      return Arrays.equals(Files.readAllBytes(aFile.toPath()), aContent);
    } catch (IOException e) {
      return false;
    }
  }

  /*****************************************************************************
   * createGetRS(String script) creates the jscript that does actual registry
   * read.
   */
  private void createGetRS(String script) {
    StringBuffer jscript = new StringBuffer();
    jscript.append("    var objFSO = new ActiveXObject( \"Scripting.FileSystemObject\" );  \n");
    jscript.append("    var wshShell = WScript.CreateObject(\"WScript.Shell\");            \n");
    jscript.append("    var wshNetwork = WScript.CreateObject(\"WScript.Network\");        \n");
    jscript.append("    var objArgs = WScript.Arguments;                                   \n");
    jscript.append("    function main()                        \n");
    jscript.append("    {                                      \n");
    jscript.append("        if (objArgs.length >= 1)           \n");
    jscript.append("            RegKey= objArgs(0);            \n");
    jscript.append("        else                               \n");
    jscript.append("    \t    return;                        \n");
    jscript.append("        var regValue = wshShell.RegRead(RegKey);    \n");
    jscript.append("        WScript.Echo(\"RegValue=\" + regValue);     \n");
    jscript.append("    }                                      \n");
    jscript.append("main();                                    \n");

    File filename = new File(script);
    byte[] content = jscript.toString().getBytes();

    if (filename.exists() && hasContent(filename, content))
      return;

    try {
      filename.createNewFile();
      FileOutputStream oFos = new FileOutputStream(filename);
      oFos.write(content);
      oFos.close();
    }
    /**
     * report the error then continue
     */
    catch (IOException oError) {
      licenseError("Cannot create required script file:\n" + script);
    }
  }

  /*****************************************************************************
   * createPutRS(String script) creates the jscript that does actual registry
   * write.
   */
  private void createPutRS(String script) {
    StringBuffer jscript = new StringBuffer();

    jscript.append("    var wshShell = WScript.CreateObject(\"WScript.Shell\");            \n");
    jscript.append("    var objArgs = WScript.Arguments;                                   \n");
    jscript.append("    function main()                        \n");
    jscript.append("    {                                      \n");
    jscript.append("        if (objArgs.length >= 2)           \n");
    jscript.append("        {                                  \n");
    jscript.append("            RegKey= objArgs(0);            \n");
    jscript.append("            RegVal= objArgs(1);            \n");
    jscript.append("        }                                  \n");
    jscript.append("        else                               \n");
    jscript.append("        {                                  \n");
    jscript.append("    \t    WScript.Echo(\"invalid args\");  \n");
    jscript.append("    \t    return;                        \n");
    jscript.append("        }                                  \n");
    jscript.append("        wshShell.RegWrite(RegKey,RegVal,\"REG_SZ\");    \n");
    jscript.append("    }                                      \n");
    jscript.append("main();                                    \n");

    File filename = new File(script);
    byte[] content = jscript.toString().getBytes();

    if (filename.exists() && hasContent(filename, content))
      return;

    try {
      filename.createNewFile();
      FileOutputStream oFos = new FileOutputStream(filename);
      oFos.write(content);
      oFos.close();
    }
    /**
     * report the error then continue
     */
    catch (IOException oError) {
      licenseError("Cannot create required script file:\n" + script);
    }
  }

}
