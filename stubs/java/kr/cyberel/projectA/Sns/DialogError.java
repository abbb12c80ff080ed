/* Stand-in for the Facebook Android SDK's DialogError: an error of the sign-in dialog. */
package kr.cyberel.projectA.Sns;

/**
 * Has no message or error code, unlike the SDK's class.
 */
public class DialogError extends Throwable {
}
