package com.mt.UC.LicenseValidation;

import java.awt.Component;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

public class ProductID 
{
	
  public static String APPL_SMARTLABEL = "Smart Label";
  
  public static String APPL_REMOTE_SETUP = "Remote Setup";

  public static int DEMO_LENGTH = 10; ///< installation time limit in days

  /**
   * Validates the key analyzing product and computer Id.
   * @param key - product key to be validated
   * @return true if validated
   * @throws ProductIDInvalid - invalid product key
   */
  public boolean validateKey(String key)
      throws com.mt.UC.LicenseValidation.ProductID.ProductIDInvalid {
    return (validateKey(key, null));
  }

  /**
   * Checks validity of demo key.
   * 
   * @param aParent
   *          parent window to Java elements
   * @param aKeyName
   *          name of Demo Key.
   */
  public boolean checkRegForDemoKey(Component aParent, String aKeyName) {
    return (__checkRegForDemoKey(aParent, aKeyName));
  }

  /**
   * Returns number of days remaining for the demo key to be valid.
   * 
   * @param aKeyName
   *          name of Demo Key.
   */
  public int getTrialDaysRemaining(String aKeyName) {
    return (__getTrialDaysRemaining(aKeyName));
  }

  /**
   * Validates the key analyzing product, and computer Id and a dynamically
   * provided string.
   * @param key - product key to be validated
   * @param aUnique - string containing some unique value
   * @return true if validated
   * @throws ProductIDInvalid - invalid product key
   */
  public boolean validateKey(String key, String aUnique)
      throws com.mt.UC.LicenseValidation.ProductID.ProductIDInvalid {
    String productMainKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion";

    String productEntry = "ProductID";

    String productErr = "Cannot Determine Windows Product ID";

    RegistryRWUtil hklmr = new RegistryRWUtil();

    /* Extract the Windows Product Id string */

    String productId = hklmr.readRegistryValue(productMainKey, productEntry);
    if (productId == null) {
      ProductIDInvalid exc = new ProductIDInvalid(this);
      exc.setReason(productErr);
      throw (exc);
    }

    String computerNameKey = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\ComputerName\\ActiveComputerName";

    String computerNameEntry = "ComputerName";
    String computerNameErr = "Cannot determine Name for this Computer";

    String computerName = hklmr.readRegistryValue(computerNameKey,
        computerNameEntry);

    if (computerName == null) {
      ProductIDInvalid exc = new ProductIDInvalid(this);
      exc.setReason(computerNameErr);
      throw (exc);
    }

    /* compute hash of unique product and computer id;
     ** the key is valid only if it matches the computed complement */
    String check = generateComplement(productId, computerName, aUnique);
    if (key.equalsIgnoreCase(check))
      return (true);
    return (false);
  }

  /* ------------------------------------------------------------------ */
  /* Private functions and objects                                      */
  /* ------------------------------------------------------------------ */

  /**
   * The key must match the complement of the ProductID number from a windows
   * system registry entry and the computer name. This is the generation of the
   * complement. If either field is longer than 15 characters, then the leading
   * 15 are used (short or long product identifiers and computer names will be
   * accommodated);
   * 
   * @param aProductId
   *          is the system product id.
   * @param aComputerName
   *          is the system computer name.
   * 
   */
  private String generateComplement(String aProductId, String aComputerName,
      String aUnique) {
    int len = 15, uni;
    String code = aProductId.toUpperCase();
    if (code.length() > len)
      code = code.substring(0, len);
    String name = aComputerName.toUpperCase();
    if (name.length() > len)
      name = name.substring(0, len);
    if (aUnique != null) {
      String un = aUnique.toUpperCase();
      if (un.length() > len)
        un = un.substring(0, len);
      uni = un.hashCode();
    } else
      uni = 0;
    int sum = code.hashCode() + name.hashCode() + uni;
    sum = (Integer.toString( sum)).hashCode();
    if (sum < 0)
      sum = -sum;
    String digits = Integer.toString(sum);

    StringBuffer buff = new StringBuffer();
    buff.append("UU-12-34-56-78-90");
    int[] index = { 3, 4, 6, 7, 9, 10, 12, 13, 15, 16 };

    for (int i = 0; i < digits.length() && i < 10; i++) {
      char t = digits.charAt(i);
      StringBuffer temp = new StringBuffer();
      temp.append(t);
      int loc = index[i];
      buff.replace(loc, loc + 1, temp.toString());
    }

    String result = buff.toString();
    return (result);
  }

  /**
   * Invalid product id.
   */
  public static class ProductIDInvalid extends Exception
  {
    String reason;

    private final ProductID outer;

    /**
     * CONSTRUCTOR
     * @param aParent - parent object
     */
    public ProductIDInvalid(ProductID aParent)
    {
      outer = aParent;
    }
    
    /**
     * Sets the value of Reason.
     * @param aReason the value to set.
     */
    public void setReason(String aReason) {
      reason = aReason;
    }
    /**
     * Returns description of error cause.
     * @return the string describing an error cause.
     */
    public String getReason() {
      return reason;
    }
  }

  /**
   * Check the value of key
   * 
   * @param aParent
   *          parent window to Java elements
   * @param aKeyName
   *          name of Demo Key.
   */
  private boolean __checkRegForDemoKey(Component aParent, String aKeyName) {
    boolean ok = false; ///< on return if no error

    // the current time in milliseconds for storage
    Calendar now = Calendar.getInstance();
    Date dObj = now.getTime();
    long dateLong = dObj.getTime();
    String installMilliSeconds = new Long(dateLong).toString();

    // the expiration time in milliseconds for storage
    Calendar later = Calendar.getInstance();
        
    later.set(Calendar.DATE, later.get(Calendar.DATE) + DEMO_LENGTH);
    Date eObj = later.getTime();
    long expLong = eObj.getTime();

    String soft = "HKEY_CLASSES_ROOT\\LSConfig.1";

    // create a registry reader writer
    RegistryRWUtil hkw = new RegistryRWUtil();

    // check that the last used value has not been set in the future
    String registryLastUsed;
    Long lu;
    Date nd;

    // get the last-used date
    registryLastUsed = aKeyName + "L";
    String msg = "Last-Used has Future Date";
    if (hkw.keyValueExists(soft + "\\" + registryLastUsed, registryLastUsed)) {

      String lastusedStr = hkw.readRegistryValue(soft + "\\" + registryLastUsed,
          registryLastUsed);
      if (lastusedStr != null) {
        lu = new Long(lastusedStr);
        nd = new Date(lu.longValue());
        if (now.getTime().before(nd)) {
          System.out.println(msg);
          JOptionPane.showMessageDialog(aParent, msg);
          System.exit(1);
        }
      }
    }
    // store the current time as the last-used date
    if (!hkw.writeRegistryValue(soft, registryLastUsed,
        installMilliSeconds))
      return ok;
    // now use the expiration date
    String registryExpired = aKeyName;
    String errMsg = "Cannot Determine Trial ID";
    if (!hkw.keyValueExists(soft+"\\"+registryExpired, registryExpired) ) {
      if(!hkw.writeRegistryValue(soft,registryExpired, String.valueOf(expLong)))
        return ok;
      ok = true;
    } else {
      String expiredStr = hkw.readRegistryValue( soft + "\\" + registryExpired,
           registryExpired);
      if (expiredStr != null) {
        Long aLong = new Long(expiredStr);
        nd = new Date(aLong.longValue());
        if (now.getTime().after(nd)) {
          System.out.println("Demo Expired");
          JOptionPane.showMessageDialog(aParent, "Demo Expired");
          System.exit(1);
        } else
          ok = true;
      }
    }
    return (ok);
  } // __checkRegForDemoKey


  /**
   * Returns number of days remaining for the demo key to be valid.
   * 
   * @param aKeyName
   *          name of Demo Key.
   */
  private static int __getTrialDaysRemaining(String aKeyName) 
  {
    int daysRemaning = 0;
    
    Calendar now = Calendar.getInstance();
    Calendar expire = Calendar.getInstance();
    
    String soft = "HKEY_CLASSES_ROOT\\LSConfig.1\\" + aKeyName;
    String errordef = "Cannot Determine Trial Days";
    RegistryRWUtil hkw = new RegistryRWUtil();
    if(!hkw.keyValueExists(soft, aKeyName))
    {
      System.out.println(errordef);
      return(10);
    }
    
    String expiredStr = hkw.readRegistryValue(soft, aKeyName);
    if (expiredStr != null) 
    {
      Long lo =  new Long(expiredStr);
      Date nd = new Date(lo.longValue());
      expire.setTimeInMillis(lo);
      
      System.out.println("Expiration Date: " + expire.getTime().toString());
      System.out.println("Current Date: " + now.getTime().toString());
      
      daysRemaning = (int) ChronoUnit.DAYS.between(
          LocalDate.ofInstant(now.toInstant(), ZoneId.systemDefault()),
          LocalDate.ofInstant(expire.toInstant(), ZoneId.systemDefault()));
      System.out.println("Days Remaining In Trial Version: " + daysRemaning );
    }
    return(daysRemaning);
  }

}
