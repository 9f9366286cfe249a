/*
 * Declares an empty class with no fields or methods.
 */
package com.elberel.teacher.funchat.Profile;

public class InviteWebViewActivity {
}
