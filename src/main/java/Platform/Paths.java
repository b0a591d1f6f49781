/*
 * Holds the user's home directory, read once at class load from user.home.
 */
package Platform;

public class Paths {

	public static final String Home = System.getProperty("user.home");
};
