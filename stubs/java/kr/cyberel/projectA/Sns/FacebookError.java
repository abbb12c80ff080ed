/* Stand-in for the Facebook Android SDK's FacebookError: an error the Graph API answered. */
package kr.cyberel.projectA.Sns;

/**
 * Carries no message, type or code, unlike the SDK's class.
 */
public class FacebookError extends RuntimeException {
}
