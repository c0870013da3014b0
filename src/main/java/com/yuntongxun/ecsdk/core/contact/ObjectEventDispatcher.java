/*
 * Lets ChangeNotifier keep listeners of any type in one dispatcher while only change listeners
 * react.
 */
package com.yuntongxun.ecsdk.core.contact;

/**
 * Dispatcher for listeners registered as plain objects; those that are change listeners are told
 * the changed key.
 */
final class ObjectEventDispatcher extends EventDispatcher<Object, String> {

    final ChangeNotifier owner;

    ObjectEventDispatcher(ChangeNotifier owner) {
        this.owner = owner;
    }

    @Override
    protected void onEvent(Object key, String event) {
        // Any other object is skipped without error, and a null key also fails the instanceof
        // test.
        if (key instanceof ChangeNotifier.ChangeListener) {
            ((ChangeNotifier.ChangeListener) key).onChange(event);
        }
    }
}
