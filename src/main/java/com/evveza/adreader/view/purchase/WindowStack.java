/*
 * Keeps one process-wide, ordered list of open screens and dialogs, and treats the most recently
 * pushed entry, at the end, as the top. Callers push and remove entries themselves. The other
 * methods send a named call, by reflection, either to the top entry or to every entry. Any object
 * with a matching public method responds, and for the rest the exception is logged and they are
 * skipped. The copy-on-write list lets these loops run while entries are added or removed, since
 * each loop walks a snapshot.
 */
package com.evveza.adreader.view.purchase;

import com.evveza.adreader.activity.BenefitActivity;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.view.dlg.AlertWindow;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WindowStack {
    /**
     * Entries are compared by identity, not equals, and each object appears at most once.
     */
    private List<Object> stack = new CopyOnWriteArrayList<>();
    private static WindowStack instance;
    private WindowStack() {

    }
    /**
     * Looks up a public method with no parameters by name, inherited ones included; a missing
     * method or a failing call is logged and ignored.
     */
    private void invokeMethod(Object target, String methodName, Object... args) {
        try {
            Method method = target.getClass().getMethod(methodName);
            method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works the same way for a public method that takes three String parameters.
     */
    private void invokeMethodWithThreeStrings(Object target, String methodName, Object... args) {
        try {
            Method method = target.getClass().getMethod(methodName, String.class, String.class, String.class);
            method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void invokeMethodWithString(Object target, String methodName, Object... args) {
        try {
            Method method = target.getClass().getMethod(methodName, String.class);
            method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int indexOf(Object target) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i) == target) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Creates the single instance on first use; clear resets it, so the next call makes a fresh,
     * empty one.
     */
    public static WindowStack getInstance() {
        if (instance == null) {
            synchronized(WindowStack.class) {
                if (instance == null) {
                    instance = new WindowStack();
                }
            }
        }
        return instance;
    }
    public void push(Object target) {
        // Pushing an object that is already present is ignored, so its place in the order does not
        // move to the top.
        if (indexOf(target) >= 0) {
            return;
        }
        stack.add(target);
    }
    public void remove(Object target) {
        int i = indexOf(target);
        if (i < 0) {
            return;
        }
        stack.remove(i);
    }
    public void clear() {
        try {
            stack.clear();
            // References held elsewhere keep the emptied old object, while getInstance returns a
            // new one.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only a WebViewActivity or AlertWindow on top is closed; any other top entry, or an empty
     * stack, leaves things unchanged.
     */
    public void closeTop() {
        if (stack.size() <= 0) {
            return;
        }
        Object target = stack.get(stack.size() - 1);
        if (target instanceof WebViewActivity || target instanceof AlertWindow) {
            invokeMethod(target, "closeView");
        }
    }
    public void goBackTop() {
        if (stack.size() <= 0) {
            return;
        }
        Object target = stack.get(stack.size() - 1);
        // goBack also goes to a BenefitActivity on top, unlike closeTop.
        if (target instanceof WebViewActivity || target instanceof AlertWindow || target instanceof BenefitActivity) {
            invokeMethod(target, "goBack");
        }
    }
    public void showCancelUserTop(String title, String message, String msgBtn) {
        if (stack.size() <= 0) {
            return;
        }
        Object target = stack.get(stack.size() - 1);
        if (target instanceof WebViewActivity || target instanceof AlertWindow) {
            invokeMethodWithThreeStrings(target, "showCancelUser", title, message, msgBtn);
        }
    }
    /**
     * The broadcast methods send the call to every entry, oldest first, whatever its type.
     */
    public void withdrawSuccessAll() {
        for (Object target : stack) {
            invokeMethod(target, "withdrawSuccess");
        }
    }
    public void buyAll() {
        for (Object target : stack) {
            invokeMethod(target, "buy");
        }
    }
    public void reloadAll() {
        for (Object target : stack) {
            invokeMethod(target, "reloadDataByJs");
        }
    }
    public void disableRefreshAll() {
        for (Object target : stack) {
            invokeMethod(target, "disableWebviewRefresh");
        }
    }
    /**
     * Passes the action string to each entry's refreshByAction method, which takes one String.
     */
    public void refreshAllByAction(String action) {
        for (Object target : stack) {
            invokeMethodWithString(target, "refreshByAction", action);
        }
    }
}
