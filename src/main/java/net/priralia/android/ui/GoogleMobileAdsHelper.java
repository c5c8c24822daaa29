/*
 * Builds AdMob ad requests and checks whether the current device is a listed test device. A
 * device's id is the uppercase hex MD5 digest of its ANDROID_ID. getAdrequest registers the
 * emulator and every id in TEST_DEVICE_IDS as test devices. isDebuggingDevice and isTestDevice
 * compare the current id with that same list and give the same answer. getErrorMessage maps
 * AdRequest error codes to short names.
 */
package net.priralia.android.ui;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class GoogleMobileAdsHelper {


    /**
     * The device id is recomputed, including a fresh hash, on each comparison and again for the
     * log line.
     */
    public static boolean isDebuggingDevice(Context context) {
        boolean result = false;
        for(String id:TEST_DEVICE_IDS) {
            if(id.equals(getAdmobDeviceId(context))) {
                System.err.println("Match for test id!!:" + getAdmobDeviceId(context));
                result = true;
                break;
            }

        }
        return result;
    }

    private static final String TEST_DEVICE_IDS[] = {"0AEA8AB00EE50700355B35DDE15A387F","64CC22B45DBAF7CA744C9CB2C0AB1913","F6719BC583702090651F45E6F3AF891C","105727116872EFD0029260BC253C0F7A","56E41FF4776B646281820BC10266EFFF","CC77CFEBF0467D15AF6212CD8431437D","ACE476B5CE5D637785C363BA31556445","E0AEDD6C12DD8459E392F9A2C104A267","8BC9C124D10DA04B43D8B977126B1A08","CF7927C9D1FDA7CAF93859799B41A80E","B412779878D721AA7CA1E07BD854A831","374CBB7357686E9140DD7C5D42AADD60","B028750227376630913D2D25DFD04540","480B5CB2E23EE5712387A5B3D2116DFA","2D0B162CB2C8994698B02043D5668BF6","CEFECC29F832D6098D336C8D351D12AD","62D5ADFA805F8BEEAD6D8B91FBE85416","91012734E7D97EC31567156CBC3F8B72","1C0D59BAC29A6B25B85795686085C87F","111D74EC9C6C7140696CDFAEDCC69183"};

    /**
     * Any code other than these four returns the fallback message naming this method.
     */
    public static String getErrorMessage(int errorCode){
        return 	(errorCode==AdRequest.ERROR_CODE_INTERNAL_ERROR)?"INTERNAL_ERROR":
                (errorCode==AdRequest.ERROR_CODE_INVALID_REQUEST)?"INVALID_REQUEST":
                        (errorCode==AdRequest.ERROR_CODE_NETWORK_ERROR)?"NETWORK_ERROR":
                                (errorCode==AdRequest.ERROR_CODE_NO_FILL)?"NO_FILL":
                                        "NOT YET DEFINED in net.priralia.android.ui.GoogleMobileAdsHelper.getErrorMessage()";
    }

    public static boolean isTestDevice(Context context){
        for (int i = 0; i < TEST_DEVICE_IDS.length; i++){
            if(TEST_DEVICE_IDS[i].equals(getAdmobDeviceId(context))){
                System.err.println("Match for test id!!:"+ getAdmobDeviceId(context));
                return true;
            }
        }

        return false;
    }

    public static AdRequest getAdrequest(){
        // The emulator is always added, whatever the list holds, and each listed id is added after
        // it.
        AdRequest.Builder b = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        for(int i = 0; i < TEST_DEVICE_IDS.length; i++){
            b = b.addTestDevice(TEST_DEVICE_IDS[i]);
        }
        return b.build();
    }

    public static String getAdmobDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id is uppercased so that it can match the uppercase entries in TEST_DEVICE_IDS.
        return md5(android_id).toUpperCase();
    }


    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask keeps negative bytes from being sign-extended: byte -1 gives "ff",
                // not "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Single-digit values are zero-padded, so 0x0A becomes "0a" and each byte always
                // gives two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace(System.err);
        }
        // This is reached only when MD5 is unavailable, so callers get an empty string instead of
        // an exception.
        return "";
    }
}
