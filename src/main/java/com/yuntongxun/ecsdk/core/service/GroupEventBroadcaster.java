/*
 * Fans group-service callbacks out to every listener registered in
 * ECGroupService.instance.callbacks. Each callback method wraps its arguments in a notifier
 * object, and dispatchToListeners runs that notifier once per listener over the
 * RemoteCallbackList. The notifiers shown here forward their values to the listener method that
 * matches the callback. Failures are contained per listener, so one failing listener does not stop
 * delivery to the others.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.List;

final class GroupEventBroadcaster extends GroupCallbackListener.GroupCallbackStub {

    /**
     * Dispatches an event to all listeners using the provided notifier.
     */
    private synchronized void dispatchToListeners(ECGroupService.GroupEventNotifier notifier) {
        RemoteCallbackList<GroupCallbackListener> listenerList = ECGroupService.instance == null ?
                null : ECGroupService.instance.callbacks;

        if (listenerList != null) {
            // beginBroadcast takes a snapshot of the registered callbacks and returns their count;
            // indices 0 to count-1 stay valid only until finishBroadcast.
            int listenerCount = listenerList.beginBroadcast();
            try {
                for (int i = 0; i < listenerCount; i++) {
                    try {
                        GroupCallbackListener listener = listenerList.getBroadcastItem(i);
                        notifier.dispatch(listener);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                    } catch (RuntimeException e) {
                        // A RuntimeException from one listener is logged, and the loop moves on to
                        // the next listener instead of ending the broadcast.
                        ECLogger.error(ECGroupService.TAG, "Caught RuntimeException in broadcast", e);
                    }
                }
            } finally {
                // Placed in finally so the broadcast is closed even if something escapes the loop;
                // otherwise every later beginBroadcast would fail.
                listenerList.finishBroadcast();
            }
        }
    }

    @Override
    public final void onGroupAction(int reason, int action) {
        // Each callback builds a new notifier that holds its arguments, so the values are captured
        // once and the same object is handed to every listener in the loop.
        dispatchToListeners(new NotifyGroupActionEvent(this,
                reason, action));
    }

    @Override
    public final void onGroupCreated(int reason, int errorCode, ECGroup group) {
        dispatchToListeners(new NotifyGroupCreatedEvent(this,
                reason, errorCode, group));
    }

    @Override
    public final void onMemberAdded(int errorCode, int groupId, ECGroupMember member) {
        dispatchToListeners(new NotifyMemberEvent(this,
                errorCode, groupId, member));
    }

    @Override
    public final void onStringResult(int event, int groupId, String memberId) {
        dispatchToListeners(new NotifyStringEvent(this,
                event, groupId, memberId));
    }

    @Override
    public final void onGroupListResult(int event, int reason, List<ECGroup> groups) {
        dispatchToListeners(new NotifyGroupListEvent(this,
                event, reason, groups));
    }

    @Override
    public final void onGroupJoined(int errorCode, int groupId) {
        dispatchToListeners(new NotifyGroupJoinedEvent(this,
                errorCode, groupId));
    }

    @Override
    public final void onGroupNameResult(int groupId, int result, String reason) {
        dispatchToListeners(new NotifyGroupNameEvent(this,
           groupId, result, reason));
    }

    @Override
    public final void onGroupSearchResult(int event, int reason, List<ECGroup> groups) {
        dispatchToListeners(new NotifyGroupSearchEvent(this,
           event, reason, groups));
    }

    @Override
    public final void onGroupQuit(int event, int groupId) {
        dispatchToListeners(new NotifyGroupQuitEvent(this,
           event, groupId));
    }

    @Override
    public final void onGroupListUpdated(int event, int groupId, List<ECGroup> groups) {
        dispatchToListeners(new NotifyGroupListUpdatedEvent(this,
            event, groupId, groups));
    }

    @Override
    public final void onGroupDismissed(int errorCode, int type) {
        dispatchToListeners(new NotifyGroupDismissedEvent(this,
            errorCode, type));
    }

    @Override
    public final void onMembersResult(int event, int groupId, List<ECGroupMember> members) {
        dispatchToListeners(new NotifyMembersEvent(this,
                event, groupId, members));
    }

	@Override
	public final void onEventE(int a, int b) {
		// The onEvent callbacks pass both ints through unchanged; the notifiers shown here map
		// onEventE, onEventF and onEventG back to the listener methods of the same name.
		dispatchToListeners(new NotifyFirstEvent(this, a, b));
	}

	@Override
	public final void onEventF(int a, int b) {
		dispatchToListeners(new NotifySecondEvent(this, a, b));
	}

	@Override
	public final void onEventG(int a, int b) {
		dispatchToListeners(new NotifyThirdEvent(this, a, b));
	}

	@Override
	public final void onEventH(int a, int b) {
		dispatchToListeners(new NotifyFourthEvent(this, a, b));
	}

	@Override
	public final void onEventI(int a, int b) {
		dispatchToListeners(new NotifyFifthEvent(this, a, b));
	}

	@Override
	public final void onEventJ(int a, int b) {
		dispatchToListeners(new NotifySixthEvent(this, a, b));
	}

	@Override
	public final void onEventK(int a, int b) {
		dispatchToListeners(new NotifySeventhEvent(this, a, b));
	}

	@Override
	public final void onEventL(int a, int b) {
		dispatchToListeners(new NotifyEighthEvent(this, a, b));
	}

	@Override
	public final void onEventM(int a, int b) {
		dispatchToListeners(new NotifyNinthEvent(this, a, b));
	}

	@Override
	public final void onEventN(int a, int b) {
		dispatchToListeners(new NotifyTenthEvent(this, a, b));
	}
}
