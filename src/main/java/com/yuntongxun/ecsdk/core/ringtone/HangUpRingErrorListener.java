/*
 * Adds nothing to CustomRingErrorListener; it only gives the hang-up tone its own listener type.
 */
package com.yuntongxun.ecsdk.core.ringtone;

/**
 * The hang-up tone's error listener: as for the custom tone, a tone that fails to play is stopped.
 */
final class HangUpRingErrorListener extends CustomRingErrorListener {

    HangUpRingErrorListener(RingPlayer owner) {
        super(owner);
    }
}
