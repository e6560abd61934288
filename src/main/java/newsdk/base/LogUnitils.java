package newsdk.base;

/**
 * Debug print of signing input (HainaReport prints the parameter part of a signature with it).
 */
public class LogUnitils {
    public static void printLog(String msg) {
        BTLog.d("LogUnitils", msg);
    }
}
