/*
 * Adds nothing to CustomRingErrorListener; it only gives the ring-back tone its own listener type.
 */
package com.yuntongxun.ecsdk.core.ringtone;

/**
 * The ring-back tone's error listener: as for the custom tone, a tone that fails to play is stopped.
 */
final class RingBackRingErrorListener extends CustomRingErrorListener {

    RingBackRingErrorListener(RingPlayer owner) {
        super(owner);
    }
}
