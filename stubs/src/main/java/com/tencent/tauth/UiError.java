/* Stand-in for the QQ Connect SDK (com.tencent.tauth): no QQ sign-in; a login reports cancel. */
package com.tencent.tauth;

/** A login error; the stand-in's login only reports cancel, so none is made. */
public class UiError {
}
