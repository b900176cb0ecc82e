// Stand-in for Facebook sign-in and sharing (com.facebook): no sign-in service is here.
package com.facebook.login;

public class LoginResult {
}
