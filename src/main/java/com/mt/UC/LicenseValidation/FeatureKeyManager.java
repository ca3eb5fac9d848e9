package com.mt.UC.LicenseValidation;

// Purpose
//   Provides feature bit set and feature enabled/disabled information
//   Also provides methods for licensing management
//
// See Also
//   FeatureKey
//
public class FeatureKeyManager
{
    //---------------------------------------------------------------------------//
    //							   Public Definitions							 //
    //---------------------------------------------------------------------------//

    public static int FEATUREID_AUTO_PRESET_CONFIG = 1;
    public static int FEATUREID_SPECIAL_ORDERS = 2;
    public static int FEATUREID_PROMO_LABELS = 3;
    public static int FEATUREID_SMARTLABEL_GUI = 5;
    public static int FEATUREID_REMOTE_SETUP = 6;

    //---------------------------------------------------------------------------//
    //							   Public Methods								 //
    //---------------------------------------------------------------------------//

    /**
     * Create a FeatureKeyManager instance.
     * This class manages the feature license key for the entire application. 
     * 
     * @param keyString	The Product Key as a string (w/dashes)
     * @param installDate The installation date
     * @param featureTranslationDict Feature key translations (not used; the default translations are loaded)
     */
    public FeatureKeyManager(String keyString, java.util.Date installDate,
            java.util.Map featureTranslationDict)
    {

        createDefaultTranslations();
        parseAndLoadMacAddress();
        loadEnterpriseString();
        curFeatureKey = null;

        if (enterpriseString != null)
        {

            try
            {
                curFeatureKey = new FeatureKey(keyString, installDate, enterpriseString);
            }
            catch (FeatureKey.FeatureKeyInvalid ex)
            {
                curFeatureKey = null;
            }

        }
        if (curFeatureKey == null)
        {

            try
            {
                curFeatureKey = new FeatureKey(keyString, installDate, macAddresses);
            }
            catch (FeatureKey.FeatureKeyInvalid ex)
            {

                curFeatureKey = new FeatureKey();
            }
        }
    }

    public FeatureKeyManager()
    {

        createDefaultTranslations();
        this.macAddresses = new java.util.Vector();
        curFeatureKey = new FeatureKey();
    }

    /**
     * Returns the primary MAC address
     * @return primary MAC address
     */
    public String getPrimaryMAC()
    {
        return primaryMACString;
    }

    /**
     * Returns the current feature key
     * @return feature key
     */
    public String getCurrentKey()
    {
        return curFeatureKey.getLicenseString();
    }

    /**
     * Provides feature expiration date
     * @param featureID Feature ID to check for
     * @return Expiration date
     */
    public java.util.Date getExpiration(int featureID)
    {
        return curFeatureKey.getFeatureExpirationDate(getFeature_Bit(featureID));
    }

    /**
     * Validates the given key and returns a FeatureKey with the given key
     * @param keyString The feature key to validate
     * @return New FeatureKey reflecting the given keystring
     * @throws FeatureKeyInvalid if validation fails
     */
    public FeatureKey validateKey(String keyString)
            throws FeatureKey.FeatureKeyInvalid
    {

        FeatureKey newFeatureKey = null;
        if (enterpriseString != null)
        {

            try
            {
                newFeatureKey = new FeatureKey(keyString, new java.util.Date(), enterpriseString);
            }
            catch (FeatureKey.FeatureKeyInvalid ex)
            {
                newFeatureKey = null;
            }

        }

        if (newFeatureKey != null)
            return newFeatureKey;

        return new FeatureKey(keyString, new java.util.Date(), macAddresses);
    }

    /**
     * Sets the new key. 
     * 
     * @param newKey 
     */
    public void setCurLicense(FeatureKey newKey)
    {

        String curKeyStr = newKey.getLicenseString();

        if (curFeatureKey.getLicenseString().equals(curKeyStr) == false)
            curFeatureKey = newKey;

    }

    /**
     * Clears the current feature key
     */
    public void clearLicense()
    {
        curFeatureKey = new FeatureKey();
    }

    /**
     * Indicates whether the given featureID is currently enabled
     * @param featureID ID of the feature to check for
     * @return True if the feature is enabled, false if it is not
     */
    public boolean isFeatureEnabled(int featureID)
    {
        java.util.Map transentry = null;
        boolean isEnabled = false;

        if (featureIsAlwaysOn(featureID))
        {
            isEnabled = true;
        }
        else
        {
            transentry = getFeatureTranslation(featureID);
        }

        if (transentry != null)
        {
            int bitPosition = ((Integer) transentry.get("bitPosition")).intValue();
            if (curFeatureKey.isFeatureBitSet(bitPosition) == true)
            {
                java.util.Date curDate = new java.util.Date();
                java.util.Date expDate = curFeatureKey.getFeatureExpirationDate(bitPosition);

                if (expDate == null)
                {
                    isEnabled = true;
                }
                else if (expDate.after(curDate) == true)
                {
                    isEnabled = true;
                }
            }
        }

        return isEnabled;
    }

    /**
     * Provides a list of all enabled features (including any featrues permanently enabled 
     * by the system)
     * @return Vector of Strings containing the feature aliases for all
     * active features
     */
    public java.util.Vector getEnabledFeature_Aliases()
    {
        return getEnabledFeature_Aliases(curFeatureKey);
    }

    /**
     * Provides a list of all enabled features in the given key 
     * (including any featrues permanently enabled by the system)
     * @param cur_featureKey The feature key to use to determine which features are enabled
     * @return Vector of Strings containing the feature aliases for all
     * active features
     */
    public java.util.Vector getEnabledFeature_Aliases(FeatureKey cur_featureKey)
    {
        java.util.Vector aliasVector = new java.util.Vector();

        // Walk through all feature translations
        for (java.util.Iterator itTrans = featureTranslations.values().iterator(); itTrans.hasNext();)
        {
            java.util.Map transEntry = (java.util.Map) itTrans.next();

            String featureAlias = (String) transEntry.get("alias");
            int bitPosition = ((Integer) transEntry.get("bitPosition")).intValue();
            int featureID = ((Integer) transEntry.get("id")).intValue();

            if (cur_featureKey.isFeatureBitSet(bitPosition) == true ||
                    featureIsAlwaysOn(featureID) == true)
            {
                // Indicate the feature is using trial license if it expires
                if (cur_featureKey.getFeatureExpirationDate(bitPosition) != null)
                {
                    featureAlias = "*" + featureAlias;
                }
                aliasVector.add(featureAlias);
            }
        }
        return aliasVector;
    }

    /**
     * Gets an array of ints containing the featureID's for all features
     * @return Array of feature ID's
     */
    public int[] getFeatureIDs()
    {
        int featureIDs[] = new int[featureTranslations.size()];
        int count = 0;

        // Walk through all feature translations
        for (java.util.Iterator itTrans = featureTranslations.values().iterator(); itTrans.hasNext();)
        {
            java.util.Map transEntry = (java.util.Map) itTrans.next();
            featureIDs[count++] = ((Integer) transEntry.get("id")).intValue();
        }
        return featureIDs;
    }

    /**
     * Gets the feature alias for the given featureID
     * @param featureID featureID to get the alias for
     * @return the feature alias for the given featureID
     */
    public String getFeature_Alias(int featureID)
    {
        // Walk through all feature translations
        for (java.util.Iterator itTrans = featureTranslations.values().iterator(); itTrans.hasNext();)
        {
            java.util.Map transEntry = (java.util.Map) itTrans.next();
            int cur_featureID = ((Integer) transEntry.get("id")).intValue();

            if (featureID == cur_featureID)
                return (String) transEntry.get("alias");
        }
        return "";
    }

    /**
     * Gets the feature bit in the key for the given featureID
     * @param featureID featureID to get the feature bit for
     * @return the feature bit for the given featureID
     */
    public int getFeature_Bit(int featureID)
    {
        // Walk through all feature translations
        for (java.util.Iterator itTrans = featureTranslations.values().iterator(); itTrans.hasNext();)
        {
            java.util.Map transEntry = (java.util.Map) itTrans.next();
            int cur_featureID = ((Integer) transEntry.get("id")).intValue();

            if (featureID == cur_featureID)
                return ((Integer) transEntry.get("bitPosition")).intValue();
        }
        return -1;
    }

    //---------------------------------------------------------------------------//
    //							   Private Variables							 //
    //---------------------------------------------------------------------------//

    private FeatureKey curFeatureKey;

    private java.util.Map featureTranslations;

    private java.util.Vector macAddresses = null;

    private String primaryMACString = null;

    private String enterpriseString = null;

    //---------------------------------------------------------------------------//
    //							   Private Methods								 //
    //---------------------------------------------------------------------------//

    private boolean featureIsAlwaysOn(int featureID)
    {
        boolean result = false;

        if (featureID == FEATUREID_AUTO_PRESET_CONFIG)
            result = true;

        return result;
    }

    private java.util.Map getFeatureTranslation(int searchFeatureID)
    {
        java.util.Map tmpMap = null;
        Integer curKey = new Integer(searchFeatureID);

        if (featureTranslations.containsKey(curKey) == true)
        {
            tmpMap = (java.util.Map) featureTranslations.get(curKey);
        }
        return tmpMap;
    }

    private void loadEnterpriseString()
    {
        enterpriseString = System.getProperties().getProperty("Enterprise.Text");
    }

    private boolean parseAndLoadMacAddress()
    {
        // Create the file containing the MAC Address fetching command
        String fileName = "C:\\getMAC.bat";
        String command = "%WINDIR%\\SYSTEM32\\ipconfig.exe /ALL >c:\\ipCfg.txt";

        try
        {
            java.io.File getMACFile = new java.io.File(fileName);
            java.io.FileWriter getMACFileWriter = new java.io.FileWriter(getMACFile);
            java.io.BufferedWriter bufWriter = new java.io.BufferedWriter(getMACFileWriter);

            bufWriter.write(command);
            bufWriter.close();

            getMACFileWriter.close();

            Process prog = Runtime.getRuntime().exec(fileName);
            prog.waitFor();

        }
        catch (java.lang.Exception e)
        {
            e.printStackTrace();
            return false;
        }

        try
        {
            // Open the "ipconfig /all" output
            java.io.File ipCfgFile = new java.io.File("c:\\ipCfg.txt");
            java.io.FileReader ipCfgFileReader = new java.io.FileReader(ipCfgFile);
            java.io.BufferedReader bufReader = new java.io.BufferedReader(ipCfgFileReader);
            String curLine = "";

            macAddresses = new java.util.Vector();

            // At this point, the "ipconfig /all" file has been found 
            // try and get the MAC Address from it
            while ((curLine = bufReader.readLine()) != null)
            {
                int physAddCharPos = curLine.indexOf("Physical Address");
                // Skip the line
                if (physAddCharPos == -1)
                    continue;

                physAddCharPos = curLine.indexOf(":", physAddCharPos);
                // Skip this line
                if (physAddCharPos == -1)
                    continue;

                int[] tmpByte = new int[6];
                String newByte = curLine.substring(physAddCharPos + 1,
                        physAddCharPos + 19).trim();
                String cleanedStr = "";

                for (int c = 0; c < newByte.length(); ++c)
                {
                    char tmpcnt = newByte.charAt(c);
                    if (tmpcnt != '-')
                    {
                        cleanedStr = cleanedStr + tmpcnt;
                    }
                }

                if (curLine.indexOf("Intel") != -1)
                {
                    primaryMACString = newByte;
                }
                if (primaryMACString == null)
                    primaryMACString = newByte;

                int idx = 0;
                for (int curTkn = 0; curTkn < cleanedStr.length(); curTkn += 2)
                {
                    tmpByte[idx++] = hexToAscii(cleanedStr.substring(curTkn, curTkn + 2));
                }

                macAddresses.add(tmpByte);
            }

            // clean up
            bufReader.close();
            java.io.File ip = new java.io.File("c:\\ipCfg.txt");
            ip.delete();

        }
        catch (java.lang.Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static int hexToAscii(String hexString)
    {
        int returnVal = 0;

        if (hexString != null && hexString.length() > 0)
        {
            try
            {
                returnVal = java.lang.Integer.parseInt(hexString, 16);
            }
            catch (NumberFormatException e)
            {
                returnVal = 0;
            }
        }
        else
            returnVal = 0;

        return returnVal;
    }

    private void createDefaultTranslations()
    {
        featureTranslations = new java.util.HashMap();

        // ID int, FULL Name string, ALIAS string, bitPosition int
        mapEntry(FEATUREID_AUTO_PRESET_CONFIG, "Auto Preset Config", "AutoPreset", 3);
        mapEntry(FEATUREID_SPECIAL_ORDERS, "Special Orders", "SpecialOrder", 4);
        mapEntry(FEATUREID_PROMO_LABELS, "Promotional Labeling", "PromoLabels", 4);
        mapEntry(FEATUREID_SMARTLABEL_GUI, "Smart Label GUI Interface", "SmartLabel", 6);
        mapEntry(FEATUREID_REMOTE_SETUP, "Remote Setup", "RemoteSetup", 7);
    }

    private void mapEntry(int ID, String fullName, String alias, int Bit)
    {
        java.util.Map entry = new java.util.HashMap();
        Integer key = new Integer(ID);

        entry.put("fullName", fullName);
        entry.put("alias", alias);
        entry.put("bitPosition", new Integer(Bit));
        entry.put("id", key);

        featureTranslations.put(key, entry);
    }

}
