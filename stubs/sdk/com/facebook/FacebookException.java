// Stand-in for Facebook's FacebookException: a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
