/*
 * Carries no fields or methods, so only its type conveys anything when it is posted.
 */
package com.evveza.common.eventbus;

public class WebSignSuccessEvent {
}
