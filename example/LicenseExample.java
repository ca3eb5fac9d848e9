/*
 * Prints the licence state of this computer from the three command-line arguments: a feature key,
 * a product key and a demo name. A FeatureKeyManager validates the feature key and is then asked
 * for each feature's alias, bit, enabled state and expiration. A ProductID reports whether the
 * demo is registered and how many trial days remain, then checks the product key. Fewer than three
 * arguments throws ArrayIndexOutOfBoundsException.
 */
import com.mt.UC.LicenseValidation.FeatureKeyManager;
import com.mt.UC.LicenseValidation.ProductID;

// Purpose
//   Shows how an application licenses itself with this library
//   Usage: LicenseExample <feature key> <product key> <demo name>
//
public class LicenseExample
{
    public static void main(String[] args)
    {
        // The install date is this run's current time, so a trial key's expiration is counted from
        // now.
        FeatureKeyManager manager = new FeatureKeyManager(args[0], new java.util.Date(), null);

        System.out.println("Current key: " + manager.getCurrentKey());
        System.out.println("Primary MAC: " + manager.getPrimaryMAC());
        for (int featureID : manager.getFeatureIDs())
        {
            // A null expiration means the feature does not expire, which is printed as "never".
            java.util.Date expiration = manager.getExpiration(featureID);
            System.out.println("Feature " + featureID + " " + manager.getFeature_Alias(featureID)
                    + " (bit " + manager.getFeature_Bit(featureID) + "): "
                    + (manager.isFeatureEnabled(featureID) ? "enabled" : "disabled")
                    + ", expires " + (expiration == null ? "never" : expiration.toString()));
        }
        System.out.println("Enabled features: " + manager.getEnabledFeature_Aliases());

        ProductID productID = new ProductID();
        String demoName = args[2];
        System.out.println("Demo " + demoName + ": "
                + (productID.checkRegForDemoKey(null, demoName) ? "registered" : "not registered")
                + ", " + productID.getTrialDaysRemaining(demoName) + " days remaining");
        try
        {
            // An invalid key yields false, while a key that cannot be checked throws
            // ProductIDInvalid, whose reason is printed instead.
            System.out.println("Product key " + args[1] + " is "
                    + (productID.validateKey(args[1]) ? "valid" : "not valid for this computer"));
        }
        catch (ProductID.ProductIDInvalid ex)
        {
            System.out.println("Product key " + args[1] + " cannot be checked: " + ex.getReason());
        }
    }
}
