package platform;

/** Tells whether the Android classes are present. */
public final class AndroidEnvironment {
    private AndroidEnvironment() {
    }

    public static boolean isAvailable() {
        try {
            Class.forName("android.os.Looper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
