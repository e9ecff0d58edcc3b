package sellevo.Thread;

import sellevo.SciPloreWebClient;

/**
 * Sends one usage event to the web service on a thread of its own, started on construction.
 */
public class EventSenderThread extends Thread {
    private final short event;
    private final String eventData;

    public EventSenderThread(short event, String eventData) {
        this.event = event;
        this.eventData = eventData;
        // Started last, after both fields are set, so the new thread sees them; the result of
        // sendEvent is dropped.
        start();
    }

    @Override
    public void run() {
        SciPloreWebClient.sendEvent(event, eventData);
    }
}
