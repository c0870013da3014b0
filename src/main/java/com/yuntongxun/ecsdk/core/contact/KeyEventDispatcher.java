/*
 * Specialises the generic dispatcher for typed change listeners; each event is the changed key
 * string, passed unchanged to onChange.
 */
package com.yuntongxun.ecsdk.core.contact;

/**
 * Tells each registered change listener which key changed.
 */
final class KeyEventDispatcher extends EventDispatcher<ChangeNotifier.ChangeListener, String> {

    final ChangeNotifier owner;

    KeyEventDispatcher(ChangeNotifier owner) {
        this.owner = owner;
    }

    @Override
    protected void onEvent(ChangeNotifier.ChangeListener key, String event) {
        key.onChange(event);
    }
}
