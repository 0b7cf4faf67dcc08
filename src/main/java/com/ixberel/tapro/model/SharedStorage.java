/*
 * Process-wide singleton that shares connection state, received packets and outgoing command
 * strings between components through three RxJava BehaviorSubjects. It also holds the current
 * controller and logger ids and a 16-slot channel table.
 */
package com.ixberel.tapro.model;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class SharedStorage {

    public static final String TAG = "SharedStorage";

    private static final SharedStorage ourInstance = new SharedStorage();
    public BehaviorSubject<Boolean> connectionSubject;
    public BehaviorSubject<Packet> packetSubject;
    public BehaviorSubject<String> outputSubject;

    public int controllerId = 1;
    public int loggerId = 1;

    public static SharedStorage getInstance() {
        return ourInstance;
    }

    private SharedStorage() {

    }

    /**
     * The subjects are null until this runs; each BehaviorSubject replays its latest value to new
     * subscribers.
     */
    public void initSubject() {
        connectionSubject = BehaviorSubject.create();
        packetSubject = BehaviorSubject.create();
        outputSubject = BehaviorSubject.create();
    }

    /**
     * Completes and drops each subject so its subscribers finish; initSubject must run again
     * before the subjects are used.
     */
    public void completeSubject() {
        if (connectionSubject != null) {
            connectionSubject.onComplete();
            connectionSubject = null;
        }

        if (packetSubject != null) {
            packetSubject.onComplete();
            packetSubject = null;
        }

        if (outputSubject != null) {
            outputSubject.onComplete();
            outputSubject = null;
        }
    }

    public ChannelItem[] channels = new ChannelItem[16];
    /**
     * Clears every slot to null; the array keeps its 16 slots.
     */
    public void resetChannels() {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = null;
        }
    }

}
