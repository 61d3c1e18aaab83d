package premium;

/**
 * Stand-in for the premium SDK's purchase state: unpaid. Only a test's own call to setPremium changes it.
 */
public final class PremiumStatus {
    private static boolean premium = false;

    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean value) {
        premium = value;
    }
}
