/*
 * Process-wide notifier for per-picture state changes. Observers register on the eagerly created
 * singleton, and either notify method calls each observer's onHandledChange with a picture id and
 * a flag.
 */
package com.lorsatec.textgram.square.bean;

import java.util.ArrayList;
import java.util.List;

public class FunnyMeChangeManager {

    private static FunnyMeChangeManager instance = new FunnyMeChangeManager();
    List<HandledChangeObserver> observers = new ArrayList<HandledChangeObserver>();

    private FunnyMeChangeManager() {

    }

    public static FunnyMeChangeManager getInstance() {
        return instance;
    }

    public void doHandledChange(int id, boolean isLike) {
        synchronized (this) {
            int count = observers.size();
            // Walking from the last index down means an observer that removes itself inside its
            // callback only shifts entries that were already notified.
            for (int i = count - 1; i >= 0; i--) {
                observers.get(i).onHandledChange(id, isLike);
            }
        }
    }

    /**
     * Calls the same onHandledChange as doHandledChange, so observers cannot tell which of the two
     * methods fired.
     */
    public void doHandledZanChange(int id, boolean isZan) {
        synchronized (this) {
            int count = observers.size();
            for (int i = count - 1; i >= 0; i--) {
                observers.get(i).onHandledChange(id, isZan);
            }
        }
    }

    public void addObserver(HandledChangeObserver followChangeObserver) {
        observers.add(followChangeObserver);
    }

    public void removeObserver(HandledChangeObserver followChangeObserver) {
        observers.remove(followChangeObserver);
    }

    public interface HandledChangeObserver {
        void onHandledChange(int srcPicId, boolean isHandled);
    }

}
